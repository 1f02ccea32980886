// Stand-in for the Google Maps SDK: a map that draws nothing; it keeps the markers it is given
// (getMarkers); it is not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	GoogleMap() {
	}

	/**
	 * Returns no Marker, unlike the real GoogleMap.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void animateCamera(CameraUpdate update) {
	}

	/**
	 * The markers added so far, in order.
	 */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
