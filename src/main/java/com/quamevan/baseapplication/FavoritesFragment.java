/*
 * Shows the user's saved favorites, read from FavoritesDatabase by LoadFavoritesTask off the main
 * thread and bound to listMain through a fresh ListMainAdapter. When there are no rows, an
 * empty-state image shows in place of the list. Tapping a row opens its link in the browser,
 * directly when it has one URL or through a picker dialog when it has several; a long press hands
 * the row to the adapter's option menu, and choosing an option reloads the list. onViewCreated
 * must set context and fragmentManager and build the top-bar buttons before starting the first
 * load, because the task and the click handlers use them. The "radio" argument read in onCreate is
 * passed on to the preferences screen and to the HOME screen.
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
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.ListMainAdapter;
import com.quamevan.baseapplication.adapters.TwitterUrlAdapter;
import com.quamevan.baseapplication.db.FavoritesDatabase;
import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.ScreenManager;
import com.quamevan.baseapplication.widget.TopBar;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	protected Context context;

	private FragmentManager fragmentManager;

	public static final String TAG = "FavoritesActivity";

	/**
	 * Stays -1 when the fragment was created without a "radio" argument; onClick forwards it
	 * unchanged either way.
	 */
	private int radio = -1;

	protected ImageButton btnFavoritos;

	protected ImageButton btnHomeTop;
	
	private LinearLayout containerFavoritesList;
	
	private LinearLayout containerFavoritesImg;

	private Dialog dialog;

	private AlertDialog.Builder builder;

	private ProgressDialog progress;

	/**
	 * When false, the next load skips its progress dialog, and onPostExecute sets it back to true,
	 * so only that one load runs without a dialog.
	 */
	protected boolean showLoadingDialog = true;

	protected ListMainAdapter listMainAdapter;

	protected ListView listMain;

	private ListView urlListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			radio = getArguments().getInt("radio", -1);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorites, container, false);
		listMain = (ListView) view.findViewById(R.id.lst_favorites);
		containerFavoritesList = (LinearLayout) view.findViewById(R.id.container_lst);
		containerFavoritesImg = (LinearLayout) view.findViewById(R.id.container_favorites_image);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Taken from the view rather than the activity; LoadFavoritesTask and the dialogs need it,
		// which is why it is set before the task is started.
		context = view.getContext();
		fragmentManager = getFragmentManager();
		initWidgets();
		initListeners();
		new LoadFavoritesTask().execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The picker dialog is dismissed when the fragment stops so no window outlives it, and
		// nulled so a second onStop does not dismiss it again.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The top bar is one shared instance, so every resume clears whatever buttons another
		// screen left there and adds this fragment's two.
		TopBar.getInstance().setTopTitle("HOME");
		TopBar.getInstance().clearLinearLayoutTopBarButtons();
		TopBar.getInstance().addViewToLinearLayoutTopBarButtons(btnFavoritos);
		TopBar.getInstance().addViewToLinearLayoutTopBarButtons(btnHomeTop);
		AnalyticsTracker.sendView(getString(R.string.tracker_capa_favoritos));
	}

	private void initWidgets() {
		btnFavoritos = new ImageButton(getActivity());
		btnFavoritos.setImageResource(R.drawable.favorito_botaopress);
		btnFavoritos.setBackgroundColor(Color.TRANSPARENT);
		btnFavoritos.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		btnFavoritos.setMinimumWidth(LayoutParams.WRAP_CONTENT);
		// The two ids differ so onClick can tell which top-bar button was pressed by comparing
		// view ids.
		btnFavoritos.setId(101);
		btnHomeTop = new ImageButton(getActivity());
		btnHomeTop.setImageResource(R.drawable.config_botao);
		btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
		btnHomeTop.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		btnHomeTop.setMinimumWidth(LayoutParams.WRAP_CONTENT);
		btnHomeTop.setId(102);
	}

	private void initListeners() {
		btnHomeTop.setOnClickListener(this);
		btnFavoritos.setOnClickListener(this);
	}

	/**
	 * Rereads every favorite; called from the adapter's option callback and whenever the fragment
	 * is shown again.
	 */
	public void refresh() {
		new LoadFavoritesTask().execute();
	}
	
	public void onClick(View view) {
		if (view.getId() == btnHomeTop.getId()) {
			Intent preferences = new Intent(context, PreferencesActivity.class);
			preferences.putExtra("radio", radio);
			startActivity(preferences);
		} else if (view.getId() == btnFavoritos.getId()) {
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			Bundle args = new Bundle();
			args.putInt("radio", radio);
			ScreenManager.getInstance().showFragment(fragmentTransaction, "HOME", args);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Consumed, so lifting the finger does not also run the row's tap.
		Twitter twitter = (Twitter) listMain.getItemAtPosition(position);
		listMainAdapter.showMenuOptions(twitter);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Picker rows leave twitter null, since their position does not index listMain. With no
		// connection neither branch runs, so a tap does nothing.
		Twitter twitter = view.getId() == R.id.lst_view_twitter ? null : (Twitter) listMain.getItemAtPosition(position);
		if ((twitter != null || view.getId() == R.id.lst_view_twitter) && HttpManager.isConnected(getContext())) {
			// The URL picker list also uses this listener. Its rows are recognised by this view
			// id, and position then indexes the picker's URLs, not listMain.
			if (view.getId() == R.id.lst_view_twitter) {
				String urlTwitter = (String) urlListView.getItemAtPosition(position);
				if (!urlTwitter.startsWith("http://") && !urlTwitter.startsWith("https://")) {
					urlTwitter = "http://" + urlTwitter;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
				startActivity(browserIntent);
				// Closes the picker once a URL has been chosen; a picker row can only be tapped
				// while that dialog is open.
				dialog.dismiss();
			} else if (!twitter.getUrls().isEmpty()) {
				// Several URLs open a picker, exactly one opens straight away, and a row with none
				// does nothing.
				if (twitter.getUrls().size() > 1) {
					dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					builder = new AlertDialog.Builder(context);
					urlListView = new ListView(context);
					TwitterUrlAdapter urlAdapter = new TwitterUrlAdapter(context, twitter);
					urlListView.setAdapter(urlAdapter);
					// The fragment listens to the picker too, which is why onItemClick checks the
					// view id first.
					urlListView.setOnItemClickListener(this);
					builder.setView(urlListView);
					dialog = builder.create();
					dialog.show();
				} else {
					String urlTwitter = twitter.getUrls().get(0);
					// A URL that is blank after trimming is skipped rather than opened as a bare
					// scheme.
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
	public void onHiddenChanged(boolean hidden) {
		// Hiding shows the unpressed favorites icon and hides the empty-state image; showing again
		// reruns onResume's top-bar setup, restores the pressed icon, reattaches the listeners and
		// reloads the list.
		if(hidden){
			btnFavoritos.setImageResource(R.drawable.favorito_botao);
			containerFavoritesImg.setVisibility(View.GONE);
		} else{
			onResume();
			btnFavoritos.setImageResource(R.drawable.favorito_botaopress);
			initListeners();
			refresh();
		}
	}

	/**
	 * Reads all favorites in doInBackground and binds them to the list and the empty/list
	 * containers in onPostExecute on the main thread.
	 */
	private class LoadFavoritesTask extends AsyncTask<String, Integer, ArrayList<Twitter>> {

		/**
		 * This task's own dialog, separate from the fragment's progress field.
		 */
		private ProgressDialog progress;
		private FavoritesDatabase db;
		private boolean success = true;

		@Override
		protected void onPreExecute() {
			if (showLoadingDialog) {
				progress = new ProgressDialog(context);
				progress.setMessage("Carregando...");
				progress.show();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Twitter> doInBackground(String... args) {
			// Kept in the task's field so onPostExecute can close it once the rows are read.
			// Each load opens and closes its own instance.
			db = new FavoritesDatabase(context);
			return db.selectAll();
		}

		@Override
		protected void onPostExecute(ArrayList<Twitter> result) {
			if (success) {
				// A new adapter is built for each load; its option callback triggers refresh so a
				// change made from the long-press menu appears in the list.
				listMainAdapter = new ListMainAdapter(context, result, fragmentManager);
				listMainAdapter.setOnOptionSelect(new ListMainAdapter.OnOptionSelect() {

					public void onSelect() {
						refresh();
					}
				});
				listMain.setAdapter(listMainAdapter);
				listMain.setOnItemLongClickListener(FavoritesFragment.this);
				listMain.setOnItemClickListener(FavoritesFragment.this);
				// A null or empty result shows the empty-state image and hides the list container.
				if (result != null && !result.isEmpty()) {
					containerFavoritesList.setVisibility(View.VISIBLE);
					containerFavoritesImg.setVisibility(View.GONE);
				} else {
					containerFavoritesList.setVisibility(View.GONE);
					containerFavoritesImg.setVisibility(View.VISIBLE);
				}
				
			} else {
				Toast.makeText(context, "Não foi possível carregar os favoritos", Toast.LENGTH_SHORT).show();
			}
			// Dismisses the dialog shown in onPreExecute, or, when this load ran without one,
			// restores the default for the next load.
			if (showLoadingDialog) {
				progress.dismiss();
			} else {
				showLoadingDialog = true;
			}
			// Closes the database instance that doInBackground opened for this load.
			db.close();
			super.onPostExecute(result);
		}

	}

}
