// Stand-in for the Fabric SDK: with(Context, Kit...) as this app calls it, doing nothing; it is
// not the real library and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	/**
	 * Returns nothing, where the real with returns the Fabric instance.
	 */
	public static void with(Context context, Kit... kits) {
	}
}
