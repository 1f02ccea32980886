/*
 * Builds a home screen whose layout and behaviour depend on the "radio" argument. For 109 it shows
 * the main_atlantida layout with no list. For other values it loads a list of Twitter items from
 * the configured "url_twitters_main" in LoadTwitterTask, or shows a not-connected image when
 * offline. A banner ad is loaded on FROYO and later, and radio 108 also requests an interstitial
 * at most once, guarded by a stored flag. Tapping a row opens its link, or a chooser dialog when
 * it has several links, and a long press asks the adapter for its menu. onResume puts settings
 * and, for radio 108, favorites buttons into the shared TopBar.
 */
package com.quamevan.baseapplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.ListMainAdapter;
import com.quamevan.baseapplication.adapters.TwitterUrlAdapter;
import com.quamevan.baseapplication.json.TwitterJsonParser;
import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.ScreenManager;
import com.quamevan.baseapplication.widget.TopBar;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.util.ArrayList;

public class MainFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	public static final int SHARE = 1;
	public static final String TAG = "MainActivity";
	public static final int CONTEXT_MENU_ID = 0;

	protected Context context;

	protected ListMainAdapter listMainAdapter;
	protected ListView listMain;
	protected ImageButton btnFavoritos;
	protected ImageButton btnHomeTop;

	/**
	 * When false, the next load skips the progress dialog, and onPostExecute sets it back to true,
	 * so the suppression covers a single load.
	 */
	protected boolean showLoadingDialog = true;
	private ProgressDialog progress;
	/**
	 * Holds the URL chooser dialog. onItemClick dismisses it after a dialog link opens, and onStop
	 * dismisses and clears it.
	 */
	private Dialog dialog;

	private AlertDialog.Builder builder = null;
	/**
	 * List inside the current chooser dialog, read by onItemClick to resolve the URL at a dialog
	 * row position.
	 */
	private ListView urlListView;

	SASBannerView banner;
	private SASInterstitialView mInterstitialView;

    private FragmentManager fragmentManager;

	private LinearLayout containerMain = null;
	private LinearLayout containerMainImage = null;

	ConfigManager configManager = null;
	/**
	 * Comes from the "radio" argument and stays -1 without one. 108 and 109 select the behaviours
	 * described on this class.
	 */
	private int radio = -1;
	public static final int FAVORITE_ADD = 2;
	public static final int FAVORITE_DEL = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			radio = getArguments().getInt("radio", -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView;
		// Layouts for SDK versions below FROYO have no banner, which is why banner is only looked
		// up, used and destroyed on FROYO and later.
		if (this.radio == 109)
			rootView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? inflater.inflate(R.layout.main_atlantida, container, false) : inflater.inflate(R.layout.main_atlantida_withou_ad, container, false);
		else
			rootView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? inflater.inflate(R.layout.main, container, false) : inflater.inflate(R.layout.main_without_ad, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		context = view.getContext();
        fragmentManager = getFragmentManager();
		configManager = new ConfigManager(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
			banner = (SASBannerView) view.findViewById(R.id.banner);
		}

		// The radio 109 layout is used without the list, so listMain and both containers are only
		// looked up here and stay null for 109.
		if (radio != 109) {
            listMain = (ListView)view.findViewById(R.id.lst_main);
			containerMain = (LinearLayout) view.findViewById(R.id.container_main);
			containerMainImage = (LinearLayout) view.findViewById(R.id.container_main_image);

			try {
				if (!HttpManager.isConnected(context)) {
					showHideNotConnectedImage(true);
				} else {
					showHideNotConnectedImage(false);
					init();
				}
			} catch (RuntimeException e) {throw e;}

		}

		// Buttons must exist before initListeners attaches this fragment to them.
		initWidgets();
		initListeners();

		// Must precede loadPublicity, which passes the bannerResponseHandler created here to
		// loadAd.
		initPublicity();

		if (radio == 108 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
			try {
				if (HttpManager.isConnected(context)) {
					// Created before the two calls below because both use mInterstitialView.
					mInterstitialView = new SASInterstitialView(getActivity());
					initInterstitialPublicity();
					loadInterstitialPublicity();
				}
			} catch (NullPointerException ignored) {}
		}

		loadPublicity();

	}

	/**
	 * Without a configured URL nothing loads and listMain keeps no adapter.
	 */
	private void init() {

		String url = configManager.getConfigValueForKey("url_twitters_main");
		if (url != null) {
			new LoadTwitterTask().execute(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Mirrors the version check used when banner was looked up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			banner.onDestroy();

			if (radio == 108 && mInterstitialView != null) {
				mInterstitialView.onDestroy();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		TopBar.getInstance().setTopTitle("HOME");

		// Clears first so buttons added by the previous fragment do not stay; the favorites button
		// is only offered for radio 108.
		TopBar.getInstance().clearLinearLayoutTopBarButtons();
		if (radio == 108) {
			TopBar.getInstance().addViewToLinearLayoutTopBarButtons(btnFavoritos);
		}
		TopBar.getInstance().addViewToLinearLayoutTopBarButtons(btnHomeTop);

		if (radio == 109) {
			// For radio 109 the screen view is tagged with the stored local name and is not sent
			// while that name is null.
			String emissora = configManager.getLocalName();
			if(emissora != null) {
				AnalyticsTracker.sendView(getString(R.string.tracker_capa, emissora));
			}
		} else {
			AnalyticsTracker.sendView(getString(R.string.tracker_capa));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissed and nulled so no dialog is left showing, and so onPostExecute's null check
		// skips a progress dialog already closed here.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		if(progress != null){
			progress.dismiss();
			progress = null;
		}
	}

	private void initWidgets() {
		btnFavoritos = new ImageButton(getActivity());
		btnFavoritos.setImageResource(R.drawable.favorito_botao);
		btnFavoritos.setBackgroundColor(Color.TRANSPARENT);
		btnFavoritos.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		btnFavoritos.setMinimumWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The ids 101 and 102 are what onClick compares to tell the two buttons apart.
		btnFavoritos.setId(101);

		btnHomeTop = new ImageButton(getActivity());
		btnHomeTop.setImageResource(R.drawable.config_botao);
		btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
		btnHomeTop.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		btnHomeTop.setMinimumWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		btnHomeTop.setId(102);
	}

	private void initListeners() {
		btnHomeTop.setOnClickListener(this);
		btnFavoritos.setOnClickListener(this);
	}

	public void initPublicity() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {

			SASRotatingImageLoader loaderView = new SASRotatingImageLoader(getActivity());
			loaderView.setBackgroundColor(0x66000000); // set a semi-transparent black background to see clearly the rotating image
			banner.setLoaderView(loaderView);

			// Both callbacks only log; the handler is used by loadPublicity.
			bannerResponseHandler = new SASAdView.AdResponseHandler() {
				/**
				 * Callback method thrown if the ad has been loaded
				 * @param adElement the SASAdElement corresponding to the loaded ad
				 */
				@Override
				public void adLoadingCompleted(SASAdElement adElement) {
					Log.i("SmartAD", "Banner loading completed");
				}

				/**
				 * Callback method thrown if an error occurred during the ad loading
				 * @param e the exception corresponding to the error
				 */
				@Override
				public void adLoadingFailed(Exception e) {
					Log.i("SmartAD", "Banner loading failed: " + e.getMessage());
				}
			};

		}
	}

	/**
	 * Reads the same keys as ItapemaHomeFragment. Missing numeric ids stay 0, and a non-numeric
	 * one makes parseInt throw. The base URL is set and the ad requested only when online.
	 */
	public void loadPublicity() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			SASAdView.enableLogging();

			int smartAdSiteId = 0;
			String smartAdPageId = "";
			int smartAdFormatId = 0;
			String smartAdBaseUrl = "";

			String smartAdSiteIdText = configManager.getConfigValueForKey("smartAdSiteId");
			smartAdPageId = configManager.getConfigValueForKey("smartAdPageId");
			String smartAdFormatIdText = configManager.getConfigValueForKey("smartAdFormatId");
			smartAdBaseUrl = configManager.getConfigValueForKey("smartAdUrl");

			if (smartAdSiteIdText != null) {
				smartAdSiteId = Integer.parseInt(smartAdSiteIdText);
			}

			if (smartAdFormatIdText != null) {
				smartAdFormatId = Integer.parseInt(smartAdFormatIdText);
			}

			if (HttpManager.isConnected(getContext())) {
				SASBannerView.setBaseUrl(smartAdBaseUrl);
				banner.loadAd(smartAdSiteId, smartAdPageId, smartAdFormatId, true, "", bannerResponseHandler);
			}

		}
	}

	public void initInterstitialPublicity() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			SASRotatingImageLoader loaderView = new SASRotatingImageLoader(getActivity());
			loaderView.setBackgroundColor(0x66000000); // set a semi-transparent black background to see clearly the rotating image
			// The interstitial is given no loader view; the loader built above is not attached to
			// it.
			mInterstitialView.setLoaderView(null);

			interstitialResponseHandler = new SASAdView.AdResponseHandler() {
				/**
				 * Callback method thrown if the ad has been loaded
				 * @param adElement the SASAdElement corresponding to the loaded ad
				 */
				@Override
				public void adLoadingCompleted(SASAdElement adElement) {
					Log.i("SmartAD", "Interstitial loading completed");
				}

				/**
				 * Callback method thrown if an error occurred during the ad loading
				 * @param e the exception corresponding to the error
				 */
				@Override
				public void adLoadingFailed(Exception e) {
					Log.i("SmartAD", "Interstitial loading failed: " + e.getMessage());
				}
			};

		}
	}

	/**
	 * Both are assigned by the init methods above; they stay null below FROYO.
	 */
	SASAdView.AdResponseHandler interstitialResponseHandler, bannerResponseHandler;

	private void loadInterstitialPublicity() {

		String hasInterstitialPublicity = configManager.getConfigValueForKey("hasInterstitialPublicity");
		boolean hasShowedInterstitial = configManager.getBooleanConfigValueForKey("hasShowedInterstitial");

		// Anything but exactly "true" disables the interstitial, and a stored
		// hasShowedInterstitial skips it, so it is requested at most once until that flag is
		// reset.
		if (!hasInterstitialPublicity.equals("true") || hasShowedInterstitial) {
			return;
		}

		int smartAdSiteId = 0;
		String smartAdPageId = "";
		int smartAdFormatId = 0;

		String smartAdSiteIdText = configManager.getConfigValueForKey("smartAdSiteId");
		smartAdPageId = configManager.getConfigValueForKey("smartAdPageId");
		// Uses the interstitial format key instead of smartAdFormatId, while the site and page ids
		// are shared with the banner.
		String smartAdFormatIdText = configManager.getConfigValueForKey("smartAdInterstitialFormatId");

		if (smartAdSiteIdText != null) {
			smartAdSiteId = Integer.parseInt(smartAdSiteIdText);
		}

		if (smartAdFormatIdText != null) {
			smartAdFormatId = Integer.parseInt(smartAdFormatIdText);
		}

		if (HttpManager.isConnected(getContext())) {
			mInterstitialView.loadAd(smartAdSiteId, smartAdPageId, smartAdFormatId, true, "");
			// The flag is set as soon as the request is made, not on load success, so a failed
			// load still counts as shown.
			configManager.setBooleanConfigValueForKey("hasShowedInterstitial", true);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions come from listMain, whose adapter is set only after a successful load.
		Twitter twitter = (Twitter) listMain.getItemAtPosition(position);
		listMainAdapter.showMenuOptions(twitter);
		// Consumed, so lifting the finger does not also run the row's tap.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Twitter twitter = view.getId() == R.id.lst_view_twitter ? null : (Twitter) listMain.getItemAtPosition(position);
		// This handles clicks from both listMain and the URL dialog list, since both use this
		// listener. The row view id tells them apart, and a dialog row's position is not read
		// from listMain.
		if((twitter != null || view.getId() == R.id.lst_view_twitter) && HttpManager.isConnected(getContext())) {
			if(view.getId() == R.id.lst_view_twitter){
				String urlTwitter = (String) urlListView.getItemAtPosition(position);
				if (!urlTwitter.startsWith("http://") && !urlTwitter.startsWith("https://")) {
					urlTwitter = "http://" + urlTwitter;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
				startActivity(browserIntent);
				dialog.dismiss();
			}else if(!twitter.getUrls().isEmpty()){
				if(twitter.getUrls().size() > 1){
					dialog = new Dialog(context);

				    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					builder = new AlertDialog.Builder(context);

					urlListView = new ListView(context);

					TwitterUrlAdapter urlAdapter = new TwitterUrlAdapter(context, twitter);
					urlListView.setAdapter(urlAdapter);

					// Rows tapped in this dialog come back to onItemClick through this same
					// listener.
					urlListView.setOnItemClickListener(this);

					builder.setView(urlListView);
					dialog = builder.create();
					dialog.show();
				}else{

					String urlTwitter = twitter.getUrls().get(0);

					// A single blank URL is ignored, so no browser intent is sent.
					if (!urlTwitter.trim().equals("")) {
						if (!urlTwitter.startsWith("http://") && !urlTwitter.startsWith("https://")) {
							urlTwitter = "http://" + urlTwitter;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
						startActivity(browserIntent);
					}
					
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Settings receive this fragment's radio value. Favorites are shown through ScreenManager
		// under "FAVORITES" with the same radio in their arguments.
		if(view.getId() == btnHomeTop.getId()){

			Intent intent = new Intent(getActivity(), PreferencesActivity.class);
			intent.putExtra("radio", radio);
			startActivity(intent);

		}else if(view.getId() == btnFavoritos.getId()){
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			Bundle args = new Bundle();
			args.putInt("radio", radio);
			ScreenManager.getInstance().showFragment(fragmentTransaction, "FAVORITES", args);
		}
	}

	/**
	 * Loads the list off the UI thread. onPreExecute shows the progress dialog, doInBackground
	 * parses the JSON from the URL in params[0], and onPostExecute binds the result or shows an
	 * error toast.
	 */
	private class LoadTwitterTask extends AsyncTask<String, Integer, ArrayList<Twitter>> {

		private boolean success = true;

		/**
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// The dialog is only shown when the activity still exists and is not finishing, and
			// when this load has not been told to skip it.
			if (getActivity() != null && showLoadingDialog && !getActivity().isFinishing()) {
				progress = new ProgressDialog(getActivity());
				progress.setMessage("Carregando...");
				progress.show();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Twitter> doInBackground(String... params) {
			// Stays null when offline, and onPostExecute then shows the error toast.
			ArrayList<Twitter> twitters = null;
			if (HttpManager.isConnected(context)) {
				TwitterJsonParser jsonParser = new TwitterJsonParser();
				twitters = jsonParser.parse(params[0]);
			}
			// A null result from the parser counts as failure, just like being offline.
			success = twitters != null;

			return twitters;
		}

		@Override
		protected void onPostExecute(ArrayList<Twitter> result) {
			if (success) {

				// The adapter and both listeners are attached only here, so taps do nothing until
				// a load succeeds.
				listMainAdapter = new ListMainAdapter(context, result, fragmentManager);
				listMain.setAdapter(listMainAdapter);
				listMain.setOnItemLongClickListener(MainFragment.this);
				listMain.setOnItemClickListener(MainFragment.this);

			} else {
				Toast.makeText(context, getString(R.string.msg_error_loading_noticias), Toast.LENGTH_SHORT).show();
			}

			// When the dialog was skipped, only the flag is restored; otherwise the dialog is
			// closed and any exception from dismiss is logged.
			if(! showLoadingDialog){
				showLoadingDialog = true;
			}else{
				if (progress != null) {
					try {
						progress.dismiss();
						progress = null;
					} catch (Exception ex) {
						Log.e(TAG, "Erro :" + ex.getMessage());
					}
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Swaps the not-connected image and the main container. It needs both containers, which are
	 * only looked up when radio is not 109.
	 */
	public void showHideNotConnectedImage(boolean isVisible) {
        if (isVisible) {
			containerMainImage.setVisibility(View.VISIBLE);
			containerMain.setVisibility(View.GONE);
        } else {
			containerMainImage.setVisibility(View.GONE);
			containerMain.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Show and hide transactions do not run the lifecycle, so onResume is called by hand
			// to restore the TopBar buttons and analytics. Radio 108 also reloads the list or
			// shows the offline image.
			onResume();
			if (radio == 108) {
				if (!HttpManager.isConnected(context)) {
					showHideNotConnectedImage(true);
				} else {
					showHideNotConnectedImage(false);
					init();
				}
			}
		} else {
			// When this fragment is hidden, the activity's share container is hidden too.
			LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.container_share);
			container.setVisibility(View.GONE);
		}
	}
}
