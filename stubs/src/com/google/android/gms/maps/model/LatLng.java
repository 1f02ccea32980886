// Stand-in for the Google Maps SDK: a latitude/longitude pair in degrees; it is not the real
// library.
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Unlike the real LatLng, neither value is clamped or wrapped into range.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "(" + latitude + "," + longitude + ")";
	}
}
