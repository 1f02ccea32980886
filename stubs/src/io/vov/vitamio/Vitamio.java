// Stand-in for the Vitamio SDK: there are no native decoders to unpack, since the stand-in
// MediaPlayer plays through android.media.MediaPlayer; it is not the real library.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
