/*
 * Runs one streaming player for a single URL. It builds a MediaPlayerWithStateLive, requests music
 * audio focus, and registers callbacks plus two broadcast receivers, one for connectivity changes
 * and one for audio becoming noisy. initiatePlayer does the setup, startPlayback queues
 * asynchronous preparation, and the prepared callback starts playback. On an error the player is
 * marked ERROR, focus is dropped and a delayed reconnect rebuilds the player and reapplies the
 * stored caller listeners. mPlayerType decides whether focus loss or noise pauses (ON_DEMAND) or
 * releases (LIVE) the player, and mMediaPlayer is null after releasePlayer, which many methods
 * check.
 */
package br.com.privarel.mediacomponent;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import br.com.privarel.mediacomponent.util.MPStates;
import br.com.privarel.mediacomponent.util.OnStateChangeListener;

import io.vov.vitamio.MediaPlayer;

/**
 * Only one player exists at a time. Call initiatePlayer before startPlayback or any listener
 * setter, because those setters ignore calls while mMediaPlayer is null.
 */
public class MediaPlayerManagerLive {
    /**
     * LIVE and ON_DEMAND are the two values compared against mPlayerType to pick between releasing
     * or muting and pausing.
     */
    public static final int LIVE = 0;
    public static final int ON_DEMAND = 1;
    private MediaPlayerWithStateLive mMediaPlayer;
    private String mUrl;
    private Context mContext;
    private AudioManager mAudioManager;
    private BroadcastReceiver mNetworkReceiver;
    private BroadcastReceiver mAudioBR;
    private int mPlayerType;
    /**
     * Set in onPrepared from the player's long duration, narrowed to int.
     */
    private int mDuration;
    /**
     * These caller listeners are kept so that reconnect can apply them again to the new player it
     * builds.
     */
    private OnStateChangeListener mOnStateChange;
    private MediaPlayer.OnSeekCompleteListener mOnSeekComplete;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdate;
    private AudioManager.OnAudioFocusChangeListener mChangeListener;
    /**
     * The value is in seconds: onError passes RECONNECT_INTERVAL * 1000, so 10 gives a 10000 ms
     * delay.
     */
    public static final int RECONNECT_INTERVAL = 10;/*Standard interval between retries*/
    public static final int NUMBER_OF_ATTEMPTS = 3;
    private static String TAG = "MediaPlayerManager";

    /**
     * No context or URL is stored here; initiatePlayer must supply both before the player is used.
     */
    public MediaPlayerManagerLive(int mpType) {
        mPlayerType = mpType;
    }

    /**
     * Only stores the values; no player exists until initiatePlayer runs.
     */
    public MediaPlayerManagerLive(Context context, String url, int mpType) {
        mUrl = url;
        mContext = context;
        mPlayerType = mpType;

    }

    public int getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(int type) {
        mPlayerType = type;
    }

    public MediaPlayerWithStateLive getMediaPlayer() {
        return mMediaPlayer;
    }

    public String getDataSource() {
        return mUrl;
    }

    /**
     * Returns null while no player exists, for example after releasePlayer.
     */
    public MPStates getState() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getState();
        else
            return null;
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

    //Register listener for events on the media player.

