/*
 * Shows a list of posts loaded from a configured feed URL, with an optional banner ad above it,
 * and opens the links of a tapped post in the browser. After the view exists, onViewCreated starts
 * LoadPostsTask when a connection is available; the task parses the feed in the background and
 * installs a PostAdapter on the UI thread. Tapping a post with one URL opens it directly; a post
 * with several URLs opens a dialog list, whose taps come back to the same onItemClick. A settings
 * button placed in the shared TopBar opens PreferencesActivity, passing on the "radio" argument.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.PostAdapter;
import com.quamevan.baseapplication.adapters.PostUrlAdapter;
import com.quamevan.baseapplication.model.Post;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.TopBar;
import com.quamevan.baseapplication.xml.PostXmlParser;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.util.ArrayList;

public class PostsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static final String TAG = "MainActivity";
	
	protected Context context;
	
	private ProgressDialog progress;
	
	private AlertDialog.Builder builder;
	
	private Dialog dialog;
	
	private ListView urlListView;
	
	private ImageButton btnHomeTop;
	
	protected ListView listMain;
	
	/**
	 * When false, the next load shows no progress dialog; onPostExecute then sets it back to true,
	 * so only one load is silent.
	 */
	protected boolean showLoadingDialog = true;
	
	
	protected PostAdapter postAdapter;
	
	//Habilita propaganda
	SASBannerView banner = null;
	private LinearLayout containerMain = null;
	
	/**
	 * Stays -1 unless the fragment arguments carry "radio"; it is forwarded unchanged to
	 * PreferencesActivity.
	 */
	int radio = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getArguments() != null){
			radio = getArguments().getInt("radio", -1);
		}
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.context = view.getContext();
		try{ 
			// Loading is skipped when offline, but the button is still built so onResume and
			// onHiddenChanged can use it.
			if(HttpManager.isConnected(getContext()))
				this.init();
			
			
			// Must run before initListeners, which sets a listener on the button created here.
			this.initWidgets();
			this.initListeners();
		}catch(RuntimeException e){
			//TODO: fazer log
		}
			
	}
	
	private void init(){
		
		String url_posts = new ConfigManager(getActivity()).getConfigValueForKey("url_posts");
		
		new LoadPostsTask().execute(url_posts);
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dismissing here keeps the dialogs from outliving the stopped screen; nulling the fields
		// lets later null checks skip a second dismiss.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;	
		// Below API 8 the layout without a banner is used, so banner stays null; onDestroy and
		// onHiddenChanged check for that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			view = inflater.inflate(R.layout.posts, container, false);
			listMain = (ListView) view.findViewById(R.id.lst_main);
			containerMain = (LinearLayout) view.findViewById(R.id.container_main);
			
			//Publicidade
			banner = (SASBannerView) view.findViewById(R.id.banner); 
			this.initPublicity();
		}
		else{
			view = inflater.inflate(R.layout.posts_without_ad, container, false);
			listMain = (ListView) view.findViewById(R.id.lst_main);
			containerMain = (LinearLayout) view.findViewById(R.id.container_main);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The TopBar is shared, so its buttons are cleared and this fragment's button is added
		// again each time it resumes.
		TopBar.getInstance().setTopTitle("HOME");
		TopBar.getInstance().clearLinearLayoutTopBarButtons();
		TopBar.getInstance().addViewToLinearLayoutTopBarButtons(btnHomeTop);
		AnalyticsTracker.sendView(getString(R.string.tracker_capa));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (banner != null)
				banner.onDestroy();
		}
	}
	
	private void initWidgets(){
		
		// Botao para abrir a tela de Preferencias
		btnHomeTop = new ImageButton(this.getActivity());
		btnHomeTop.setImageResource(R.drawable.config_botao);
		btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
		btnHomeTop.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		btnHomeTop.setMinimumWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The click handler matches views by this id.
		btnHomeTop.setId(102);
	}
	
	private void initListeners(){
		btnHomeTop.setOnClickListener(this);	 
	}
	
	public void initPublicity(){	  
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			ConfigManager configManager = new ConfigManager(getActivity());

			//habilita logs para debugar
			SASAdView.enableLogging();
			int siteId = 0, formatId = 0;
			String siteIdStr = configManager.getConfigValueForKey("smartAdSiteId");
			String pageId = configManager.getConfigValueForKey("smartAdPageId");
			String formatIdStr = configManager.getConfigValueForKey("smartAdFormatId");
			String smartAdUrl = configManager.getConfigValueForKey("smartAdUrl");
			// A missing key leaves the id at 0; a non-numeric value makes parseInt throw
			// NumberFormatException.
			if (siteIdStr != null) 
				siteId = Integer.parseInt(siteIdStr);
			if (formatIdStr != null) 
				formatId = Integer.parseInt(formatIdStr);

			//customizes interscroller loader
			SASRotatingImageLoader loader = new SASRotatingImageLoader(getActivity());
			// ARGB value: black with alpha 0x66, so the loader is semi-transparent.
			loader.setBackgroundColor(0x66000000);
			banner.setLoaderView(loader);

			//loads the ad, this request will be performed asynchronously
			if(HttpManager.isConnected(getContext())){
				SASBannerView.setBaseUrl(smartAdUrl);
				banner.loadAd(siteId, pageId, formatId, true, "", null);				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The button is the only view that registers this fragment as click listener.
		if(v.getId() == this.btnHomeTop.getId()){
			//Intent Config
			Intent preferences = new Intent(this.context, PreferencesActivity.class);
			preferences.putExtra("radio", radio);
			startActivity(preferences);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

		
		// Handles clicks from both the main list and the URL chooser list; both register this
		// fragment as listener. A main list row runs only with a non-null post at its position;
		// a chooser row does not read listMain.
		Post post = view.getId() == R.id.lst_view_twitter ? null : (Post) listMain.getItemAtPosition(position);
		if((post != null || view.getId() == R.id.lst_view_twitter) && HttpManager.isConnected(getContext())){

			if(view.getId() == R.id.lst_view_twitter){
				
				String urlTwitter = (String)urlListView.getItemAtPosition(position);
				if (!urlTwitter.startsWith("http://") && !urlTwitter.startsWith("https://"))
				   urlTwitter = "http://" + urlTwitter;
				
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
                startActivity(browserIntent);
				// Closes the chooser dialog opened by the multi-URL branch below.
				dialog.dismiss();
				
			}else if (!post.getUrls().isEmpty()){
				
				// With several URLs the user picks one in a dialog; a single URL opens at once
				// unless it is blank.
				if(post.getUrls().size() > 1){
					dialog = new Dialog(context);
					// Remove o titulo do dialog
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					builder = new AlertDialog.Builder(context);
					urlListView = new ListView(context);
					PostUrlAdapter urlAdapter = new PostUrlAdapter(context, post);
					urlListView.setAdapter(urlAdapter);
					urlListView.setOnItemClickListener(this);
					builder.setView(urlListView);
					dialog = builder.create();
					
					dialog.show();
					
				}else{
					String urlTwitter = post.getUrls().get(0);
					if (!urlTwitter.trim().equals("")){
						if (!urlTwitter.startsWith("http://") && !urlTwitter.startsWith("https://"))
						   urlTwitter = "http://" + urlTwitter;
					
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
						startActivity(browserIntent);
					}
				}
				
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			if(banner != null)
				banner.setVisibility(View.GONE);
		}else{
			// On re-show the button is set up again and, when online, the posts are reloaded
			// through init, replacing the list's adapter.
			btnHomeTop.setImageResource(R.drawable.config_botao);
			btnHomeTop.setVisibility(View.VISIBLE);
			
			if(banner != null)
				banner.setVisibility(View.VISIBLE);
			
			if(HttpManager.isConnected(getContext())){
				initListeners();
				init();
			}
		}
	}
	
	/**
	 * params[0] is the posts URL; the result is null when the connection dropped before parsing
	 * or the feed could not be read, and success is then false.
	 */
	private class LoadPostsTask extends AsyncTask<String, Integer, ArrayList<Post>>{

		/**
		 * Written in doInBackground and read in onPostExecute, which runs afterwards on the UI
		 * thread.
		 */
		private boolean success = true;
		
		@Override
		protected void onPreExecute() {
			
			if(showLoadingDialog){
				progress = new ProgressDialog(getActivity());
				progress.setMessage("Carregando...");
				progress.show();
			}
			super.onPreExecute();
			
		}
		
		@Override
		protected ArrayList<Post> doInBackground(String... params) {
			ArrayList<Post> posts = null;
			// Connectivity is checked again because it may change between execute and the
			// background run; offline leaves posts null.
			if(HttpManager.isConnected(getContext()))
				posts = PostXmlParser.parse(context, params[0]);
			success = posts != null;
			return posts;
		}

		@Override
		protected void onPostExecute(ArrayList<Post> result) {
			if (success) {
				// Each load builds a new adapter, so the list shows only the latest result; the
				// item listener is attached only once data is present.
				postAdapter = new PostAdapter(context, result);
				listMain.setAdapter(postAdapter);
				listMain.setOnItemClickListener(PostsFragment.this);
			} else {
				Toast.makeText(context, getString(R.string.msg_error_loading_noticias), Toast.LENGTH_SHORT).show();
			}

			if(showLoadingDialog){
				// progress may already be null if onStop dismissed it while the task ran.
				if(progress != null){
					progress.dismiss();
					progress = null;
				}
			}else{
				showLoadingDialog = true;
			}
				
			super.onPostExecute(result);
		}	
	}
}
