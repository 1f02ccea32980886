// Stand-in for the Google Maps SDK: a support Fragment whose view is a plain, empty View and
// whose map only lists the markers it is given (no drawing, no tiles); it is not the real library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * The map is ready at once, so the callback runs before this returns. Every call gets the same
	 * map.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}
}
