// Stand-in for the Google Maps SDK: a marker icon, which this map does not draw; it is not the
// real library.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
