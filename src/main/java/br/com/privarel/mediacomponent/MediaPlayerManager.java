/*
 * Streams one URL through a single MediaPlayerWithState and ties it to audio focus, connectivity
 * changes and the audio-becoming-noisy broadcast. initiatePlayer builds the player, requests
 * focus, installs the error and prepared listeners and registers two receivers. startPlayback then
 * prepares asynchronously, and the prepared listener starts playback. After an error, or when the
 * network returns for a live stream, reconnect rebuilds everything through initiatePlayer,
 * reapplies the stored caller listeners and prepares again. mPlayerType decides whether an
 * interruption releases the player (LIVE) or only pauses it (ON_DEMAND), and releasePlayer undoes
 * focus and both receivers.
 */
package br.com.privarel.mediacomponent;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import br.com.privarel.mediacomponent.util.MPStates;
import br.com.privarel.mediacomponent.util.OnStateChangeListener;

public class MediaPlayerManager {

	private static String TAG = "MediaPlayerManager";
	private MediaPlayerWithState mMediaPlayer;
	private String mUrl;
	private Context mContext;
	private AudioManager mAudioManager;
	private AudioManager.OnAudioFocusChangeListener mChangeListener;
	private OnStateChangeListener mOnStateChange;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdate;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekComplete;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	/**
	 * Seconds; onError multiplies it by 1000, so a failed stream is retried after 10000 ms.
	 */
	public static final int RECONNECT_INTERVAL = 10;
    /**
     * Values for mPlayerType; any value other than ON_DEMAND is handled like LIVE by the focus
     * listener.
     */
    public static final int LIVE = 0;
    public static final int ON_DEMAND = 1;
	public static final int NUMBER_OF_ATTEMPTS = 3;
    private BroadcastReceiver mNetworkReceiver;
	private BroadcastReceiver mAudioBR;
	private int mPlayerType;
	/**
	 * Filled in by the prepared listener from the player's reported duration.
	 */
	private int mDuration;
	/**
	 * Leaves mContext and mUrl null, so initiatePlayer must supply both before anything else is
	 * called.
	 */
	public MediaPlayerManager(int mpType) {
		mPlayerType = mpType;
	}

	/**
	 * Stores the arguments only; no player exists until initiatePlayer runs.
	 */
	public MediaPlayerManager(Context context, String url, int mpType) {

		mUrl = url;
		mContext = context;
		mPlayerType= mpType;
	}

	public int getPlayerType(){
		return mPlayerType;
	}
	public void setPlayerType(int type){
		mPlayerType =type;
	}
	public MediaPlayerWithState getMediaPlayer() {
		return mMediaPlayer;
	}

	public String getDataSource() {
		return mUrl;
	}

	/**
	 * Returns null once releasePlayer has cleared the player, so callers must check for null.
	 */
	public MPStates getState() {
		return (mMediaPlayer != null) ? mMediaPlayer.getState() : null;
	}

	public OnStateChangeListener getOnStateChangeListener() {

		return mOnStateChange;

	}

	public MediaPlayer.OnBufferingUpdateListener getOnBufferingUpdateListener() {
		return mOnBufferingUpdate;
	}

