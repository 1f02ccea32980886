/*
 * Shows a map of radio stations inside a one-tab TabHost that runs EmissorasMapActivity through a
 * local activity manager, with a top-bar button that switches back to the station list. The list
 * arrives as the "EMISSORAS" argument in onCreate and is kept in a static field, so every instance
 * shares it. Clicking the button puts the list into a new bundle for ScreenManager. Lifecycle
 * order matters: onCreateView builds the tab, onViewCreated stores the context and builds the
 * button, and onResume needs both to fill the shared TopBar and send an analytics view.
 */
package com.quamevan.baseapplication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.quamevan.baseapplication.model.Emissora;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.ScreenManager;
import com.quamevan.baseapplication.widget.LocalActivityManagerFragment;
import com.quamevan.baseapplication.widget.TopBar;

import java.util.ArrayList;

public class MapViewFragment extends LocalActivityManagerFragment implements View.OnClickListener {
	
	public static final String TAG = "MapActivity";
	private TabHost mTabHost;
	/**
	 * Set to the newest fragment in onCreate, or created by getInstance, so it holds the most
	 * recently used instance.
	 */
	private static MapViewFragment mapViewFragment = null;
	/**
	 * Static, so an instance created without arguments still sees the list that an earlier
	 * instance received.
	 */
	private static ArrayList<Emissora> emissoras = null;
	private Context context = null;
	private ImageView btnHomeTop = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapViewFragment = this;
		if (getArguments() != null) {
			// Unchecked cast of the serialized extra. If the key is absent the static list becomes
			// null.
			emissoras = (ArrayList<Emissora>) getArguments().getSerializable("EMISSORAS");
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Stored for onResume, whose ConfigManager needs a context; onResume therefore relies on
		// onViewCreated having run first.
		this.context = view.getContext();
		
		initWidgets();
		initListeners();
		
	}
	
	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("EMISSORAS",emissoras);

		// The transaction is begun here and handed to ScreenManager with the "EMISSORAS" key and a
		// bundle that re-sends the same list.
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		ScreenManager.getInstance().showFragment(fragmentTransaction,
				"EMISSORAS",bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		TopBar.getInstance().setTopTitle("EMISSORAS");
		// TopBar is a shared singleton, so buttons from the previous screen are cleared before
		// this screen's single button is added.
		TopBar.getInstance().clearLinearLayoutTopBarButtons();
		TopBar.getInstance().addViewToLinearLayoutTopBarButtons(btnHomeTop);
		
		ConfigManager configManager = new ConfigManager(context);
		String emissora = configManager.getLocalName();

    	AnalyticsTracker.sendView(getString(R.string.tracker_emissoras_mapa, emissora));
	}

	private void initWidgets() {

		// The button is built in code rather than inflated, because it lives in TopBar and not in
		// this fragment's layout. Its id is set to btn_map_id.
		btnHomeTop = new ImageButton(getActivity());
		btnHomeTop.setImageResource(R.drawable.btn_lista);
		btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
		btnHomeTop.setMinimumHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		btnHomeTop.setMinimumWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		btnHomeTop.setId(R.id.btn_map_id);
	}
	
	private void initListeners() {
		btnHomeTop.setOnClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_fragment, container, false);

		mTabHost = (TabHost)view.findViewById(android.R.id.tabhost);
		// A TabHost whose tabs use Intent content must be set up with a LocalActivityManager,
		// otherwise addTab fails.
		mTabHost.setup(getLocalActivityManager());

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("map").setIndicator("map")
		    .setContent(new Intent(getActivity(), EmissorasMapActivity.class));
		mTabHost.addTab(tabSpec); 

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Hiding this screen also hides the activity's share container.
			LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.container_share);
			container.setVisibility(View.GONE);
		}
	}
	
	public static MapViewFragment getInstance() {
		if (mapViewFragment == null) {
			mapViewFragment = new MapViewFragment();
		}
		
		return mapViewFragment;
	}

	public ArrayList<Emissora> getEmissoras() {
		return emissoras;
	}
	
	
}
