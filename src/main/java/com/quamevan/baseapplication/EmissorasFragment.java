/*
 * Shows the list of radio stations and lets the user pick one to play or open them on a map.
 * onViewCreated starts LoadEmissorasTask, which tries the remote regions request when online and
 * otherwise parses the bundled XML resource; its result fills the adapter and the emissoras field.
 * The adapter sends row play clicks back to onClick, which marks the station as selected and
 * passes it to the host activity when it has an HLS URL. onResume rebuilds the shared top bar,
 * highlights the station stored in ConfigManager and sends an analytics view.
 */
package com.quamevan.baseapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.EmissorasListAdapter;
import com.quamevan.baseapplication.json.RegionsRequest;
import com.quamevan.baseapplication.model.Emissora;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.ScreenManager;
import com.quamevan.baseapplication.widget.TopBar;
import com.quamevan.baseapplication.xml.EmissorasXmlParser;

import java.util.ArrayList;

/**
 * Fragment que exibe a lista de emissoras.
 */
public class EmissorasFragment extends Fragment
								implements View.OnClickListener {
	
	public static final String LOG_TAG = "EmissorasActivity";

	private EmissorasListAdapter adapter = null;
	private String regionsUrl;
	private String jawsKey;
	private ArrayList<Emissora> emissoras;
	private ImageView btnHomeTop;
	/**
	 * Starts false, so the first load shows no progress dialog; the first onPostExecute sets it to
	 * true, and any later task then shows and dismisses one.
	 */
	private boolean loadingEmissora;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.emissoras, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The fragment is the adapter's play listener, so row play buttons reach onClick with the
		// id emissorasRow_play, and onClick expects the row's Emissora as the view tag.
		adapter = new EmissorasListAdapter(getActivity());
		adapter.setOnPlayListener(this);
		
		// initWidgets must come first because initListeners attaches the listener to btnHomeTop,
		// which initWidgets creates.
		initWidgets(view);
		initListeners();

		// The task reads these, and onResume only runs after it has started.
		ConfigManager config = new ConfigManager(getActivity());
		this.regionsUrl = config.getUrlRegions();
		this.jawsKey = config.getUrlRegionsJawsKey();

		// The bundled XML resource id is the task parameter, used only when the remote request
		// yields nothing.
		new LoadEmissorasTask().execute(R.xml.emissoras);

	}

	@Override
	public void onResume() {
		super.onResume();

			// TopBar is a shared singleton, so it is cleared and refilled each time this screen
			// shows, leaving only this fragment's map button.
			TopBar topBar = TopBar.getInstance();
			topBar.setTopTitle("EMISSORAS");
			topBar.clearLinearLayoutTopBarButtons();
			topBar.addViewToLinearLayoutTopBarButtons(btnHomeTop);

		ConfigManager config = new ConfigManager(getActivity());
		Emissora emissora = config.getEmissora();
		// Highlights the station saved in config; its name also goes into the analytics view
		// below.
		adapter.setSelectedItem(emissora);
		// Refreshes the request settings from the current config.
		this.regionsUrl = config.getUrlRegions();
		this.jawsKey = config.getUrlRegionsJawsKey();
		

		AnalyticsTracker.sendView(getString(R.string.tracker_emissoras_lista, emissora.getName()));

	}


	private void initWidgets(View view) {

		ListView listEmissoras = (ListView) view.findViewById(R.id.listEmissoras);
		listEmissoras.setAdapter(adapter);


		// The map button is built in code, and the id btn_map_id set below is the case onClick
		// switches on.
		btnHomeTop = new ImageButton(view.getContext());
		btnHomeTop.setImageResource(R.drawable.mapa_botao);
		btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
		btnHomeTop.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		btnHomeTop.setMinimumWidth(LayoutParams.WRAP_CONTENT);

		btnHomeTop.setId(R.id.btn_map_id);
	}

	private void initListeners() {
		btnHomeTop.setOnClickListener(this);
	}
	private class LoadEmissorasTask extends AsyncTask<Integer, Integer, ArrayList<Emissora>> {

		private boolean success = true;

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			// No dialog on the first load, because loadingEmissora is still false then.
			if(loadingEmissora) {
				progress = new ProgressDialog(getActivity());
				progress.setMessage("Carregando...");
				progress.show();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Emissora> doInBackground(Integer... params) {

			Log.i(LOG_TAG, "Buscando as emissoras...");

			ArrayList<Emissora> emissoras = null;
			
			// The remote request is attempted only while connected.
			if (HttpManager.isConnected(getContext())) {

				emissoras = new RegionsRequest().getRegions(regionsUrl, jawsKey);
				
				Log.i(LOG_TAG, "Emissoras buscadas com sucesso!");

			}
			
			// A null here covers both being offline and a remote request that returned nothing;
			// either way the list comes from the XML resource passed as params[0].
			if (emissoras == null) {
				Log.w(LOG_TAG, "Não retornou emissoras, obtendo dos dados locais...");
				emissoras = EmissorasXmlParser.parse(getActivity(), params[0]);
				Log.i(LOG_TAG, "Emissoras carregadas dos dados locais com sucesso!");
			}
			
			return emissoras;
				
		}

		@Override
		protected void onPostExecute(ArrayList<Emissora> result) {
			if (success) {
				// This assigns the fragment's field, because doInBackground's local of the same
				// name shadows it; onClick sends this list to the map screen.
				emissoras = result;
				adapter.setItems(result);
			} else {
				Toast.makeText(getActivity(), getString(R.string.msg_error_loading_emissoras), Toast.LENGTH_SHORT).show();
			}

			if (loadingEmissora && progress != null) {
				progress.dismiss(); 
			}else{
				loadingEmissora = true;
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the loaded list under "EMISSORAS"; it is still null if the map button is tapped
		// before the task's onPostExecute has run.
		case R.id.btn_map_id:
			Bundle bundle = new Bundle();
			bundle.putSerializable("EMISSORAS", emissoras);
			FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
			ScreenManager.getInstance().showFragment(transaction, "EMISSORAS_MAPVIEW", bundle);
			break;
		case R.id.emissorasRow_play:
			Emissora emissora = (Emissora) v.getTag();
			adapter.setSelectedItem(emissora);

			// Stations without an HLS URL only change the highlighted row, and the host activity
			// is called only if it implements OnPlayListener.
			if(emissora.getUrlStreamingHls() != null){
				Activity activity = this.getActivity();
				if(activity instanceof OnPlayListener){
					((OnPlayListener) activity).onPlayListener(emissora);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Implemented by the host activity to receive the station chosen from a row's play button.
	 */
	public interface OnPlayListener {
		public void onPlayListener(Emissora emissora);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding this fragment also hides the activity's share container.
		if (hidden) {
			((LinearLayout)this.getActivity().findViewById(R.id.container_share)).setVisibility(View.GONE);

		}else{
			// Show and hide do not trigger onResume, so it is called directly to restore the top
			// bar and the highlighted station.
			initListeners();
			onResume();
		}
	}
}
