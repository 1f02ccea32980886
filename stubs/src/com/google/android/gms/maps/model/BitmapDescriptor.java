// Stand-in for the Google Maps SDK: a marker icon, here only the drawable resource it names; it
// is not the real library.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	private int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
