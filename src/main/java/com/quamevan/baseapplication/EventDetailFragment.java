/*
 * Shows one event's HTML detail in a WebView. The Evento comes from the fragment arguments under
 * "EVENTO". Its id and date fill the "url_eventos_detalhe" template, and LoadEventDetailTask
 * fetches and parses the detail when online, then loads it into the WebView. Links tapped in the
 * page open in an external browser.
 */
package com.quamevan.baseapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quamevan.baseapplication.model.Evento;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.TopBar;
import com.quamevan.baseapplication.xml.EventDetailXmlParser;

public class EventDetailFragment extends Fragment{

	public static final String TAG = "EventDetailActivity";
	private WebView webView;
	private Bundle extras;
	private Context context;
	private ConfigManager configManager;

	private boolean showLoadingDialog = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are kept only when present; with none, nothing is loaded and no analytics view
		// is sent.
		if (getArguments() != null ) {
			extras = getArguments();
		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_detail, container,false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context = view.getContext();
		configManager = new ConfigManager(context);
		// initWidgets must come first, because init scrolls the WebView and the task later loads
		// into it.
		initWidgets();
		init();
	}
	@Override
	public void onResume() {
		super.onResume();


		TopBar.getInstance().setTopTitle("EVENTOS");
		TopBar.getInstance().clearLinearLayoutTopBarButtons();

		String emissora = configManager.getLocalName();
		Evento evento = null;

		if (extras != null) {
			evento = (Evento) extras.getSerializable("EVENTO");
		}

		// The view is tracked only when both the local name and the event are known.
		if (emissora != null && evento != null) {
			AnalyticsTracker.sendView(getString(R.string.tracker_eventos_detalhe, emissora, evento.getName(), evento.getId()));
		}

	}

	private void init() {

		// Resets the scroll so that a view shown again starts at the top.
		webView.scrollTo(0, 0);

		if(extras != null){
			Evento evento = (Evento) extras.getSerializable("EVENTO");
			// The template is formatted with the event id first and the date second, so the
			// configured value's placeholders must take them in that order.
			String urlEventosDetalhe = configManager.getConfigValueForKey("url_eventos_detalhe");
			new LoadEventDetailTask().execute(String.format(urlEventosDetalhe, evento.getId(), evento.getData()));
		}

	}

	private void initWidgets() {
		webView = (WebView) getActivity().findViewById(R.id.webview_event_detail);
		// Every link tap is handed to an external viewer, and returning true keeps the WebView on
		// the detail page.
		webView.setWebViewClient(new WebViewClient() { 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
				return true; 
			} 
		});
	}

	private class LoadEventDetailTask extends AsyncTask<String, Integer, Evento> {

		private boolean success = true;
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			if (showLoadingDialog) {
			}
			super.onPreExecute();
		}

		@Override
		protected Evento doInBackground(String... params) {
			Evento evento = null;
			// When offline, evento stays null and onPostExecute shows a blank page.
			if (HttpManager.isConnected(getContext())) {
				String url = params[0];
				evento = EventDetailXmlParser.parse(context, url);
			} 
			return evento;
		}

		@Override
		protected void onPostExecute(Evento result) {
			if (success) {
				// An empty page is the fallback when there is no result or the result has no
				// detail HTML.
				String htmldata="<html><body></body></html>";
				if(result != null && result.getDetalhe() != null){
					htmldata = result.getDetalhe();
				}
				// There is no base URL, so relative links cannot resolve; "about:blank" is
				// recorded as the history URL.
				webView.loadDataWithBaseURL(null, htmldata, "text/html", "UTF-8", "about:blank");
			} else {
				Toast.makeText(context, getString(R.string.msg_error_loading_event_detail), Toast.LENGTH_SHORT).show();
			}
			if (!showLoadingDialog) {
				showLoadingDialog = true;
			}
			super.onPostExecute(result);

		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When shown again, the detail is reloaded and onResume runs to restore the top bar and
		// analytics, because hiding and showing do not call it.
		if (!hidden) {
			init();
			onResume();
		}else{
			((LinearLayout)this.getActivity().findViewById(R.id.container_share)).setVisibility(View.GONE);
		}

	}
}