    private void setOnPreparedListener() {
        // Records the duration, marks the player PREPARED and starts it immediately, so callers of
        // startPlayback never call start themselves.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.w(TAG, "MediaPlayer is now prepared");
                Log.i(TAG, "MediaPlayer will now start playback of " + mUrl);
                mDuration = (int) mp.getDuration();
                Log.w(TAG, "Media duration: " + mDuration);
                mMediaPlayer.setState(MPStates.PREPARED);
                mp.start();

            }
        });
        // This listener is installed on the player itself. A listener passed to setOnInfoListener
        // is only kept in mOnInfoListener and is called from here.
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {

                    //Audio track can be initialised now
                    case 704: {
                        // The buffer size returned by audioTrackInit is handed straight to
                        // audioInitedOk.
                        long buffersize = mMediaPlayer.audioTrackInit();
                        mMediaPlayer.audioInitedOk(buffersize);
                        break;

                    }

                }

                // The caller's own info listener gets every event after this one.
                if (mOnInfoListener != null)
                    return mOnInfoListener.onInfo(mp, what, extra);
                // With no caller listener, every info event reports false.
                return false;

            }


        });


    }

    private void setOnErrorListener() {

        // Each player error goes through the same steps: store the code, mark ERROR, drop focus,
        // log, and schedule a reconnect.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String type = "";
                String error = "";
                String errorMessage = mContext.getResources().getString(R.string.default_connection_error);
                switch (what) {
                    case 1:
                        type = "Unspecified media player error";
                        break;
                }
                // extra is mapped to a text used only in the log; codes not listed leave the text
                // empty.
                switch (extra) {
                    case -5:
                        error = "File or network related operation errors";
                        errorMessage = mContext.getResources().getString(R.string.no_connection_available);
                        break;
                    case -110:
                        error = "Media error timed out";
                        break;
                    case -1007:
                        error = "Bitstream is not conforming to the related coding standard or file spec";
                        break;
                    case -1010:
                        error = "Media framework does not support the feature";
                        break;
                    case MediaPlayerWithState.UNKNOWN_ERROR:
                        error = "Unknown error";
                        break;

                }
                // Stores the raw extra, so getErrorCode returns it. getErrorMessage gives the
                // no-connection text only for LOST_CONNECTION, so an extra of -5 yields the
                // default message.
                mMediaPlayer.setErrorReason(extra);
                mMediaPlayer.setState(MPStates.ERROR);
                mAudioManager.abandonAudioFocus(mChangeListener);
                Log.e(TAG, "Error - What: " + what + " - Desc: " + type);
                Log.e(TAG, "Error - Extra: " + extra + " - Desc: " + error);
                // Schedules a reconnect 10 × 1000 = 10000 ms later. The runnable skips it if
                // playback has resumed or the player was released.
                reconnectPostDelayed(RECONNECT_INTERVAL * 1000);
                return false;
            }
        });
    }

    /**
     * There is no null check, so this must not be called after releasePlayer.
     */
    public void reset() {
        mMediaPlayer.reset();
    }

    public boolean isRTSP() {
        return mUrl.indexOf("rtsp") != -1;
    }

    /*Music focus*/
    private boolean setUpAudiomanager() {
        if (mContext != null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // The same listener object is used for every request and abandon call on focus, so it
            // must be created before any of them.
            mChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {

                        // If no player exists, one is built with the stored context and URL; a
                        // player that is not started is resumed. Either way the volume returns to
                        // full, which undoes the mute from a transient loss.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (mMediaPlayer == null) {
                                Log.w(TAG, "Focus Changed - AUDIOFOCUS_GAIN - New MediaPlayer");
                                initiatePlayer(mContext, mUrl);
                            } else if (!mMediaPlayer.isStarted()) {
                                Log.w(TAG, "Focus Changed - AUDIOFOCUS_GAIN - Resuming");
                                mMediaPlayer.start();
                            }
                            mMediaPlayer.setVolume(1.0f, 1.0f);
                            break;
                        // On a permanent loss, on-demand playback is paused and pauseOD also
                        // abandons focus. A live stream is released, which unregisters the
                        // receivers and leaves mMediaPlayer null.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Log.w(TAG, "Focus Changed - AUDIOFOCUS_LOSS");
                            if (mPlayerType == ON_DEMAND) {
                                pauseOD();//Pause OnDemand
                            } else {
                                releasePlayer();//Stop live
                            }
                            break;
                        // Live playback is muted rather than paused, so the stream keeps running
                        // and the later AUDIOFOCUS_GAIN restores volume 1.0.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            Log.w(TAG, "Focus Changed - AUDIOFOCUS_LOSS_TRANSIENT");
                            if (mMediaPlayer != null) {
                                if (mPlayerType == ON_DEMAND) {
                                    mMediaPlayer.pause();//Pause OnDemand
                                } else {
                                    mMediaPlayer.setVolume(0, 0);//Mute live
                                }
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            Log.w(TAG, "Focus Changed - AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            // Ducking only lowers the volume to 0.9; the next gain sets it back to
                            // 1.0.
                            mMediaPlayer.setVolume(0.9f, 0.9f);
                            break;
                    }

                }
            };
            // Focus is requested for the music stream, and the result is only logged; setup goes
            // on whatever it is.
            int resultMusic = mAudioManager.requestAudioFocus(mChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            Log.w(TAG, "Request audio result - Music: " + resultMusic);

        }
        return false;
    }

    private void setUpMediaplayer(Context context, String url) {
        Log.i(TAG, "A new Media Player is being initiated");
        // Uses the field mContext rather than the context argument; initiatePlayer assigns both
        // the same value before calling.
        mMediaPlayer = new MediaPlayerWithStateLive(mContext);
        mUrl = url;
        mMediaPlayer.setDataSource(url);
        Log.i(TAG, "Media Player has been set up");
    }

    /*Public methods*/
    public boolean initiatePlayer(Context con, String url) {
        try {
            // Releasing first keeps the old receivers from staying registered next to the new
            // ones, because their fields are overwritten below.
            if (mMediaPlayer != null)
                releasePlayer();
            mContext = con;
            mUrl = url;
            setUpMediaplayer(mContext, mUrl);
            setUpAudiomanager();
            setOnErrorListener();
            /*Register media status listeners*/
            setOnPreparedListener();
            /*Register network change state*/
            registerNetworkStateChange();
            registerAudioBecomingNoisyReceiver();

            if (mMediaPlayer.isInitialized())
                return true;
        } catch (Exception e) {
            Log.e(TAG, "Media Player initiation failed " + e.toString());
        }
        return false;
    }

    /**
     * prepareAsync only queues preparation, so true means it was queued. Playback actually begins
     * in onPrepared, which calls start.
     */
    public boolean startPlayback() {
        try {
            // The state becomes PREPARING here. onPrepared later moves it to PREPARED and starts
            // playback, or onError runs instead.
            mMediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Media Player playback failed " + e.toString());

        }
        return false;
    }

    /**
     * Builds a fresh player for the same context and URL. initiatePlayer releases the old one and
     * unregisters its receivers first. The caller's listeners are carried over to the new
     * instance, so they are reapplied before playback is queued.
     */
    public void reconnect() {
        if (mMediaPlayer != null) {
            Log.w(TAG, "Media Player has been reseted...");
            // initiatePlayer releases this reset player right away and builds a new one from the
            // same context and URL.
            mMediaPlayer.reset();
            Log.w(TAG, "Trying to reconnect...");
            initiatePlayer(mContext, mUrl);
            // These calls must follow initiatePlayer, since the setters ignore calls while the
            // player is null. Each setter writes the same field it is given, so the stored
            // listeners carry over unchanged.
            setOnStateChangeListener(mOnStateChange);
            setOnBufferingUpdateListener(mOnBufferingUpdate);
            setOnInfoListener(mOnInfoListener);
            setOnSeekCompleteListener(mOnSeekComplete);
            setOnCompletionListener(mOnCompletionListener);
            // Unlike initiatePlayer alone, reconnect also queues preparation, so playback restarts
            // on its own once the new player is prepared.
            startPlayback();
        } else {
            Log.w(TAG, mContext.getString(R.string.media_player_null));
        }
    }

    public void reconnectPostDelayed(int delayMillis) {
        /*Reconnects after the given delay unless playback is running again*/

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // For example, an error at t=0 schedules this check at 10000 ms. If the player is
                // STARTED by then, or was released to null, nothing happens; otherwise reconnect
                // runs.
                if (mMediaPlayer == null || mMediaPlayer.isStarted()) {
                    Log.w(TAG, "Connection restablished...");
                } else {
                    reconnect();
                }
            }
        }, delayMillis);

    }


    /**
     * Abandons focus, releases the player, sets it to null, and then unregisters both receivers.
     * With no player it returns false and touches nothing, so a second call is harmless.
     */
    public boolean releasePlayer() {
        boolean result = false;
        if (mMediaPlayer != null) {
            mAudioManager.abandonAudioFocus(mChangeListener);
            mMediaPlayer.release();
            mMediaPlayer = null;
            unregisterNetworkStateChange();
            unregisterAudioBecomingNoisyReceiver();
            Log.w(TAG, "media Player has been released");
            result = true;
        }
        return result;
    }

    /**
     * Works only from PAUSED. Focus is requested again because pauseOD abandoned it.
     */
    public boolean resume() {
        boolean result = false;
        if (mMediaPlayer != null && mMediaPlayer.isPaused()) {
            int resultMusic = mAudioManager.requestAudioFocus(mChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mMediaPlayer.start();
            Log.w(TAG, "Player has been resumed - Request Audio Focus " + resultMusic);
            result = true;

        }
        return result;

    }

    /**
     * Releases the player fully instead of stopping it, so playing again needs initiatePlayer.
     */
    public boolean stopPlayer() {
        boolean result = false;
        if (mMediaPlayer != null) {
            Log.w(TAG, "Player has been paused");
            releasePlayer();
            result = true;
        }
        return result;

    }

    /**
     * Works only from STARTED, and also abandons focus; resume requests it again.
     */
    public boolean pauseOD() {
        boolean result = false;
        if (mMediaPlayer != null && mMediaPlayer.isStarted()) {
            Log.w(TAG, "Player has been paused");
            mMediaPlayer.pause();
            mAudioManager.abandonAudioFocus(mChangeListener);
            result = true;
        }
        return result;

    }

    public void seekTo(int time) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(time);
    }

    /**
     * There is no null check. Unlike releasePlayer, release here leaves mMediaPlayer set and the
     * receivers registered.
     */
    public void stop() {
        mMediaPlayer.stop();
    }

    public void release() {
        mMediaPlayer.release();
    }

    private void showFailureDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.no_connection_available_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                reconnect();

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                releasePlayer();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    public boolean isPlaying() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isPlaying();
        else
            return false;
    }

    /**
     * Returns 0 while no player exists.
     */
    public long getDuration() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getDuration();
        else
            return 0;

    }

    /**
     * Returns 0 unless the player is STARTED, so a paused player also reads 0.
     */
    public int getCurrentPosition() {
        if (mMediaPlayer != null && mMediaPlayer.isStarted())
            return (int) mMediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    /**
     * For example, 3725000 ms gives ss = 3725 % 60 = 5, mm = 62 % 60 = 2 and hh = 1, which becomes
     * "01:02:05". 65000 ms has hh = 0 and becomes "01:05". Hours wrap at 24, so 25 hours shows as
     * "01".
     */
    public String milliToString(int milli) {
        int ss = (milli / 1000) % 60;
        int mm = (milli / 60000) % 60;
        int hh = (milli / 3600000) % 24;

        String tss = String.valueOf(ss);
        String tmm = String.valueOf(mm);
        String thh = String.valueOf(hh);

        if (ss < 10)
            tss = "0" + tss;

        if (mm < 10)
            tmm = "0" + tmm;

        if (hh < 10)
            thh = "0" + thh;

        if (hh > 0)
            return thh + ":" + tmm + ":" + tss;
        else
            return tmm + ":" + tss;
    }

    /**
     * Needs an existing player; the code is whatever onError or the network receiver last stored.
     */
    public int getErrorCode() {
        return mMediaPlayer.getErrorReason();

    }

    public String getErrorMessage() {
        String errorMessage;
        switch (mMediaPlayer.getErrorReason()) {
            case MediaPlayerWithState.LOST_CONNECTION:
                errorMessage = mContext.getResources().getString(R.string.no_connection_available);
                break;
            default:
                errorMessage = mContext.getResources().getString(R.string.default_connection_error);
        }
        return errorMessage;
    }

    /*Listeners*/

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        if (mMediaPlayer != null) {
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

    /**
     * The listener is called by the player's own info listener, which sets up the audio track.
     */
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        if (mMediaPlayer != null) {
            mOnInfoListener = listener;
        }
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        if (mMediaPlayer != null) {
            mOnSeekComplete = listener;
            mMediaPlayer.setOnSeekCompleteListener(mOnSeekComplete);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mMediaPlayer != null) {
            mOnCompletionListener = listener;
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        }
    }

/*Network state listener*/

    public void registerNetworkStateChange() {
        // When a network is connected, a live player is rebuilt only if it is in ERROR. When no
        // network is connected, a live player is marked ERROR with LOST_CONNECTION, which lets the
        // next connected broadcast trigger reconnect.
        mNetworkReceiver = new BroadcastReceiver() {
            private boolean firstConnect = true;

            @Override
            public void onReceive(Context context, Intent intent) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    Log.e(TAG, "Network is available");
                    if (mMediaPlayer != null && getState() == MPStates.ERROR && mPlayerType == LIVE)
                        reconnect();
                } else {
                    Log.e(TAG, "Network is unavailable");
                    if (mPlayerType == LIVE) {
                        mMediaPlayer.setErrorReason(MediaPlayerWithState.LOST_CONNECTION);
                        mMediaPlayer.setState(MPStates.ERROR);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on mContext, which releasePlayer also uses to unregister it,
        // so the context must stay the same in between.
        mContext.registerReceiver(mNetworkReceiver, filter);
    }

    public void unregisterNetworkStateChange() {
        mContext.unregisterReceiver(mNetworkReceiver);
    }


    public void registerAudioBecomingNoisyReceiver() {
        // This broadcast arrives when audio output is about to move to the speaker, for example
        // when headphones are unplugged. Live playback is released and on-demand playback is
        // paused.
        mAudioBR = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.w(TAG, "Audio became noisy");
                if (mPlayerType == LIVE)
                    releasePlayer();
                else
                    pauseOD();
            }
        };
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mContext.registerReceiver(mAudioBR, filter);
    }

    public void unregisterAudioBecomingNoisyReceiver() {
        // An IllegalArgumentException from a receiver that is not registered is ignored, so this
        // can be called more than once.
        try {
            if (mAudioBR != null)
                mContext.unregisterReceiver(mAudioBR);
        } catch (IllegalArgumentException illegalArgumentException) {

        }
    }

}
