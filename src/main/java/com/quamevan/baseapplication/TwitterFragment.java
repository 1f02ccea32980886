/*
 * Shows a list of tweets loaded from a configured feed URL, with an optional ad banner and a
 * settings button placed in the shared top bar. The "radio" and "twitter_type" arguments read in
 * onCreate decide the layout, whether the banner loads, the top-bar title, the analytics view name
 * and which config key gives the feed URL. Every onResume, and every time the fragment is shown
 * again, calls refresh, which starts a LoadTwitterTask. That task shows a progress dialog, parses
 * the feed off the main thread, then sets a TwitterAdapter and registers this fragment as the
 * list's tap and long-press listener. A tap opens a tweet's only link in a browser, or a chooser
 * dialog when it has several links.
 */
package com.quamevan.baseapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import com.quamevan.baseapplication.adapters.TwitterAdapter;
import com.quamevan.baseapplication.adapters.TwitterUrlAdapter;
import com.quamevan.baseapplication.json.TwitterJsonParser;
import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.IconContextMenu;
import com.quamevan.baseapplication.widget.TopBar;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.util.ArrayList;

public class TwitterFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {

	public static final String TAG = "TwitterActivity";

	protected ListView twittersList;
	protected ImageButton btnHomeTop;
	private TwitterAdapter adapter;
	/**
	 * List inside the link chooser dialog; onItemClick reads the tapped link from it by position.
	 */
	private ListView urlListView;
	private AlertDialog.Builder builder;
	/**
	 * Created in LoadTwitterTask.onPreExecute and set back to null when onPostExecute or onPause
	 * dismisses it; onDestroy closes it if it is still showing.
	 */
	private ProgressDialog progress;
	/**
	 * Holds the last link chooser, so a tap on one of its rows can close it.
	 */
	private Dialog dialog;
	private FragmentManager fragmentManager;
	/**
	 * Gates the progress dialog in LoadTwitterTask; onPostExecute sets it back to true whenever it
	 * was false.
	 */
	private boolean showLoadingDialog = true;
	private IconContextMenu iconContextMenu = null;
	private Twitter twitter;
	private LinearLayout containerTwitter = null;
	private LinearLayout containerTwitterImage = null;

	/**
	 * Looked up only when radio is 111 on Froyo or later; otherwise it stays null.
	 */
	SASBannerView banner = null;

