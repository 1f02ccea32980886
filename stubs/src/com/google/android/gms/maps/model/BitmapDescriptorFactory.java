// Stand-in for the Google Maps SDK: makes marker icons from drawable resources (nothing is
// loaded); it is not the real library.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
