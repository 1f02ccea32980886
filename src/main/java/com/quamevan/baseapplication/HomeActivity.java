/*
 * Hosts the app's tab bar and routes every tab change to ScreenManager, which shows the fragment
 * registered under the tab's label with a "radio" argument of 111. onCreate builds the widgets,
 * registers every tab and extra screen, sets the local preferences and downloads the remote
 * configuration when online. When offline, isConnected shows a message and starts
 * verifyConnection, which polls the handler until the network returns and then loads the
 * configuration once. The activity also starts and stops analytics with its own lifecycle, passes
 * EmissorasFragment play requests to PlayerApp, and changes what Back does on the event screens.
 */
package com.quamevan.baseapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.baseapplication.model.Emissora;
import com.quamevan.baseapplication.model.Streaming;
import com.quamevan.baseapplication.util.AlertMessage;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.ScreenManager;
import com.quamevan.baseapplication.util.TabFactory;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.comscore.instrumentation.InstrumentedFragmentActivity;

public class HomeActivity extends InstrumentedFragmentActivity implements TabHost.OnTabChangeListener, EmissorasFragment.OnPlayListener {

	private final String TAG = getClass().getName();

	private Context context;

	private FragmentTransaction fragmentTransaction;

	private SharedPreferences sharedPreferences;

	private TabHost tHost;
	
	private TabWidget tabs;

	/**
	 * Created on the main thread, so verifyConnection runs there and can read and write
	 * configLoaded without locking.
	 */
	private Handler  mHandler               = new Handler();

	private Intent   shareIntent;

	private TextView txtSharedProgram;

	private TextView txtSharedMusic;

	private ImageButton btn_information;

	private ImageView btnShared;
	
	private Streaming streaming;
	
	private LinearLayout containerShare;

	private TelephonyManager tm;

	/**
	 * Lets verifyConnection download the configuration at most once, however many times it is
	 * posted.
	 */
	private boolean configLoaded = false;
	
	private boolean isAfterCalling = false;

	private ConfigManager configManager = null;