	/**
	 * Both fields stay -1 when the arguments or their keys are missing.
	 */
	private int radio = -1;
	private int twitter_type = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.radio = getArguments().getInt("radio", -1);
			this.twitter_type = getArguments().getInt("twitter_type", -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// radio 110 always gets the layout without the ad; any other value gets the ad layout on
		// Froyo or later. For example, radio 111 on API 8 inflates twitters.
		if (radio == 110) {
			return inflater.inflate(R.layout.twitters_without_ad, container, false);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return inflater.inflate(R.layout.twitters, container, false);
		} else {
			return inflater.inflate(R.layout.twitters_without_ad, container, false);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Kept for the TwitterAdapter that onPostExecute builds later.
		this.fragmentManager = this.getFragmentManager();

		this.twittersList = (ListView) view.findViewById(R.id.lst_twitters);
		this.containerTwitter = (LinearLayout) view.findViewById(R.id.container_twitter);
		this.containerTwitterImage = (LinearLayout) view.findViewById(R.id.container_twitter_image);

		// initWidgets must run first, because initListeners attaches to the btnHomeTop it creates.
		this.initWidgets();
		this.initListeners();

		// Only radio 111 loads an ad; any other value except 110 hides the ad container. Value 110
		// used the layout without the ad, so there is nothing to hide.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (radio == 111) {
				this.banner = (SASBannerView) view.findViewById(R.id.banner);
				this.initPublicity();
			} else if (radio != 110) {
				LinearLayout containerSmartAD = (LinearLayout) view.findViewById(R.id.container_smart);
				containerSmartAD.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {

		// The button carries the fixed id 102 set in initWidgets; radio is passed on so
		// PreferencesActivity receives the same argument.
		if (view.getId() == this.btnHomeTop.getId()) {
			Intent preferences = new Intent(this.getActivity().getApplicationContext(),PreferencesActivity.class);
			preferences.putExtra("radio", radio);
			startActivity(preferences);
		}
	}

	/**
	 * Requires banner to be set, so it is only called after the radio 111 lookup in onViewCreated.
	 * Missing numeric ids stay 0, and a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	public void initPublicity() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			ConfigManager configManager = new ConfigManager(this.getActivity().getApplicationContext());

			// Enable logging
			SASAdView.enableLogging();

			int siteId = 0;
			String siteIdStr = configManager.getConfigValueForKey("smartAdSiteId");
			String pageId = configManager.getConfigValueForKey("smartAdPageId");
			int formatId = 0;
			String formatIdStr = configManager.getConfigValueForKey("smartAdFormatId");
			String smartAdUrl = configManager.getConfigValueForKey("smartAdUrl");

			if (siteIdStr != null) {
				siteId = Integer.parseInt(siteIdStr);
			}

			if (formatIdStr != null) {
				formatId = Integer.parseInt(formatIdStr);
			}

			SASRotatingImageLoader loader = new SASRotatingImageLoader(this.getActivity());
			loader.setBackgroundColor(0x66000000);
			this.banner.setLoaderView(loader);

			// No ad is requested while offline.
			if (HttpManager.isConnected(this.getContext())) {
				// Load an ad
				SASBannerView.setBaseUrl(smartAdUrl);
				this.banner.loadAd(siteId, pageId, formatId, true, "", null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Title and buttons are reset first so another fragment's leftovers don't stay; radio 111
		// and 110 then override them.
		TopBar.getInstance().setTopTitle("TWITTER");
		TopBar.getInstance().clearLinearLayoutTopBarButtons();

		if (radio == 111) {
			TopBar.getInstance().setTopTitle("HOME");
			TopBar.getInstance().setTopTitleColor(Color.BLACK);
			TopBar.getInstance().clearLinearLayoutTopBarButtons();
		} else if (radio == 110) {
			TopBar.getInstance().setTopTitle("TWITTER");
			TopBar.getInstance().clearLinearLayoutTopBarButtons();
			TopBar.getInstance().addViewToLinearLayoutTopBarButtons(this.btnHomeTop);
		}

		// View name: 109 or 110 adds the local name from ConfigManager. For 112, twitter_type 114
		// or 115 picks the name and any other type sends nothing. All other values send the plain
		// tweets view.
		if (radio == 109 || radio == 110) {
			ConfigManager configManager = new ConfigManager(this.getActivity().getApplicationContext());
			String emissora = configManager.getLocalName();
			AnalyticsTracker.sendView(getString(R.string.tracker_tweets, emissora));
		} else if (radio == 112) {
			if (this.twitter_type == 114) {
				AnalyticsTracker.sendView(getString(R.string.tracker_tweets));
			} else if (this.twitter_type == 115) {
				AnalyticsTracker.sendView(getString(R.string.tracker_tweets_comunicadores));
			}
		} else {
			AnalyticsTracker.sendView(getString(R.string.tracker_tweets));
		}

		// Runs on every resume, so each return reloads the feed and replaces the adapter.
		this.refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        // Closed here so the dialog does not outlive the fragment.
        if (this.progress != null && this.progress.isShowing()) {
            this.progress.dismiss();
        }

		//Destroy Smart AD
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && this.banner != null && (radio == 110 || radio == 111)) {
			this.banner.onDestroy();
		}
	}

	private void initWidgets() {
		this.btnHomeTop = new ImageButton(this.getActivity());
		this.btnHomeTop.setImageResource(R.drawable.config_botao);
		this.btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
		this.btnHomeTop.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.btnHomeTop.setMinimumWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.btnHomeTop.setId(102);
		// For radio 110 the button is created but hidden.
		if (radio == 110) {
			this.btnHomeTop.setVisibility(View.GONE);
		}
	}

	private void initListeners() {

		this.btnHomeTop.setOnClickListener(this);
	}

	private void refresh() {

		ConfigManager configManager = new ConfigManager(this.getActivity().getApplicationContext());
		String url_twitters;
		// Only radio 112 with twitter_type 114 reads the artist feed key; every other case reads
		// url_twitters. A missing key starts no load and shows no message.
		if (radio == 112 && this.twitter_type == 114) {
			url_twitters = configManager.getConfigValueForKey("url_twitters_artist");
		} else {
			url_twitters = configManager.getConfigValueForKey("url_twitters");
		}

		if (url_twitters != null) {
			new LoadTwitterTask().execute(url_twitters);
		}
	}

	/**
	 * Also registered on urlListView inside the URL dialog. Rows of that list are told apart by
	 * the view id lst_view_twitter, and their position is not read from the tweet list.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		// A link row gives a null tweet here, but the id test below still lets it through; when
		// offline, taps do nothing.
		Twitter twitter = view.getId() == R.id.lst_view_twitter ? null : (Twitter) this.twittersList.getItemAtPosition(position);

		if ((twitter != null || view.getId() == R.id.lst_view_twitter) && HttpManager.isConnected(this.getContext())) {

			if (view.getId() == R.id.lst_view_twitter) {

				String urlTwitter = (String) this.urlListView.getItemAtPosition(position);

				if (!urlTwitter.startsWith("http://") && !urlTwitter.startsWith("https://")) {
					urlTwitter = "http://" + urlTwitter;
				}

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
				this.startActivity(browserIntent);

				// Closes the chooser once the link is opened.
				if (this.dialog != null) {
					this.dialog.dismiss();
				}
			} else {

				// Load dialog content
				Twitter clickedTwitter = (Twitter) this.twittersList.getItemAtPosition(position);

				// Taps on tweets without links are ignored; getUrls is expected to be non-null.
				if (!clickedTwitter.getUrls().isEmpty()) {

					if (clickedTwitter.getUrls().size() > 1) {

						this.dialog = new Dialog(this.getActivity());
						this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						this.builder = new AlertDialog.Builder(this.getActivity());

						// This list reports row taps back to onItemClick, where the row id
						// lst_view_twitter sets them apart from tweet rows.
						this.urlListView = new ListView(this.getActivity().getApplicationContext());
						TwitterUrlAdapter urlAdapter = new TwitterUrlAdapter(this.getActivity().getApplicationContext(), clickedTwitter);

						this.urlListView.setAdapter(urlAdapter);

						this.urlListView.setOnItemClickListener(this);

						this.builder.setView(this.urlListView);

						// The created dialog is kept in this.dialog so the link-row branch can
						// dismiss it.
						this.dialog = this.builder.create();
						this.dialog.show();

					} else {

						// With exactly one link it opens straight away, unless the link is blank.
						String urlTwitter = clickedTwitter.getUrls().get(0);

						if (!urlTwitter.trim().equals("")) {

							if (!urlTwitter.startsWith("http://") && !urlTwitter.startsWith("https://")) {
								urlTwitter = "http://" + urlTwitter;
							}

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
							this.startActivity(browserIntent);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
		// adapter is only set in onPostExecute, which is also where this listener is registered,
		// so it is non-null here.
		Twitter twitter = (Twitter) this.twittersList.getItemAtPosition(position);
		this.adapter.showMenuOptions(twitter);
		// Consumed, so lifting the finger does not also run the row's tap.
		return true;
	}

	@Override
	public void onPause() {
		// Dismissed and cleared on pause, so onPostExecute later finds null and skips its own
		// dismiss.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Showing again reruns onResume, which redoes the top bar and analytics and reloads the
		// feed; hiding hides the activity's share container.
		if (!hidden) {
			this.onResume();
		} else {
			LinearLayout container_share = (LinearLayout)this.getActivity().findViewById(R.id.container_share);
			container_share.setVisibility(View.GONE);
		}
	}


	/**
	 * The task that fetches the Twitter list from an URL in background.
	 *
	 */
	private class LoadTwitterTask extends AsyncTask<String, Integer, ArrayList<Twitter>> {

		@Override
		protected void onPreExecute() {
			if (showLoadingDialog) {
				Activity context = getActivity();

				// The dialog is only shown while the activity is attached and not finishing.
				if(context != null && !context.isFinishing()){
					progress = new ProgressDialog(context);
					progress.setMessage("Carregando...");
					progress.show();
				}
            }

            super.onPreExecute();
		}

		@Override
        protected ArrayList<Twitter> doInBackground(String... params) {

        // getActivity is null once the fragment is detached; the null returned then is treated by
        // onPostExecute as a failure.
        Activity context = getActivity();
        if(context != null){

            ArrayList<Twitter> twitters = null;

            // When offline the result stays null, which leads to the error toast.
            if (HttpManager.isConnected(getContext())) {
				TwitterJsonParser jsonParser = new TwitterJsonParser();
                // The parser gets the feed URL, and its result is copied into a new ArrayList.
                twitters = new ArrayList<Twitter>(jsonParser.parse(params[0]));
            }

            return twitters;

        }

        return null;
    }

	@Override
	protected void onPostExecute(ArrayList<Twitter> result) {

		// On success a new adapter replaces any old one; an exception while setting it up is
		// logged under TAG.
		if (result != null) {
			try {
				// Load twitters content
				adapter = new TwitterAdapter(getActivity(), result, fragmentManager);
				twittersList.setAdapter(adapter);

				twittersList.setOnItemClickListener(TwitterFragment.this);
				twittersList.setOnItemLongClickListener(TwitterFragment.this);

			} catch (Exception Ex) {
				Log.e(TAG, "Erro: " + Ex.getMessage());
			}
		} else {
			// The failure toast is shown only while still attached.
			Activity context = getActivity();
			if(context != null){
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.msg_error_loading_twitter), Toast.LENGTH_SHORT).show();
			}
		}

		if (showLoadingDialog) {
			if (progress != null && progress.isShowing()) {
				// If dismiss throws, the dialog is hidden instead.
				try {
					progress.dismiss();
					progress = null;
				} catch (Exception e) {
					if (progress != null) {
						progress.hide();
					}
				}
			}
		} else {
			showLoadingDialog = true;
		}

			super.onPostExecute(result);
		}
	}
}
