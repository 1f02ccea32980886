/*
 * A FrameLayout that holds a horizontal pager with a live-radio page and, once added, an on-demand
 * audio page, and drives both through a MediaComponentHandler. Button clicks call start, stop,
 * pause and resume on the handler, and the handler's state listeners update the icons, spinners,
 * on-air text, notifications and analytics; the playingLive, playingAudio and completed flags are
 * shared by clicks and listeners. For stations other than 111 and 113, a self-reposting runnable
 * fetches on-air info in an AsyncTask every 20 seconds. Today's program schedule is fetched as
 * JSON and timed so that an analytics event is sent when each program ends. addAudiosToPager must
 * run before setUpOnDemandPlayback, prepareOnDemandPlayback or resetInfo, because they use the
 * views it looks up.
 */
package com.quamevan.baseapplication.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.privarel.mediacomponent.MediaComponentHandler;
import br.com.privarel.mediacomponent.util.MPStates;
import br.com.privarel.mediacomponent.util.OnStateChangeListener;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Emissora;
import com.quamevan.baseapplication.model.ProgramName;
import com.quamevan.baseapplication.model.Streaming;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.OnInformationChangedListener;
import com.quamevan.baseapplication.xml.StreamingXmlParser;
import com.comscore.analytics.comScore;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerApp extends FrameLayout implements HorizontalPager.OnScreenSwitchListener, View.OnClickListener {

	private String LOG_TAG = PlayerApp.class.getSimpleName();
	/**
	 * Set in the constructor to the most recently built view; addAudiosToPager finds the audio
	 * page's views through it.
	 */
	private static PlayerApp instance;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Station id cached at construction and refreshed in getInfo; the background parse task passes
	 * it to StreamingXmlParser, while most other methods reread configManager.getRadio() on each
	 * call.
	 */
	private int radio;
	private HorizontalPager pager;

	private MediaComponentHandler handler;

	private ProgressBar liveProgress;
	private ProgressBar audioProgressBar;
	private ImageButton btnPlayPauseLive;

	private ImageButton btnPlayAudios;
	private TextView txtNoar;
	private TextView labelNoAr;
	private Emissora emissora;
	private ConfigManager configManager;
	/**
	 * Runs streamingInfo; getInfo(REPEAT) re-posts it, and onDetachedFromWindow removes it.
	 */
	private Handler infoHandler = new Handler();
	/**
	 * Both flags are set by the start/stop methods and by the handler's state callbacks; onClick
	 * reads them to choose between start and stop, and isPlaying combines them.
	 */
	private boolean playingLive;
	private boolean playingAudio;

	private SeekBar seekBar;
	private TextView tempoCorrido;
	private TextView titulo;
	private TextView tempoTotal;

	/**
	 * Values for getInfo: REPEAT schedules the next poll 20 seconds later, and NO_REPEAT fetches
	 * once, as the live STARTED state does.
	 */
	private static final int REPEAT = 1;
	private static final int NO_REPEAT = 0;

	/**
	 * Kept only for callers through the getter and setter; nothing in this class reads it.
	 */
	private Integer currentAudioId = null;
	private Handler  seekUpdate = new Handler();
	/**
	 * True once the on-demand track completed at 99 percent or more, so the play button restarts
	 * from the beginning instead of resuming.
	 */
	private boolean completed;

	private OnInformationChangedListener onInfoChangedListener;
	private ProgramName currentProgram;
	/**
	 * Today's schedule. It stays empty until the request in getListSchedule succeeds, and is then
	 * replaced as a whole by the parsed list.
	 */
	private List<ProgramName> listProgram = new ArrayList<ProgramName>();
	/**
	 * Holds the delayed runnable that fires at the end of the current program;
	 * trackEndCurrentProgram clears it.
	 */
	private Handler currentProgramEnd = new Handler();
	/**
	 * Seconds since the epoch when tracking of the current program began; used to compute the
	 * listened duration.
	 */
	private long timestampPlay;
	private ImageButton btnInformation;
	private int state = 0; //0 - Nothing, 1 - Start program, 2 - Finish program
	private LinearLayout playerAudios; 
	private OkHttpClient client = new OkHttpClient();

	/**
	 * Each live state change first passes the configured station to the handler, then brings the
	 * button, spinner, on-air text, notification and analytics into line with the new state.
	 */
	private OnStateChangeListener onLiveStateChangeListener = new OnStateChangeListener() {


		@Override
		public void setText(String text) {
		}

		@Override
		public void newState(MPStates state) {
			Log.i(LOG_TAG, "New State: "+ state);
			int radio = configManager.getRadio();
			handler.setAudioApplication(radio);

			switch (state) {
			// On connection loss the message is shown in red in txtNoar and in the notification.
			// For stations 111 and 113, txtNoar replaces the label so the error is visible. The
			// spinner is then shown in place of the button.
			case ERROR:


				String message = context.getString(R.string.connection_has_dropped);
				playingLive = false;
				btnPlayPauseLive.setImageResource(R.drawable.play);
				txtNoar.setTextColor(Color.parseColor("#FE3A1A"));
				txtNoar.setText(message);
				handler.showNotification("PLAY_LIVE", message);
				if (radio == 111 || radio == 113) {
					Log.i(LOG_TAG, "Set visibility!");
					txtNoar.setVisibility(View.VISIBLE);
					labelNoAr.setVisibility(View.GONE);
				}
				setLoadProgressLiveStream(true);
				AnalyticsTracker.sendEvent("Stream",context.getString(R.string.tracker_stream_stop,emissora.getName()), null, null);
				comScore.onUxInactive();
				break;
			// Stations 111 and 113 get a fixed label and notification text; all others fetch
			// on-air info once. Afterwards the button shows stop, the spinner is hidden, and
			// getListSchedule(1) starts timing the program on air.
			case STARTED:
				txtNoar.setTextColor(Color.parseColor("#FFFFFF"));
				if (radio == 111 || radio == 113) {
					txtNoar.setVisibility(View.GONE);
					labelNoAr.setVisibility(View.VISIBLE);
				}
				if (radio != 111 && radio != 113) {
					getInfo(NO_REPEAT);
				}
				else {
					if(radio == 111) {
						String radioMessage = "Ouvindo a CBN";
						handler.showNotification("PAUSE_LIVE", radioMessage);
						labelNoAr.setText(radioMessage);
					} else if(radio == 113) {
						String radioMessage = "Ouvindo a Farroupilha";
						handler.showNotification("PAUSE_LIVE" , radioMessage);
						labelNoAr.setText(radioMessage);
					}
				}
				btnPlayPauseLive.setImageResource(R.drawable.stop);
				handler.showNotification("PAUSE_LIVE", "KEEP");
				playingLive = true;
				setLoadProgressLiveStream(false);
				getListSchedule(1);
				AnalyticsTracker.sendEvent("Stream",context.getString(R.string.tracker_stream_start,emissora.getName()), null, null);
				comScore.onUxActive();
				break;
			// The notification keeps the live controls only when no on-demand audio is playing.
			// playingLive is cleared before getListSchedule(2), so trackEndCurrentProgram sends
			// the end event but does not start timing a next program.
			case END:
				btnPlayPauseLive.setImageResource(R.drawable.play);
				if(!playingAudio) {
					handler.showNotification("PLAY_LIVE", "KEEP");
				}
				if(radio == 111) {
					String radioMessage = "Ouvir a CBN";
					handler.showNotification("PLAY_LIVE", radioMessage);
					labelNoAr.setText(radioMessage);
				}
				else if(radio == 113) {
					String radioMessage = "Ouvir a Farroupilha";
					handler.showNotification("PLAY_LIVE", radioMessage);
					labelNoAr.setText(radioMessage);
				}

				playingLive = false;
				getListSchedule(2);
				AnalyticsTracker.sendEvent("Stream",context.getString(R.string.tracker_stream_stop,emissora.getName()), null, null);
				comScore.onUxInactive();
				break;
			case PREPARING:
				setLoadProgressLiveStream(true);
				break;
			default:
				break;
			}
		}
	};

	private OnStateChangeListener onOnDemandStateChangeListener = new OnStateChangeListener() {

		@Override
		public void setText(String text) {


		}

		@Override
		public void newState(MPStates state) {
			Log.i(LOG_TAG, "ON DEMAND STATE: "+ state.toString());
			int radio = configManager.getRadio();

			handler.setAudioApplication(radio);
			switch (state) {
			// The seek bar's maximum is the handler's duration, in the same units as the positions
			// seekUpdate writes, so progress and maximum line up.
			case STARTED:
				int duration = handler.getOnDemandDuration();
				seekBar.setMax(duration);
				tempoTotal.setText(handler.getAudioMediaPlayer().milliToString(duration));
				setLoadProgressAudioStream(false);			
				btnPlayAudios.setImageResource(R.drawable.pause);
				playingAudio = true;
				handler.showNotification("PAUSE_OD", titulo.getText().toString());
				comScore.onUxActive();
				break;
			case PAUSED:
				btnPlayAudios.setImageResource(R.drawable.play);
				playingAudio = false;
				handler.showNotification("PLAY_OD", "KEEP");
				comScore.onUxInactive();
				break;
			case END:
				btnPlayAudios.setImageResource(R.drawable.play);
				playingAudio = false;
				handler.showNotification("PLAY_OD", "KEEP");
				comScore.onUxInactive();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Maps the buffering percentage onto the seek bar's scale: a duration of 200000 at 40 percent
	 * gives a secondary progress of 80000. While offline the mark is not updated, so it keeps the
	 * last buffered value.
	 */
	private MediaPlayer.OnBufferingUpdateListener onOnDemandBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {

			if(seekBar != null) {
				boolean connected = HttpManager.isConnected(context);		
				if(connected) {
					int buffProgress = (handler.getOnDemandDuration()*percent)/100;
					seekBar.setSecondaryProgress(buffProgress);
				}
			}

		}
	};

	/**
	 * Stores the latest progress from onProgressChanged and seeks only when the finger lifts.
	 * While offline, a seek past the buffered mark is refused with a toast, because that part
	 * cannot load; a seek inside the buffer still goes through.
	 */
	private SeekBar.OnSeekBarChangeListener onOnDemandSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		int progress;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			if(!HttpManager.isConnected(context)) {
				if(progress > seekBar.getSecondaryProgress()) {
					Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();								
				}
				else {
					handler.onDemandSeekTo(progress);
				}
			}
			else {
				handler.onDemandSeekTo(progress);
			}		
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {


		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			this.progress = progress;

		}
	};

	/**
	 * A completion counts as the end of the track only at 99 percent or more: position 59500 of
	 * 60000 gives 99 and marks completed. An earlier completion event pauses instead, so the user
	 * can resume from there.
	 */
	private MediaPlayer.OnCompletionListener onOnDemandCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

			Log.i(LOG_TAG, "Completed track playback");
			int pos = handler.getOnDemandCurrentPos();
			if(getProgress(pos) >= 99) {
				completed = true;
				playingAudio = false;
				handler.showNotification("RESTART_OD", "KEEP");
				btnPlayAudios.setImageResource(R.drawable.play);
				comScore.onUxInactive();
			}
			else {
				handler.pauseOnDemandStreaming();
			}

		}
	};

	Runnable runSeekBarUpdate = new Runnable() {

		@Override
		public void run() {

			seekUpdate();
		}
	};

	/**
	 * When offline, getInfo is not called, so nothing re-posts this runnable and polling stops
	 * until it is posted again.
	 */
	private Runnable streamingInfo = new Runnable() {

		public void run() {

			if(HttpManager.isConnected(context)) {
				getInfo(REPEAT);
			}

		}
	};

	/**
	 * Inflates the pager and adds the live page, creates the media handler and loads the saved
	 * station. It starts the info poll except for stations 111 and 113, schedules an autoplay
	 * check, and loads the schedule with step 0, which only fills the list.
	 */
	public PlayerApp(final Context context, AttributeSet attrs) {

		super(context, attrs);
		instance = this;
		this.context = context;

		configManager = new ConfigManager(context);
		this.radio = configManager.getRadio();
		layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.player_app, this);

		pager = (HorizontalPager) findViewById(R.id.pg_playing);
		pager.setOnScreenSwitchListener(this);

		// Inflated without a parent and added as the pager's first page, which the back-to-live
		// button returns to with setCurrentScreen(0).
		LinearLayout playerNoar = (LinearLayout) layoutInflater.inflate(R.layout.player_noar, null);
		btnPlayPauseLive = (ImageButton) playerNoar.findViewById(R.id.btn_play_pause);
		btnPlayPauseLive.setOnClickListener(this);
		btnInformation = (ImageButton) playerNoar.findViewById(R.id.btn_information);
		liveProgress = (ProgressBar) playerNoar.findViewById(R.id.liveProgress);
		labelNoAr = (TextView) playerNoar.findViewById(R.id.lbl_noar);
		txtNoar = (TextView) playerNoar.findViewById(R.id.txt_noar);
		txtNoar.setText("");
		pager.addView(playerNoar);

		handler = new MediaComponentHandler(context);
		emissora = configManager.getEmissora();


		/**
		 * Nao executa tarefa de verificar as informações relacionadas a Rádio ( Lives and Old) se o usuário
		 * está ouvindo o CBN ou Farroupilha
		 */
		if (radio != 111 && radio != 113) {
			infoHandler.post(streamingInfo);
		}

		// The preference, the connection and isPlaying are checked when the one-second delay runs,
		// so playback started in the meantime is not started again.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				boolean automaticPlay = configManager.getAutomaticPlayPreference();

				if (automaticPlay && HttpManager.isConnected(context) && !isPlaying()) {
					startLivePlayback();		
				}

			}
		}, 1000);		

		configManager.iterateSharedPreferences();

		//Precisamos carregar a lista de programas para a rádio selecionada.
		getListSchedule(0);
	}

	public HorizontalPager getPager() {

		return pager;
	}

	/**
	 * Adds the on-demand page only once; later calls only reset the button icon to pause. The seek
	 * bar and text views are found through the whole view, which contains the page after addView.
	 */
	public void addAudiosToPager() {

		if(playerAudios == null) {
			playerAudios = (LinearLayout) layoutInflater.inflate(R.layout.player_audios, null);
			audioProgressBar = (ProgressBar) playerAudios.findViewById(R.id.progressLoadAudio);

			ImageButton btnBackToLive = (ImageButton) playerAudios.findViewById(R.id.btn_back_live);
			btnBackToLive.setOnClickListener(this);
			pager.addView(playerAudios);
			btnPlayAudios = (ImageButton) findViewById(R.id.btn_playpause_audio);
			btnPlayAudios.setImageResource(R.drawable.pause);
			btnPlayAudios.setOnClickListener(this);
			seekBar = (SeekBar) PlayerApp.getInstance().findViewById(R.id.seekBar);
			tempoCorrido = (TextView) PlayerApp.getInstance().findViewById(R.id.txt_tempo_corrido);
			tempoTotal = (TextView) PlayerApp.getInstance().findViewById(R.id.txt_tempo_total);
			titulo = (TextView) PlayerApp.getInstance().findViewById(R.id.txt_audios_ouvindo);		

		}

		btnPlayAudios.setImageResource(R.drawable.pause);		
	}

	/**
	 * Does nothing before addAudiosToPager has run, because btnPlayAudios is still null then.
	 */
	public void setLoadProgressAudioStream(boolean showLoad) {

		if(btnPlayAudios != null) {
			if(showLoad) {
				audioProgressBar.setVisibility(View.VISIBLE);
				btnPlayAudios.setVisibility(View.GONE);
			}
			else { 
				audioProgressBar.setVisibility(View.GONE);
				btnPlayAudios.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clears the seek bar, both times and the title; it needs the views from addAudiosToPager.
	 */
	public void resetInfo() {

		seekBar.setProgress(0);
		tempoCorrido.setText("00:00");
		tempoTotal.setText("00:00");
		titulo.setText("");
		seekBar.setSecondaryProgress(0);		
	}

	/**
	 * The station is reread and passed to the handler on each click. The audio button pauses while
	 * playing, restarts a completed track, and otherwise resumes. The live button toggles start
	 * and stop only when connected, and otherwise shows a toast.
	 */
	@Override
	public void onClick(View v) {

		int radio = configManager.getRadio();
		handler.setAudioApplication(radio);

		switch(v.getId()) {
		case R.id.btn_back_live:
			pager.setCurrentScreen(0, true);	
			break;

		case R.id.btn_playpause_audio:
			if(playingAudio) {
				handler.pauseOnDemandStreaming();	
			}				
			else {
				if(completed) {
					Log.i(LOG_TAG, "Restart");
					restartOnDemandPlayback();
				}
				else {
					Log.i(LOG_TAG, "Resume");
					handler.resumeOnDemandStreaming();
				}				
			}
			break;

		case R.id.btn_play_pause:
			if(HttpManager.isConnected(context)) {
				if(!playingLive) {

					if(radio == 111) {
						labelNoAr.setText("Ouvindo a CBN");						
					} else if(radio == 113) {
						labelNoAr.setText("Ouvindo a Farroupilha");							
					}
					startLivePlayback();
				}	
				else {
					if(radio == 111) {
						labelNoAr.setText("Ouvir a CBN");					
					} else if(radio == 113) {
						labelNoAr.setText("Ouvir a Farroupilha");						
					}
					stopLivePlayback();
				}
			}
			else {
				Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
			}

			break;
		}		
	}

	public static PlayerApp getInstance() {

		return instance;
	}

	/**
	 * Stores the station in the field and in ConfigManager, from which the no-argument
	 * startLivePlayback loads its station.
	 */
	private void setEmissora(Emissora emissora) {

		this.emissora = emissora;		
		ConfigManager configManager = new ConfigManager(context);
		configManager.setEmissora(emissora);
	}

	/**
	 * Returns without change when the station or its HLS URL is null. Otherwise playingLive and
	 * the stop icon are set at once rather than on STARTED, so a second click stops playback even
	 * while it is preparing.
	 */
	public void startLivePlayback(Emissora emissora) {


		if (emissora==null || emissora.getUrlStreamingHls()==null) {
			return;
		}

		setEmissora(emissora);

		handler.prepareLiveStreaming(emissora.getUrlStreamingHls());
		handler.setOnStateChangeListenerLive(onLiveStateChangeListener);
		handler.startLiveStreaming();
		setLoadProgressLiveStream(true);
		btnPlayPauseLive.setImageResource(R.drawable.stop);
		playingLive = true;
	}

	/**
	 * Same steps as the overload, but the station is loaded from ConfigManager; a null HLS URL
	 * ends the call before anything starts.
	 */
	public void startLivePlayback() {

		this.emissora = new ConfigManager(context).getEmissora();

		if (emissora.getUrlStreamingHls() == null) {
			return;
		}

		handler.prepareLiveStreaming(emissora.getUrlStreamingHls());		
		handler.setOnStateChangeListenerLive(onLiveStateChangeListener);
		handler.startLiveStreaming();
		setLoadProgressLiveStream(true);
		btnPlayPauseLive.setImageResource(R.drawable.stop);
		playingLive = true;
	}

	/**
	 * The button and flag change at once, without waiting for a state callback.
	 */
	public void stopLivePlayback() {

		Log.d(LOG_TAG, "Stop live playback");
		handler.stopLiveStreaming();
		btnPlayPauseLive.setImageResource(R.drawable.play);
		playingLive = false;
	}

	/**
	 * Shows either the spinner or the play button, never both; each view is checked for null
	 * before use.
	 */
	public void setLoadProgressLiveStream(boolean showLoad) {

		if(showLoad) {
			if(liveProgress != null) {
				liveProgress.setVisibility(View.VISIBLE);
			}			
			if(btnPlayPauseLive != null) {
				btnPlayPauseLive.setVisibility(View.GONE);
			}
		}
		else { 
			if(liveProgress != null) {
				liveProgress.setVisibility(View.GONE);
			}
			if(btnPlayPauseLive != null) {
				btnPlayPauseLive.setVisibility(View.VISIBLE);
			}
		}
	}

	public boolean isPlayingLive() {

		return playingLive;
	}

	/**
	 * Needs titulo from addAudiosToPager; startOnDemandPlayback later pushes this title to the
	 * notification.
	 */
	public void prepareOnDemandPlayback(String urlAudio, String title) {

		handler.prepareOnDemandStreaming(urlAudio);
		titulo.setText(title);
	}

	/**
	 * Starts the one-second seek-bar loop and clears completed, so the next press of the audio
	 * button pauses or resumes rather than restarts.
	 */
	public void startOnDemandPlayback() {

		handler.startOnDemandStreaming();
		seekUpdate.post(runSeekBarUpdate);
		playingAudio = true;
		handler.showNotification("UPDATE_TEXT", titulo.getText().toString());
		completed = false;
	}

	/**
	 * Uses seekBar, so it must come after addAudiosToPager; it registers the on-demand listeners
	 * on the handler.
	 */
	public void setUpOnDemandPlayback() {

		handler.setOnBufferingUpdateListenerOD(onOnDemandBufferingUpdateListener);
		handler.setOnStateChangeListenerOD(onOnDemandStateChangeListener);		
		handler.setOnCompletionListenerOD(onOnDemandCompletionListener);
		seekBar.setOnSeekBarChangeListener(onOnDemandSeekBarChangeListener);

	}

	/**
	 * Used when completed is true. It seeks to 1 and starts the player directly, then sets the
	 * flags and icon itself.
	 */
	public void restartOnDemandPlayback() {

		handler.getAudioMediaPlayer().seekTo(1);
		handler.getAudioMediaPlayer().getMediaPlayer().start();
		playingAudio = true;
		completed = false;
		btnPlayAudios.setImageResource(R.drawable.pause);
	}

	/**
	 * Re-posts itself every second, so once started it runs until onDetachedFromWindow removes it.
	 */
	public void seekUpdate() {

		int pos = handler.getOnDemandCurrentPos();
		seekBar.setProgress(pos);
		tempoCorrido.setText(handler.getAudioMediaPlayer().milliToString(pos));
		seekUpdate.postDelayed(runSeekBarUpdate, 1000);
	}

	/**
	 * Integer percent of the duration, rounded down: 30000 of 120000 gives 25. A zero duration
	 * gives 0 and avoids a division by zero. pos * 100 fits in an int only for positions up to
	 * about 21.4 million.
	 */
	public int getProgress(int pos) {

		int progress;
		int duration = handler.getOnDemandDuration();
		if (duration == 0) progress = 0; 
		else { 
			progress = pos * 100 / duration;
			Log.i(LOG_TAG, "Progress - "+progress);
		}
		return progress;
	}

	public void finishService() {

		handler.finishService();		
	}

	/**
	 * The on-air info loop and the seek bar refresh re-post themselves, so they stop with the
	 * screen that shows them.
	 */
	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		infoHandler.removeCallbacks(streamingInfo);
		seekUpdate.removeCallbacks(runSeekBarUpdate);
	}

	public boolean isPlayingAudio() {

		return playingAudio;
	}

	public boolean isPlaying() {

		return playingLive || playingAudio;
	}

	public Integer getCurrentAudioId() {

		return currentAudioId;
	}

	public void setCurrentAudioId(Integer currentAudioId) {

		this.currentAudioId = currentAudioId;
	}

	public ImageButton getBtnPlayAudios() {

		return btnPlayAudios;
	}

	@Override
	public void onScreenSwitched(int screen) {

	}

	/**
	 * False for stations 111 and 113; otherwise true only when the station has an on-air URL.
	 */
	private boolean hasProgram() {
		Log.d(LOG_TAG, "Verificando se existe um programa a ser exibido.");
		boolean flag = false; 
		int radio = configManager.getRadio();
		if(radio == 113 ||
				radio == 111) {
			flag = false;
		}            
		else {
			if(this.emissora.getNoArUrl() != null) {
				flag = true;
			}
		}		

		return flag;
	}

	/**
	 * When the cached station has no name, it is reloaded from ConfigManager; if the name is still
	 * missing, the method returns before re-posting, which ends the poll. With an on-air URL it
	 * starts a background fetch; without one it shows the station name.
	 */
	public void getInfo(int repeat) {

		Log.d(LOG_TAG, "Buscando informações da rádio (Live)");
		configManager = new ConfigManager(context);
		configManager.getEmissora();		

		if(this.emissora.getName() == null) {
			this.emissora =  configManager.getEmissora();
			radio = configManager.getRadio();
			if(this.emissora.getName() == null) {
				return;
			}
		}


		String urlNoar;

		if(this.emissora.getName().equals(context.getString(R.string.joinville)) || this.emissora.getName().equals(context.getString(R.string.floripa))) 
			urlNoar = this.emissora.getNoArUrl();
		else 
			urlNoar = this.emissora.getNoArUrl();

		if(urlNoar != null) {			
			labelNoAr.setVisibility(View.VISIBLE);
			new LoadStreamInformationTask().execute(urlNoar);
			if(btnInformation != null)
				btnInformation.setVisibility(View.VISIBLE);
		}
		else {			
			labelNoAr.setVisibility(View.GONE);			
			txtNoar.setText(this.emissora.getName());
			if(btnInformation != null)
				btnInformation.setVisibility(View.GONE);	
		}		

		if(repeat == REPEAT) {
			infoHandler.postDelayed(streamingInfo, 20000);
		}
	}


	/**
	 * Fetches and parses the on-air XML off the main thread and returns null when offline.
	 * onPostExecute updates txtNoar and the listener only when the formatted text changed, and
	 * updates the notification only during live playback when its text differs.
	 */
	private class LoadStreamInformationTask extends AsyncTask<String, Integer, Streaming> {

		private boolean success = true;

		@Override
		protected Streaming doInBackground(String... params) {
			Streaming streaming = null;
			if(HttpManager.isConnected(context)) {
				streaming = StreamingXmlParser.parse(context, params[0], radio);
			}

			return streaming;
		}

		@Override
		protected void onPostExecute(Streaming result) {
			if(success) {
				if(result != null && hasProgram()) {
					txtNoar.setVisibility(View.VISIBLE);
					String notificationText=result.getFormattedMessage();
					if(!notificationText.equals(txtNoar.getText().toString())) {
						txtNoar.setText(result.getFormattedMessage());
						if(onInfoChangedListener != null) {
							onInfoChangedListener.setStreaming(result);
						}
					}
					else {
						Log.i(LOG_TAG, "NAO ATUALIZOU BARRA");
					}
					if(playingLive && handler.getCurrentNotificationMessage() != null) {
						if(!handler.getCurrentNotificationMessage().equals(notificationText)) {
							handler.showNotification("UPDATE_TEXT", notificationText);
						}
						else {
							Log.i(LOG_TAG, "NAO ATUALIZOU NOTIFICATION");
						}
					}
				}else {
					Log.i(LOG_TAG, "Result is null");
				}
			} 
			super.onPostExecute(result);
		}
	}

	public void setOnInfoChangedListener(
			OnInformationChangedListener mOnInfoChangedListener) {

		onInfoChangedListener = mOnInfoChangedListener;
	}

	/**
	 * Turns "HH:MM" into minutes since midnight: "14:30" gives 870, and null gives 0. A string
	 * without ':' or with non-digits throws, and parseJson does not catch that.
	 */
	private int convertTimeStrToMinute(String hours) {
		int i = 0;
		if (hours != null) {
			String hoursAndMinutes[] = hours.split(":");
			i = (Integer.parseInt(hoursAndMinutes[0]) * 60) + Integer.parseInt(hoursAndMinutes[1]);
		}
		return i;
	}

	// This method parses JSON. Note that it expects top-level object.
	private List<ProgramName> parseJson(String json) {
		ArrayList<ProgramName> programs = new ArrayList<>();

		try {
			// Create top level object:
			JSONObject object = new JSONObject(json);

			// Extract array of programs:
			JSONArray jsonArray = object.getJSONObject("days").getJSONArray("programs");

			// Process every program from array:
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject programTime = jsonArray.getJSONObject(i);
				JSONObject program = programTime.getJSONObject("program");
				ProgramName programName = new ProgramName();
				programName.name = program.getString("name");
				programName.startTime = convertTimeStrToMinute(programTime.getString("startTime"));
				programName.endTime = convertTimeStrToMinute(programTime.getString("endTime"));
				programs.add(programName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return programs;
	}

	// Método responsável por funcionar como o timerhandler
	// state é o número do passo. Ex: 2 = Termina o programa atual
	public void getListSchedule(final int state) {

		// Step 0 only loads, step 1 starts timing the current program, and step 2 sends the end
		// event. With a loaded list the step runs at once; otherwise the list is requested, only
		// when a key is stored, and the step runs after the response.
		this.state = state;
		// Existe lista?
		if (listProgram != null && listProgram.size() > 0) {
			// Verifica qual estado:
			if (state == 1)
				setProgramStart();
			else if (state == 2) {
				trackEndCurrentProgram();
			}
		} else if (emissora.getName() != null) {
			// Preciso buscar a informação da lista
			String emissoraSlug = emissora.getName().replace(" ", "-").toLowerCase(Locale.getDefault());
			emissoraSlug = stripAccents(emissoraSlug);
			String urlSchedule = context.getString(R.string.schedule_url, getCurrentRadio(), emissoraSlug, getCurrentDay());
			String key = configManager.getUrlRegionsJawsKey();
			if (key != null) {
				Request request = new Request.Builder()
						.url(urlSchedule)
						.addHeader("CLIENT-KEY", "YOUR_CLIENT_KEY")
						.addHeader("Accept", "application/json")
						.addHeader("JAWS-KEY", key)
						.build();

				// On failure only the stack trace is printed and the list stays empty, so the next
				// call requests it again. On success the list and step are handled on OkHttp's
				// thread, but the timer still runs on the thread that created currentProgramEnd.
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (response.isSuccessful()) {
							ResponseBody responseBody = response.body();
							if (responseBody != null) {
								listProgram = parseJson(responseBody.string());
							}
							if (state == 1)
								setProgramStart();
							else if (state == 2) {
								trackEndCurrentProgram();
							}
						}

					}
				});
			}
		}
	}

	/**
	 * NFD splits accented letters into a base letter and a combining mark, and the marks are then
	 * removed: "ç" becomes "c".
	 */
	public static String stripAccents(String s)
	{
		s = Normalizer.normalize(s, Normalizer.Form.NFD);
		s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
		return s;
	}

	/**
	 * Maps the station id to its slug for the schedule URL; any other id gives an empty string.
	 */
	public String getCurrentRadio() {
		String r = "";
		int selectedRadio = configManager.getRadio();
		switch (selectedRadio) {
		case 108:
			r = "gaucha";
			break;
		case 109:
			r = "atlantida";
			break;
		case 110:
			r = "itapema";
			break;
		case 111:
			r = "cbn";
			break;
		case 113:
			r = "farroupilha";
			break;
		}
		return r;
	}

	/**
	 * Portuguese three-letter abbreviation of today's weekday, used in the schedule URL.
	 */
	public String getCurrentDay() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String d = "";
		switch (day) {
		case Calendar.SUNDAY:
			d = "dom";
			break;
		case Calendar.MONDAY:
			d = "seg";
			break;
		case Calendar.TUESDAY:
			d = "ter";
			break;
		case Calendar.WEDNESDAY:
			d = "qua";
			break;
		case Calendar.THURSDAY:
			d = "qui";
			break;
		case Calendar.FRIDAY:
			d = "sex";
			break;
		case Calendar.SATURDAY:
			d = "sab";
			break;
		}
		return d;
	}

	/**
	 * Minutes since midnight as "HH:MM": 870 gives "14:30".
	 */
	private String formatDateFromMinutes(int minutes) {
		return String.format(Locale.getDefault(),"%02d:%02d", minutes / 60, (minutes % 60));
	}

	/**
	 * Seconds as "HH:MM:SS": 3725 gives 62 minutes, so "01:02:05".
	 */
	private String formatDateFromSeconds(int seconds) {
		int minutes = seconds / 60;
		return String.format(Locale.getDefault(),"%02d:%02d:%02d", minutes / 60, (minutes % 60), seconds % 60);
	}

	/**
	 * getCurrentProgram never returns null, so a timer is always armed, for a placeholder too. The
	 * delay is the minutes until the end times 60000: an end at 600 at 570 gives 30 minutes,
	 * 1800000 ms.
	 */
	private void setProgramStart() {
		currentProgram = getCurrentProgram();
		if (currentProgram != null) {
			// Pegar a diferença entre o horário final e a hora atual
			Calendar cal = Calendar.getInstance();
			int timeNow = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
			int diffTime = currentProgram.endTime - timeNow;
			// Wraps past midnight. For example, an end at 01:00 (60) at 23:30 (1410) gives -1350 +
			// 1440 = 90 min, and a placeholder at 00:00 waits for the next midnight.
			if (diffTime <= 0) diffTime += 1440;
			// Programa a execução do método que vai enviar o tracker e modificar o atual
			timestampPlay = System.currentTimeMillis() / 1000;
			currentProgramEnd.postDelayed(new Runnable() {
				@Override
				public void run() {
					trackEndCurrentProgram();
				}
			}, diffTime * 60 * 1000);
		}
	}

	/**
	 * Sends "name-HH:MM" with the elapsed time as "HH:MM:SS", then forgets the program and clears
	 * the timer. During live playback it starts timing the program now on air.
	 */
	private void trackEndCurrentProgram() {
		// Envia o tracker final do programa
		// (nome, timestamp de início e duração)
		if (currentProgram != null) {
			int diffTimestamp = (int) ((System.currentTimeMillis() / 1000) - timestampPlay);
			AnalyticsTracker.sendEvent("Player ao Vivo", currentProgram.name + "-" + formatDateFromMinutes(currentProgram.startTime), formatDateFromSeconds(diffTimestamp), null);
			// Removo o programa atual e removo o runnable
			currentProgram = null;
			currentProgramEnd.removeCallbacksAndMessages(null);
		}
		if (playingLive)
			setProgramStart();
	}

	/**
	 * Returns the first program on air now, from its start minute up to but not including its end
	 * minute (the next program's start, when its end is tracked), also when it runs past midnight.
	 * Returns a placeholder (0, 0, "") when none matches or the list is empty.
	 */
	private ProgramName getCurrentProgram() {
		Calendar cal = Calendar.getInstance();
		int timeNow = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
		ProgramName pn = null;
		boolean found = false;

		if (listProgram != null && listProgram.size() > 0) {
			for (ProgramName p : listProgram) {
				// The second branch covers programs past midnight: start 1380 and end 60 match at
				// 1410 and at 30, but not at 600.
				if (p.startTime <= p.endTime ? timeNow >= p.startTime && timeNow < p.endTime : timeNow >= p.startTime || timeNow < p.endTime) {
					pn = p;
					found = true;
					break;
				}
			}
			if (!found) {
				pn = new ProgramName();
				pn.startTime = 0;
				pn.endTime = 0;
				pn.name = "";
			}
		}else {
			pn = new ProgramName();
			pn.startTime = 0;
			pn.endTime = 0;
			pn.name = "";
		}
		return pn;
	}

}