	/**
	 * When online it loads the configuration if it has not been loaded yet and drops any pending
	 * copy of itself; when offline it reposts itself after 10 s. The first post comes from
	 * isConnected with a 5 s delay.
	 */
	private Runnable verifyConnection = new Runnable() {

		public void run() {
			ConfigManager configManager = new ConfigManager(context);
			if (HttpManager.isConnected(getApplicationContext())) {
				if (!configLoaded) {
					configManager.updateSettings(getString(R.string.url_config), R.raw.cbn_config_android);
					configLoaded = true;
				}
				mHandler.removeCallbacks(verifyConnection);
			} else {
				mHandler.postDelayed(verifyConnection, 10000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application);
		initWidgets();
		setTabs();
		// Assigned after initWidgets and setTabs but before isConnected, which passes it to the
		// toast and the alert.
		context = this;
		configManager = new ConfigManager(this);
		initPreferences();
		configManager.setRadio(111);
		// When this returns false it has already scheduled verifyConnection, so the configuration
		// is fetched later instead.
		if (isConnected()) {
			ConfigManager configManager = new ConfigManager(this);
			configManager.updateSettings(getString(R.string.url_config), R.raw.cbn_config_android);
		}
		// Shows the HOME screen at startup without waiting for a tab event.
		HomeActivity.this.onTabChanged("HOME");
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.start(this);
	}

	protected void onStop() {
		super.onStop();
		AnalyticsTracker.stop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending connectivity check so verifyConnection cannot run after the activity
		// is destroyed.
		mHandler.removeCallbacks(verifyConnection);
		// The player service stops together with this activity, unless the player bar is already
		// a newer activity's (one opened from a notification while this one still lived).
		if (PlayerApp.getInstance().getContext() == this) {
			PlayerApp.getInstance().finishService();
		}
	}

	private void initWidgets() {
		tHost = (TabHost) findViewById(android.R.id.tabhost);
		tHost.setup();
		tabs = (TabWidget) findViewById(android.R.id.tabs);
		txtSharedProgram = (TextView) findViewById(R.id.txt_shared_program);
		txtSharedMusic =  (TextView) findViewById(R.id.txt_shared_music);
		btn_information = (ImageButton) findViewById(R.id.btn_information);
		btn_information.setVisibility(View.GONE);
		btnShared = (ImageView) findViewById(R.id.btn_share_live);
		btnShared.setVisibility(View.GONE);
		containerShare = (LinearLayout) findViewById(R.id.container_share);
	}

	/**
	 * Each addTab both adds a tab and registers its fragment under the same label. CALENDAR,
	 * EVENT_DETAIL and EMISSORAS_MAPVIEW are registered without tabs, so they can only be reached
	 * through ScreenManager.showFragment.
	 */
	private void setTabs() {
		addTab("HOME", R.drawable.tab_home, new TwitterFragment());
		addTab("BLOGS", R.drawable.tab_blogs, new BlogsFragment());
		addTab("PROGRAMAÇÃO", R.drawable.tab_programacao, new ProgrammingFragment());
		addTab("CAPA", R.drawable.home, new MainFragment());
		addTab("FAVORITES", R.drawable.fundo_fav, new FavoritesFragment());
		addTab("POSTS", R.drawable.blogs, new PostsFragment());
		addTab("ÁUDIOS", R.drawable.audio_fatiado, new AudiosFragment());
		addTab("SOUNDCLOUD", R.drawable.clock, new SoundCloudFragment());
		addTab("VÍDEOS", R.drawable.image_for_rotation, new VideosFragment());
		addTab("PLAYLIST", R.drawable.playslist_select, new PlayListFragment());
		addTab("EVENTOS", R.drawable.fundo_calendario, new EventFragment());
		addTab("EMISSORAS", R.drawable.escolha_cidade, new EmissorasFragment());
		addTab("REGIÃO", R.drawable.ic_sc, new ItapemaHomeFragment());
		ScreenManager.getInstance().addFragmentAvailable("CALENDAR", new CalendarFragment());
		ScreenManager.getInstance().addFragmentAvailable("EVENT_DETAIL", new EventDetailFragment());
		ScreenManager.getInstance().addFragmentAvailable("EMISSORAS_MAPVIEW", MapViewFragment.getInstance());
		tHost.setOnTabChangedListener(this);
	}

	/**
	 * The tab content is a TabFactory view; the visible screen comes from ScreenManager. Because
	 * labelId is both the tab tag and the ScreenManager key, the tabId that onTabChanged receives
	 * finds the matching fragment.
	 */
	private void addTab(String labelId, int drawableId, Fragment fragment) {
		TabHost.TabSpec spec = tHost.newTabSpec(labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.dynamic_menu, tabs, false);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setContent(new TabFactory(getBaseContext()));
		spec.setIndicator(tabIndicator);
		tHost.addTab(spec);
		ScreenManager.getInstance().addFragmentAvailable(labelId, fragment);
	}

	/**
	 * tabId is the label given to addTab, and every screen shown this way gets the same radio
	 * value of 111.
	 */
	public void onTabChanged(String tabId) {
		Bundle args = new Bundle();
		args.putInt("radio", 111);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		ScreenManager.getInstance().showFragment(fragmentTransaction, tabId, args);
	}
	
	private void initPreferences() {
		configManager.setLocalName("Florianópolis");
		configManager.setRadio(111);
		onTabChanged("HOME");
		configManager.getAutomaticPlayPreference().booleanValue();
	}

	@Override
	public void onPlayListener(Emissora emissora) {
		PlayerApp.getInstance().startLivePlayback(emissora);
	}

	/**
	 * From an event's detail, Back shows the calendar when the detail was opened from there, else
	 * the EVENTOS list. Everywhere else it leaves as before.
	 */
	@Override
	public void onBackPressed() {
		// If the detail was opened from the calendar, Back shows CALENDAR; if the event detail was
		// the last screen shown by any other route, Back shows EVENTOS.
		if (ScreenManager.isFromCalendar() || ScreenManager.getLastFragment() instanceof EventDetailFragment) {
			ScreenManager.getInstance().showFragment(getSupportFragmentManager().beginTransaction(),
					ScreenManager.isFromCalendar() ? "CALENDAR" : "EVENTOS", null);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns true when online. When offline it returns false, tells the user, and schedules
	 * verifyConnection in 5 s.
	 */
	public boolean isConnected() {
		boolean ret = true;	
		if (!HttpManager.isConnected(this)) {
			// Removing first keeps at most one check pending when this is called several times
			// while offline.
			mHandler.removeCallbacks(verifyConnection);
			mHandler.postDelayed(verifyConnection, 5000);
			ret = false;
			// While audio is playing only a short toast appears, so playback is not interrupted by
			// a modal alert.
			if (PlayerApp.getInstance().isPlayingAudio()) {
				Toast.makeText(context, getString(R.string.no_connection_message), Toast.LENGTH_SHORT).show();
			} else {
				AlertMessage.showAlertMessage(getString(R.string.no_connection_title), 
											  getString(R.string.no_connection_message), 
											  context);
			}
		}
		return ret;
	}
	
}
