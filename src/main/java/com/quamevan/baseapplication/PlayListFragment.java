/*
 * Shows one day's song playlist in a horizontal Gallery, with previous and next buttons that move
 * the day, plus title, artist and album art for the selected song. The day lives in displayedDay.
 * currentDate is its ddMMyyyy form and is formatted into the "url_playlist" config URL.
 * LoadPlayListTask downloads and parses that list, sorts it by time and selects the last entry.
 * Each selection cancels any pending art lookup and starts LoadImagePlayListTask, which resolves a
 * thumbnail URL and loads it with Picasso. The next button is disabled whenever today is
 * displayed, so the day never moves past today.
 */
package com.quamevan.baseapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.PlayListAdapter;
import com.quamevan.baseapplication.model.PlayList;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ArraySort;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.TopBar;
import com.quamevan.baseapplication.xml.ImagePlayListXmlParser;
import com.quamevan.baseapplication.xml.PlayListXmlParser;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PlayListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	public static final String TAG = "PlayListActivity";
	/**
	 * Two forms of the same day: the compact one fills the request URL, and the slashed one is
	 * shown in the date label. Both are used only from main-thread callbacks.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("ddMMyyyy");
    private static final SimpleDateFormat DATE_OUTPUT_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    
	private Context context;
	/**
	 * Controls whether LoadPlayListTask shows a progress dialog. The task sets it to true again
	 * when it was false.
	 */
	private boolean loading = true;
	private PlayList playList;
	private ConfigManager configManager = null;
	
	private Gallery galleryProgramming;
	private TextView music;
	private TextView date;
	private TextView interprete;
	private ImageButton previousDay;
	private ImageButton nextDay; 
	private Calendar displayedDay;
	private String currentDate;
	private ImageView imageThumb;
	private PlayListAdapter adapter;
	private LoadImagePlayListTask loadImageTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The displayed day starts at today; onClick moves this calendar by one day at a time.
		displayedDay = Calendar.getInstance();
		currentDate = DATE_FORMAT.format(displayedDay.getTime());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.playlist, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.context = view.getContext();
		configManager = new ConfigManager(context);
		initWidgets(view);
		initListeners();
		String url_playlist = configManager.getConfigValueForKey("url_playlist");
        // Without a configured URL no request is made and the gallery stays empty.
        if (url_playlist != null) {
        	new LoadPlayListTask().execute(String.format(url_playlist, currentDate));
        }
		initListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
        TopBar.getInstance().setTopTitle("PLAYLIST");
        TopBar.getInstance().clearLinearLayoutTopBarButtons();
        
        String emissora = configManager.getLocalName();
        
        if (emissora != null) {
        	AnalyticsTracker.sendView(getString(R.string.tracker_playlist, emissora));
        }
	}

	/**
	 * Reloads the list for currentDate, so callers must update currentDate first. Used by the day
	 * buttons and when the fragment is shown again.
	 */
	private void refresh() {
		String url_playlist = configManager.getConfigValueForKey("url_playlist");
		if (url_playlist != null) {
			new LoadPlayListTask().execute(String.format(url_playlist, currentDate));
		}
	}
	
	private void initWidgets(View view) {
		
        galleryProgramming = (Gallery) view.findViewById(R.id.galleryProgramming);
        date = (TextView) view.findViewById(R.id.current_date_playlist);
        date.setText(DATE_OUTPUT_FORMAT.format(displayedDay.getTime()));
        
        nextDay = (ImageButton) view.findViewById(R.id.img_next_playlist);
        // The display starts on today, so the next button begins hidden and disabled.
        nextDay.setImageDrawable(null);
        nextDay.setEnabled(false);
        
        previousDay = (ImageButton) view.findViewById(R.id.img_previous_playlist);
        
        imageThumb = (ImageView) view.findViewById(R.id.playlist_thumb_image);
        imageThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        music = (TextView) view.findViewById(R.id.playlist_txt_music);
        interprete = (TextView) view.findViewById(R.id.playlist_txt_interprete);
	}
	
	private void initListeners() {
		nextDay.setOnClickListener(this);
		previousDay.setOnClickListener(this);
		galleryProgramming.setOnItemSelectedListener(this);	
	}
	
	/**
	 * A new task is created for every load, since an AsyncTask instance can run only once.
	 */
	private class LoadPlayListTask extends AsyncTask<String, Integer, ArrayList<PlayList>> {
		
		private ProgressDialog progress;
		private boolean success = true; 
		
		@Override
		protected void onPreExecute() {
			if (loading) {
				// The dialog exists only when loading is true, and onPostExecute dismisses it only
				// under the same flag. Both checks read the field, so it must not change while a
				// task runs.
				progress = new ProgressDialog(context);
				progress.setMessage("Carregando...");
				progress.show();
			}
			
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<PlayList> doInBackground(String... params) {
			ArrayList<PlayList> result = null;
			
			// When offline, the result stays null and onPostExecute leaves the current gallery
			// contents as they are and shows the error.
			if (HttpManager.isConnected(getContext())) {
				result = PlayListXmlParser.parse(context, params[0]);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ArrayList<PlayList> result) {
			
			// An empty result shows no error and keeps the previous adapter. A null result, for
			// example when offline, shows the error toast.
			if (success && result != null) {
				if (!result.isEmpty()) { 
					// Sorting happens before the adapter is built, so gallery positions follow
					// time order. setSelection(size - 1) then picks the latest entry: with 12
					// songs it selects position 11, which triggers onItemSelected.
					ArraySort.ordenarPlayListPorHora(result);
					adapter = new PlayListAdapter(context, result);
					galleryProgramming.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					galleryProgramming.setSelection(result.size() - 1);
				}
			} else {
				Toast.makeText(context, context.getString(R.string.msg_error_loading_playlist), Toast.LENGTH_SHORT).show();
			}
			
			if (loading) {
				progress.dismiss();
			} else {
				loading = true;
			}
			
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View view) {
		// Going back is always allowed, and it always re-enables next with its icon.
		if (view.getId() == R.id.img_previous_playlist) {
		    displayedDay.add(Calendar.DATE, -1);
		    nextDay.setImageDrawable(getResources().getDrawable(R.drawable.next));
		    nextDay.setEnabled(true);
		} else if (view.getId() == R.id.img_next_playlist) {
		    displayedDay.add(Calendar.DATE, 1);
		    // Formatted dates are compared instead of timestamps, so only the calendar day counts.
		    // When the day reached equals today, next is hidden and disabled again.
		    if (DATE_OUTPUT_FORMAT.format(displayedDay.getTime()).equals(DATE_OUTPUT_FORMAT.format(Calendar.getInstance().getTime()))) { 
		        nextDay.setImageDrawable(null);
		        nextDay.setEnabled(false);
		    } 
		}
		
		// Both forms are refreshed from displayedDay before refresh() reads currentDate.
		currentDate = DATE_FORMAT.format(displayedDay.getTime());
		date.setText(DATE_OUTPUT_FORMAT.format(displayedDay.getTime()));

		refresh();		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		boolean findImage = true;
		
		//Cancelando tarefa pendente
		if (loadImageTask != null) {
			Log.v(TAG, "loadImageTask.cancel(true)");
			// A cancelled AsyncTask does not call onPostExecute, so an older lookup cannot
			// overwrite the art of the newly selected song.
			loadImageTask.cancel(true);
		}
		
		Log.v(TAG, "imageThumb Visible GONE");
		// The empty-album placeholder stays when no lookup starts or when the lookup finds no
		// thumbnail.
		imageThumb.setImageDrawable(getResources().getDrawable(R.drawable.albumvazio));
		
		playList = (PlayList) galleryProgramming.getItemAtPosition(position);
		
		music.setText(playList.getMusica() != null ? playList.getMusica() : ""); 
		interprete.setText(playList.getInterprete() != null ? playList.getInterprete() : "");
		
		// An art lookup needs both the formatted artist and the formatted title, because both go
		// into the query URL below.
		if (playList == null || (playList.getInterpreteFormatted() == null || playList.getMusicaFormatted() == null)) {
			findImage = false;
			Log.v(TAG, "findImage false");
		} 
		
		if (findImage) {
			Log.v(TAG, "findImage true");
			loadImageTask = new LoadImagePlayListTask(); 
			loadImageTask.execute(
					getString(R.string.playlist_album_image, playList.getInterpreteFormatted(), playList.getMusicaFormatted()));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	
	private class LoadImagePlayListTask extends AsyncTask<String, Integer, PlayList> {

		private boolean success = true;
		
		@Override
		protected PlayList doInBackground(String... params) {
			// When offline the current item is returned unchanged, so any thumbnail it already
			// holds is still loaded.
			PlayList result = playList;
			if (HttpManager.isConnected(getContext())) {
				Log.v(TAG, "buscando...");
				// The parser receives the current item, and onPostExecute reads the thumbnail from
				// its return value. The playList field is left to the main thread.
				result = ImagePlayListXmlParser.parse(context, params[0], result);
			}
			
			Log.v(TAG, "Foi...");
			return result;
		}

		@Override
		protected void onPostExecute(PlayList _playList) {
			if (success) {
				Log.v(TAG, "success...");
				if (_playList != null && _playList.getThumb() != null) {
					Log.v(TAG, _playList.getThumb());
					
					// Picasso loads the thumbnail asynchronously into the same ImageView that
					// onItemSelected reset to the placeholder.
					Picasso.with(context).load(_playList.getThumb()).into(imageThumb);
	        
				} else {
					Log.v(TAG, "Sem imagem");
				}	
			} else {
				Log.v(TAG, "fail...");
			}
			
			super.onPostExecute(_playList);
		}
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            if(!hidden){
                   onResume();
                   refresh();
            } else{
                   LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.container_share);
                   container.setVisibility(View.GONE);
            }
    }
	
}
