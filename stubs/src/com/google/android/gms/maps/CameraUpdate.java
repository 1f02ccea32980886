// Stand-in for the Google Maps SDK: a camera move, which this map does not draw; it is not the
// real library.
package com.google.android.gms.maps;

public class CameraUpdate {

	CameraUpdate() {
	}
}
