// Stand-in for the Google Maps SDK: a map that draws nothing; it keeps the markers it is given
// (getMarkers) and the last camera move (getCameraUpdate); it is not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate cameraUpdate;

	GoogleMap() {
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void animateCamera(CameraUpdate update) {
		cameraUpdate = update;
	}

	/**
	 * The markers added so far, in order.
	 */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	/**
	 * The last update passed to animateCamera, or null.
	 */
	public CameraUpdate getCameraUpdate() {
		return cameraUpdate;
	}
}