	public MediaPlayer.OnInfoListener getOnInfoListener() {
		return mOnInfoListener;

	}
    private void setOnPreparedListener(){
        // Marks the state PREPARED and then starts at once, so the prepareAsync in startPlayback
        // is enough to begin audio.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.w(TAG, "MediaPlayer is now prepared");
                Log.i(TAG, "MediaPlayer will now start playback of " + mUrl);
                mDuration = mp.getDuration();
                Log.w(TAG,"Media duration: "+ mDuration);
                mMediaPlayer.setState(MPStates.PREPARED);
                mp.start();
            }
        });

    }
	private void setOnErrorListener() {

		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				String whatDescription = "";
				String extraDescription = "";
				String errorMessage = mContext.getResources().getString(R.string.default_connection_error);

				switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					whatDescription = "Unspecified media player error";
					break;
				default:
					break;
				}

				switch (extra) {
				case MediaPlayer.MEDIA_ERROR_IO:
					extraDescription = "File or network related operation errors";
					errorMessage = mContext.getResources().getString(R.string.no_connection_available);
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					extraDescription = "Bitstream is not conforming to the related coding standard or file spec";
					break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					extraDescription = "Media framework does not support the feature";
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					extraDescription = "Media error timed out";
					break;
				case Integer.MIN_VALUE:
					extraDescription = "Unknown error";
					break;
				default:
					break;
				}

				// The extra code becomes the error reason read by getErrorCode and
				// getErrorMessage, and the ERROR state is what lets the network receiver trigger a
				// reconnect for live streams.
				mMediaPlayer.setErrorReason(extra);
				mMediaPlayer.setState(MPStates.ERROR);

				mAudioManager.abandonAudioFocus(mChangeListener);

				Log.e(TAG, "Error - What: " + what + " - Desc: " + whatDescription);
				Log.e(TAG, "Error - Extra: " + extra + " - Desc: " + extraDescription);

				// The delayed retry only reconnects if the player still exists and has not started
				// again by then. Returning false means the platform also calls the
				// OnCompletionListener.
				reconnectPostDelayed(RECONNECT_INTERVAL * 1000);
				return false;
			}
		});

	}

	public void reset() {
		mMediaPlayer.reset();
	}
	public boolean isRTSP() {

		return !(mUrl.indexOf("rtsp") == -1);

	}

	/**
	 * Does nothing without a context and returns false in every case; the focus request result is
	 * only logged.
	 */
	private boolean setUpAudiomanager() {

		if (mContext != null) {

			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			mChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
					switch (focusChange) {
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						Log.w(TAG, "Focus Changed - AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
						mMediaPlayer.setVolume(0.9f, 0.9f);
						break;

					// On-demand content pauses, while a live stream keeps running muted at volume
					// 0.
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						Log.w(TAG, "Focus Changed - AUDIOFOCUS_LOSS_TRANSIENT");
						if(mMediaPlayer!=null)
							if(mPlayerType == ON_DEMAND)
							    mMediaPlayer.pause();
							else
								mMediaPlayer.setVolume(0, 0);
						break;

					// Permanent loss pauses on-demand content, which also abandons focus; a live
					// stream is released with its receivers.
					case AudioManager.AUDIOFOCUS_LOSS:
						Log.w(TAG, "Focus Changed - AUDIOFOCUS_LOSS");
                        if(mPlayerType == ON_DEMAND)
                            pauseOD();
                        else
						    releasePlayer();
						break;

					// A released player is rebuilt through initiatePlayer, and an existing one is
					// started if it is not running. In both cases the volume goes back to 1,
					// undoing a duck or mute.
					case AudioManager.AUDIOFOCUS_GAIN:

						if (mMediaPlayer == null) {
							Log.w(TAG, "Focus Changed - AUDIOFOCUS_GAIN - New MediaPlayer");
							initiatePlayer(mContext, mUrl);

						} else {
							if (!mMediaPlayer.isStarted()) {
								Log.w(TAG, "Focus Changed - AUDIOFOCUS_GAIN - Resuming");
								mMediaPlayer.start();
							}
						}
						mMediaPlayer.setVolume(1, 1);
						break;
					}

				}
			};

			// Request audio focus for play back
			int resultMusic = mAudioManager.requestAudioFocus(mChangeListener,
					// Use the music stream.
					AudioManager.STREAM_MUSIC,
					// Request permanent focus.
					AudioManager.AUDIOFOCUS_GAIN);

			Log.w(TAG, "Request audio result - Music: " + resultMusic);

		}

		return false;

	}

	/**
	 * Overwrites mMediaPlayer without releasing the old one, so callers release first, as
	 * initiatePlayer does.
	 */
	private void setUpMediaplayer(Context context, String url) {
		Log.i(TAG, "A new Media Player is being initiated");
		mMediaPlayer = new MediaPlayerWithState();
		mUrl = url;
		mMediaPlayer.setDataSource(url);

        Log.i(TAG, "Media Player has been set up");
	}

	/**
	 * The order matters: the player must exist before listeners are attached, and mContext must be
	 * set before receivers register. The result is true only when the new player reports
	 * initialized; any exception is logged and gives false. The player is not prepared here.
	 */
	public boolean initiatePlayer(Context con, String url) {

		boolean ret = false;

		try {

			// Releasing first drops the old focus listener and both receivers, so they are not
			// registered twice.
			if (mMediaPlayer != null) {
				releasePlayer();
			}

			mContext = con;
			mUrl = url;

			setUpMediaplayer(mContext, mUrl);
			setUpAudiomanager();
			setOnErrorListener();
            setOnPreparedListener();
			registerNetworkStateChange();
			registerAudioBecomingNoisyReceiver();

			if (mMediaPlayer.isInitialized()) {
				ret = true;
			}

		} catch (Exception e) {
			Log.e(TAG, "Media Player initiation failed " + e.toString());

		}
		return ret;

	}

	/**
	 * True means prepareAsync was accepted, not that audio is playing; a missing player throws
	 * inside the try and gives false.
	 */
	public boolean startPlayback() {
		boolean ret = false;
		try {

			mMediaPlayer.prepareAsync();
			ret = true;
		} catch (Exception e) {
			Log.e(TAG, "Media Player playback failed " + e.toString());

		}

		return ret;

	}

	/**
	 * initiatePlayer replaces the reset player with a new one. Without a player nothing happens
	 * except a log line, so a released player is never rebuilt here.
	 */
	public void reconnect() {
		if (mMediaPlayer != null) {

			Log.w(TAG, "Media Player has been reseted...");
			mMediaPlayer.reset();
			Log.w(TAG, "Trying to reconnect...");
			initiatePlayer(mContext, mUrl);
			// The new player has no listeners yet. The caller's listeners are carried over.
			setOnStateChangeListener(mOnStateChange);

			setOnBufferingUpdateListener(mOnBufferingUpdate);
			setOnInfoListener(mOnInfoListener);
			setOnSeekCompleteListener(mOnSeekComplete);
			setOnCompletionListener(mOnCompletionListener);
			startPlayback();
		} else {
			Log.w(TAG, mContext.getString(R.string.media_player_null));
		}

	}

	public void reconnectPostDelayed(int delayMillis) {

		// The Handler uses the calling thread's Looper, so this must run on a thread that has one,
		// such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mMediaPlayer != null && !mMediaPlayer.isStarted()) {

					reconnect();

				} else {
					Log.w(TAG, "Connection restablished...");
				}

			}

		}, delayMillis);

	}

	/**
	 * Returns false if there was no player. Clearing the field makes getState, isPlaying and the
	 * delayed reconnect treat the manager as idle.
	 */
	public boolean releasePlayer() {
		boolean ret = false;
		if (mMediaPlayer != null) {
			mAudioManager.abandonAudioFocus(mChangeListener);
			mMediaPlayer.release();
			mMediaPlayer = null;
			unregisterNetworkStateChange();
			unregisterAudioBecomingNoisyReceiver();

			ret = true;
			Log.w(TAG, "media Player has been released");
		}

		return ret;

	}

	/**
	 * Works only from the paused state. Focus is requested again because pauseOD gave it up.
	 */
	public boolean resume() {
		boolean ret = false;

		if (mMediaPlayer != null && mMediaPlayer.isPaused()) {
			int resultMusic = mAudioManager.requestAudioFocus(mChangeListener,
					// Use the music stream.
					AudioManager.STREAM_MUSIC,
					// Request permanent focus.
					AudioManager.AUDIOFOCUS_GAIN);
			mMediaPlayer.start();
			ret = true;
			Log.w(TAG, "Player has been resumed - Request Audio Focus " + resultMusic);
		}

		return ret;

	}

	/**
	 * Despite the log text, this fully releases the player; playing again needs initiatePlayer.
	 */
	public boolean stopPlayer() {

		boolean ret = false;
		if (mMediaPlayer != null) {

			Log.w(TAG, "Player has been paused");
			releasePlayer();

			ret = true;

		}

		return ret;
	}

	/**
	 * Acts only on a started player and abandons focus, so resume must request it again.
	 */
	public boolean pauseOD() {
		boolean ret = false;
		if (mMediaPlayer != null && mMediaPlayer.isStarted()) {

			Log.w(TAG, "Player has been paused");
			mMediaPlayer.pause();
			mAudioManager.abandonAudioFocus(mChangeListener);

			ret = true;

		}

		return ret;
	}
	public void seekTo(int time){
		if(mMediaPlayer != null)
		mMediaPlayer.seekTo(time);
	}

	public void stop() {
		mMediaPlayer.stop();

	}

	/**
	 * Frees only the underlying player; mMediaPlayer stays set and the receivers stay registered,
	 * unlike releasePlayer.
	 */
	public void release() {

		mMediaPlayer.release();

	}

	/**
	 * "Try again" runs reconnect and "Cancel" runs releasePlayer. The builder needs a context that
	 * can show dialogs.
	 */
	private void showFailureDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.no_connection_available_title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User clicked try again button
				reconnect();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
				releasePlayer();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	public boolean isPlaying() {
		return (mMediaPlayer != null) ? mMediaPlayer.isPlaying() : false;
	}



	public long getDuration() {
		return (mMediaPlayer != null) ? mMediaPlayer.getDuration() : 0;
	}
	public int getCurrentPosition(){
		return (mMediaPlayer != null) ? mMediaPlayer.getCurrentPosition() : 0;
	}
	/**
	 * For 3725000 ms: seconds 3725 % 60 = 5, minutes 62 % 60 = 2, hours 1, giving "01:02:05". For
	 * 65000 ms the result is "01:05". Hours wrap at 24, so 90000000 ms (25 h) gives "01:00:00".
	 */
	public String milliToString(int milli){

		int seconds = (milli / 1000) % 60;
		int minutes = (milli / (1000 * 60)) % 60;
		int hours = (milli / (1000 * 60 * 60)) % 24;
		String ss = String.valueOf(seconds);
		String mm = String.valueOf(minutes);
		String hh = String.valueOf(hours);
		if(seconds<10)
			ss = "0"+ss;
		if(minutes<10)
			mm = "0"+mm;
		if(hours<10)
			hh="0"+hh;


		// The hour field is shown only when hours are non-zero after the modulo.
		if (hours > 0) {
			return "" + hh + ":" + mm + ":" + ss;
		} else {
			return "" + mm + ":" + ss;
		}

	}

	/**
	 * Requires a live player; it returns the reason stored by onError or by the network receiver.
	 */
	public int getErrorCode() {
		return mMediaPlayer.getErrorReason();
	}

	/**
	 * Maps the stored reason to one of two string resources: LOST_CONNECTION gets the
	 * no-connection text and any other reason gets the default error.
	 */
	public String getErrorMessage() {
		String errorMessage = "";
		// LOST_CONNECTION is the error reason set when the network becomes unavailable
		if (mMediaPlayer.getErrorReason() == MediaPlayerWithState.LOST_CONNECTION)
			errorMessage = mContext.getResources().getString(R.string.no_connection_available);
		else
			errorMessage = mContext.getResources().getString(R.string.default_connection_error);

		return errorMessage;

	}

	/**
	 * Like the other setters below, this ignores the listener, and does not store it, when no
	 * player exists. Set listeners after initiatePlayer so reconnect can reapply them.
	 */
	public void setOnStateChangeListener(OnStateChangeListener listener) {

		if(mMediaPlayer!=null){

			mOnStateChange = listener;
			mMediaPlayer.setOnStateChangeListener(mOnStateChange);

		}

	}

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {

        if (mMediaPlayer != null) {

            mOnBufferingUpdate = listener;

            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdate);

        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {

		if(mMediaPlayer!=null){

			mOnInfoListener = listener;

			mMediaPlayer.setOnInfoListener(mOnInfoListener);

		}
	}
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener){

		if(mMediaPlayer!=null){

			mOnSeekComplete = listener;

			mMediaPlayer.setOnSeekCompleteListener(mOnSeekComplete);

		}

	}
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
		if(mMediaPlayer!=null){
			mOnCompletionListener = listener;
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);

		}
	}

	/**
	 * A new receiver is created on each call for connectivity broadcasts and registered on
	 * mContext. The matching unregister uses the latest instance.
	 */
	public void registerNetworkStateChange() {
		mNetworkReceiver = new BroadcastReceiver() {

			private boolean firstConnect = true;

			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

				if (activeNetwork != null && activeNetwork.isConnected()) {

					Log.e(TAG, "Network is available");
					// Reconnects only a live player that is already in ERROR, so a healthy or
					// on-demand player is left alone.
					if (mMediaPlayer != null && getState() == MPStates.ERROR && mPlayerType == LIVE) {
						reconnect();

					}

				} else {
					Log.e(TAG, "Network is unavailable");
					// For live streams, losing the network records LOST_CONNECTION and enters
					// ERROR, which getErrorMessage and the reconnect on reconnection both rely on.
					if(mPlayerType == LIVE) {
                        mMediaPlayer.setErrorReason(MediaPlayerWithState.LOST_CONNECTION);
                        mMediaPlayer.setState(MPStates.ERROR);
                    }
				}

			}

		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		mContext.registerReceiver(mNetworkReceiver, intentFilter);

	}

	public void unregisterNetworkStateChange() {

		mContext.unregisterReceiver(mNetworkReceiver);

	}

	/**
	 * Fires when audio output becomes noisy, for example when headphones are unplugged. Live
	 * streams are released and on-demand content is paused.
	 */
	public void registerAudioBecomingNoisyReceiver() {

		mAudioBR = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.w(TAG, "Audio became noisy");

                if(mPlayerType == LIVE){
                    releasePlayer();

                }else{
                    pauseOD();
                }

			}

		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

		mContext.registerReceiver(mAudioBR, intentFilter);

	}

	public void unregisterAudioBecomingNoisyReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so swallowing it lets this be called more than once.
		try{
			if(mAudioBR!=null)
				mContext.unregisterReceiver(mAudioBR);
		}catch(IllegalArgumentException ex){

		}

	}

}
