// Stand-in for the Google Maps SDK: the callback of SupportMapFragment.getMapAsync; it is not the
// real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
