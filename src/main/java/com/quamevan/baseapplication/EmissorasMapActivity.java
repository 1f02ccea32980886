/*
 * Shows the stations on a Google Map, with one pin per station that has both coordinates. The list
 * comes from the MapViewFragment singleton once the map is ready, and the camera then moves to a
 * fixed point. onResume and onPause report foreground changes to comScore.
 */
package com.quamevan.baseapplication;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quamevan.baseapplication.model.Emissora;
import com.comscore.analytics.comScore;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class EmissorasMapActivity extends FragmentActivity {
	public static final String TAG = "EmissorasMapActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.emissoras_mapview);

		// comScore gets the application context here, before onResume and onPause report
		// foreground changes.
		comScore.setAppContext(getApplicationContext());


		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.emissoras_map);


		// Markers can be added only after the map is ready, so loading happens in this callback.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				loadPoints(googleMap);
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		comScore.getCore().setCurrentActivityName(this.getClass().getSimpleName());
		comScore.onEnterForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	private void loadPoints(GoogleMap map){

		// The list is read from the MapViewFragment singleton, not from the intent; when it is
		// null no pins are added, but the camera still moves.
		ArrayList<Emissora> emissoras = MapViewFragment.getInstance().getEmissoras();

		if (emissoras != null) {

			for (Emissora emissora : emissoras) {

				//Sem as localizacoes
				if (emissora.getLatitude() == null
						|| emissora.getLongitude() == null) {
					continue;
				}

				map.addMarker(new MarkerOptions()
				.position(new LatLng(emissora.getLatitude(), emissora.getLongitude()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
				.title(emissora.getName()));
			}
		}

		// The camera always goes to this fixed point at zoom 5, no matter which pins were added.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(-29.167972, -51.17956), 5);
		map.animateCamera(cameraUpdate);

	}

	@Override
	public void onBackPressed() {
		// Back handling is passed to the parent activity instead of finishing this one.
		getParent().onBackPressed();
	}
	
}
