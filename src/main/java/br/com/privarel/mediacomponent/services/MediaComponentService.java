/*
 * Android service that owns two player managers, one for a live stream and one for on-demand
 * audio, and exposes them to a bound client through MediaComponentBinder. The client is expected
 * to call setContext, setClient and setAudioApplication before preparing playback, since the
 * prepare methods skip work without a context, dereference the client, and notifications stay off
 * while the application id is 0. Prepare, start, pause and stop calls drive the managers, take or
 * release a shared Wi-Fi and partial wake lock, and redraw a foreground notification. That
 * notification's button broadcasts back to a receiver in this service, which performs the shown
 * action and swaps the button.
 */
package br.com.privarel.mediacomponent.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import br.com.privarel.mediacomponent.MediaPlayerManager;
import br.com.privarel.mediacomponent.MediaPlayerManagerLive;
import br.com.privarel.mediacomponent.R;
import br.com.privarel.mediacomponent.interfaces.IMediaComponentService;
import br.com.privarel.mediacomponent.util.MPStates;
import br.com.privarel.mediacomponent.util.OnStateChangeListener;

public class MediaComponentService extends Service {
    public static final String ACTION_PAUSE_OD = "PAUSE_OD";
    public static final String ACTION_PLAY_OD = "PLAY_OD";
    public static final String ACTION_RESTART_OD = "RESTART_OD";
    public static final String ACTION_PLAY_LIVE = "PLAY_LIVE";
    public static final String ACTION_PAUSE_LIVE = "PAUSE_LIVE";
    public static final String ACTION = "ACTION";
    public static final String UPDATE_TEXT = "UPDATE_TEXT";
    public static final String KEEP = "KEEP";
    /**
     * Created in onStartCommand or lazily by the prepare methods and the click receiver, so both
     * stay null while the service is only bound.
     */
    private MediaPlayerManagerLive livePlayer;
    private MediaPlayerManager audioPlayer;
    private Notification MPnotification;
    private IMediaComponentService mClient;
    private BroadcastReceiver mNotificationClick;
    /**
     * Last action and message passed to showNotification, reused when a later call passes
     * UPDATE_TEXT or KEEP; both start as empty strings.
     */
    private String currentAction;
    private String currentMessage;
    /**
     * Zero disables showNotification entirely; a caller sets a non-zero value through
     * setAudioApplication to turn notifications on.
     */
    private int mApplication;
    private final String TAG;
    private final Binder mediaComponentBinder;
    private Context mContext;
    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;

    /**
     * Local binder: a client in the same process casts the IBinder from onBind to this type and
     * calls getService to reach the service instance directly.
     */
    public class MediaComponentBinder extends Binder {
        public MediaComponentBinder() {
        }

        public MediaComponentService getService() {
            return MediaComponentService.this;
        }
    }

    public MediaComponentService() {
        this.livePlayer = null;
        this.audioPlayer = null;
        this.currentAction = "";
        this.currentMessage = "";
        this.mApplication = 0;
        this.TAG = getClass().getName();
        this.mediaComponentBinder = new MediaComponentBinder();
        this.mContext = null;
    }

    public IBinder onBind(Intent intent) {
        Log.w(this.TAG, "onBind()");
        return this.mediaComponentBinder;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. Each
     * start only fills in missing managers and keeps existing ones.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(this.TAG, "onStartCommand");
        initiatePlayerManager();
        return START_STICKY;
    }

    /**
     * Only logs; the player managers are built in onStartCommand, not here.
     */
    public void onCreate() {
        Log.w(this.TAG, "onCreate()");
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * that case is swallowed here. The locks go with the service.
     */
    public void onDestroy() {
        Log.w(this.TAG, "onDestroy()");
        releaseWifiPowerLock();
        if (this.livePlayer != null) {
            this.livePlayer.unregisterAudioBecomingNoisyReceiver();
        }
        if (this.audioPlayer != null) {
            this.audioPlayer.unregisterAudioBecomingNoisyReceiver();
        }
        try {
            if (this.mNotificationClick != null) {
                unregisterNotificationClickReceiver();
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Fills only null slots, so repeated calls keep the existing managers and their listeners; the
     * constructor arguments are passed as given.
     */
    private void initiatePlayerManager() {
        Log.w(this.TAG, "Media Player Manager initiated");
        if (this.livePlayer == null) {
            this.livePlayer = new MediaPlayerManagerLive(0);
        }
        if (this.audioPlayer == null) {
            this.audioPlayer = new MediaPlayerManager(1);
        }
    }

    /**
     * Ignored below Honeycomb or while mApplication is 0. For example, after a call with
     * ACTION_PAUSE_LIVE and "X", a call with UPDATE_TEXT and "Y" keeps ACTION_PAUSE_LIVE and shows
     * "Y", while ACTION_PLAY_LIVE with KEEP swaps the button and keeps "Y". Uses mContext, so
     * setContext must have been called first.
     */
    public void showNotification(int icon, String action, String message) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || this.mApplication == 0) {
            return;
        }
        if (action.equals(UPDATE_TEXT)) {
            action = this.currentAction;
        } else {
            this.currentAction = action;
        }
        if (message.equals(KEEP)) {
            message = this.currentMessage;
        } else {
            this.currentMessage = message;
        }
        if (action != null) {
            RemoteViews remoteViews = new RemoteViews(this.mContext.getPackageName(), R.layout.media_player_notification);
            remoteViews.setTextViewText(R.id.title, message);
            // The button icon shows the action a tap will perform: stop for live pause, pause for
            // on-demand pause, play for all play and restart actions.
            if (action.equals(ACTION_PAUSE_LIVE)) {
                remoteViews.setImageViewResource(R.id.mediaButton, R.drawable.icon_stop);
            }
            if (action.equals(ACTION_PAUSE_OD)) {
                remoteViews.setImageViewResource(R.id.mediaButton, R.drawable.icon_pause);
            }
            if (action.equals(ACTION_PLAY_LIVE)) {
                remoteViews.setImageViewResource(R.id.mediaButton, R.drawable.icon_play);
            }
            if (action.equals(ACTION_PLAY_OD)) {
                remoteViews.setImageViewResource(R.id.mediaButton, R.drawable.icon_play);
            }
            if (action.equals(ACTION_RESTART_OD)) {
                remoteViews.setImageViewResource(R.id.mediaButton, R.drawable.icon_play);
            }
            // This action string must match the one the receiver filters on and checks in
            // onReceive, or taps go unheard.
            Intent notIntent = new Intent(getApplicationContext().getPackageName() + "_MP_NOTIFICATION_PLAY");
            notIntent.putExtra(ACTION, action);
            // With FLAG_UPDATE_CURRENT and the fixed request code 0, the existing PendingIntent
            // receives the new ACTION extra instead of keeping the previous one.
            PendingIntent pIntentButton = PendingIntent.getBroadcast(this.mContext, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.mediaButton, pIntentButton);
            Intent toLaunch = getApplicationIntent();
            // Tapping the notification body opens the activity answering the package-name-based
            // action from getApplicationIntent.
            PendingIntent intentBack = PendingIntent.getActivity(this.mContext, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            this.MPnotification = new NotificationCompat.Builder(this.mContext).setSmallIcon(icon).setContentIntent(intentBack).setContent(remoteViews).setWhen(System.currentTimeMillis()).build();
            // The fixed id 2014 makes each call replace the same notification, and passing it to
            // startForeground ties that notification to the service running in the foreground.
            nm.notify(2014, this.MPnotification);
            startForeground(2014, this.MPnotification);
        }
    }

    public Intent getApplicationIntent() {
        return new Intent(this.mContext.getPackageName() + ".OPEN_MAIN_ACTIVITY");
    }

    public int getAudioApplication() {
        return this.mApplication;
    }

    /**
     * Any non-zero id enables notifications; zero turns them off again.
     */
    public void setAudioApplication(int id) {
        this.mApplication = id;
    }

    public String getCurrentNotificationAction() {
        return this.currentAction;
    }

    public String getCurrentNotificationMessage() {
        return this.currentMessage;
    }

    /**
     * Listener setters do nothing while the matching manager is null, so they must follow
     * onStartCommand or a prepare call to take effect.
     */
    public void setOnStateChangeListenerLive(OnStateChangeListener state) {
        if (this.livePlayer != null) {
            this.livePlayer.setOnStateChangeListener(state);
        }
    }

    public void setOnStateChangeListenerOD(OnStateChangeListener state) {
        if (this.audioPlayer != null) {
            this.audioPlayer.setOnStateChangeListener(state);
        }
    }

    public void setOnBufferingUpdateListenerOD(MediaPlayer.OnBufferingUpdateListener bufferUpdate) {
        if (this.audioPlayer != null) {
            this.audioPlayer.setOnBufferingUpdateListener(bufferUpdate);
        }
    }

    public void setOnInfoListenerOD(MediaPlayer.OnInfoListener info) {
        if (this.audioPlayer != null) {
            this.audioPlayer.setOnInfoListener(info);
        }
    }

    public void setOnSeekCompleteListenerOD(MediaPlayer.OnSeekCompleteListener seek) {
        if (this.audioPlayer != null) {
            this.audioPlayer.setOnSeekCompleteListener(seek);
        }
    }

    public void setOnCompletionListenerOD(MediaPlayer.OnCompletionListener complete) {
        if (this.audioPlayer != null) {
            this.audioPlayer.setOnCompletionListener(complete);
        }
    }

    /**
     * Locks are created once and acquired on every call. They count no references, so one release
     * frees them however often they were acquired.
     */
    private void setWifiPowerLock() {
        // Created lazily so a service that never plays requests neither system service.
        if (this.wakeLock == null) {
            PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            this.wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaComponentPoweLock");
            this.wakeLock.setReferenceCounted(false);
        }
        if (this.wifiLock == null) {
            WifiManager wManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            this.wifiLock = wManager.createWifiLock("wifiLiveLock");
            this.wifiLock.setReferenceCounted(false);
        }
        // Acquiring a lock that counts no references when it is already held leaves it held once,
        // so repeated prepare and resume calls do not stack.
        this.wakeLock.acquire();
        this.wifiLock.acquire();
    }

    /**
     * Releases each lock if it is held.
     */
    private void releaseWifiPowerLock() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
    }

    /**
     * Requires both managers to exist; true if either player reports playing.
     */
    public boolean isPlaying() {
        return this.livePlayer.isPlaying() || this.audioPlayer.isPlaying();
    }

    /**
     * Null means the live manager has not been created yet.
     */
    public MPStates getLiveState() {
        if (this.livePlayer != null) {
            return this.livePlayer.getState();
        }
        return null;
    }

    /**
     * Nothing happens without a context. A running on-demand player is paused first so only one
     * stream plays; the client must already be set because livePlayerInitializing is called on it
     * unconditionally.
     */
    public void prepareLiveStreaming(String urlStreaming) {
        if (this.mContext != null) {
            if (this.livePlayer == null) {
                initiatePlayerManager();
            }
            if (this.audioPlayer != null && this.audioPlayer.getMediaPlayer() != null && this.audioPlayer.getMediaPlayer().getState() == MPStates.STARTED) {
                this.audioPlayer.pauseOD();
            }
            setWifiPowerLock();
            this.mClient.livePlayerInitializing();
            this.livePlayer.initiatePlayer(this.mContext, urlStreaming);
            Log.d(this.TAG, "Live - prepareMediaPlayer() called");
        }
    }

    /**
     * The notification is shown with a fresh message even when the live manager is null, and
     * replaces the stored message.
     */
    public void startLiveStreaming() {
        if (this.livePlayer != null) {
            this.livePlayer.startPlayback();
            Log.d(this.TAG, "Live - startMediaPlayer() called");
        }
        showNotification(R.drawable.app_icon, ACTION_PAUSE_LIVE, "NO AR");
    }

    /**
     * The notification flips to play only when a live player existed, but the locks are released
     * in every case.
     */
    public void stopLiveStreaming() {
        if (this.livePlayer != null && this.livePlayer.getMediaPlayer() != null) {
            this.livePlayer.stopPlayer();
            showNotification(R.drawable.app_icon, ACTION_PLAY_LIVE, KEEP);
        }
        releaseWifiPowerLock();
    }

    /**
     * Null means the on-demand manager has not been created yet.
     */
    public MPStates getOnDemandState() {
        if (this.audioPlayer != null) {
            return this.audioPlayer.getState();
        }
        return null;
    }

    /**
     * Mirrors prepareLiveStreaming, except that a started live player is released rather than
     * paused, and the client gets onDemandPlayerInitializing.
     */
    public void prepareOnDemandStreaming(String urlStreaming) {
        if (this.mContext != null) {
            if (this.audioPlayer == null) {
                initiatePlayerManager();
            }
            if (this.livePlayer != null && this.livePlayer.getMediaPlayer() != null && this.livePlayer.getMediaPlayer().getState() == MPStates.STARTED) {
                this.livePlayer.releasePlayer();
            }
            setWifiPowerLock();
            this.mClient.onDemandPlayerInitializing();
            this.audioPlayer.initiatePlayer(this.mContext, urlStreaming);
            Log.d("MediaPlayerService", "OD - prepareMediaPlayer() called");
        }
    }

    /**
     * Keeps the stored message and switches the button to pause.
     */
    public void startOnDemandStreaming() {
        if (this.audioPlayer != null) {
            this.audioPlayer.startPlayback();
            Log.d(this.TAG, "OD - startMediaPlayer() called");
            showNotification(R.drawable.app_icon, ACTION_PAUSE_OD, KEEP);
        }
    }

    /**
     * Stops only a player in the STARTED state, yet always releases the locks.
     */
    public void stopOnDemandStreaming() {
        if (this.audioPlayer != null && this.audioPlayer.getMediaPlayer() != null && this.audioPlayer.getMediaPlayer().getState() == MPStates.STARTED) {
            this.audioPlayer.stopPlayer();
        }
        releaseWifiPowerLock();
    }

    /**
     * A pause releases the locks and a resume takes them again.
     */
    public void pauseOnDemandStreaming() {
        if (this.audioPlayer != null && this.audioPlayer.getMediaPlayer() != null && this.audioPlayer.getMediaPlayer().getState() == MPStates.STARTED) {
            this.audioPlayer.pauseOD();
            showNotification(R.drawable.app_icon, ACTION_PLAY_OD, KEEP);
            releaseWifiPowerLock();
        }
    }

    /**
     * Unlike pauseOnDemandStreaming this checks no state and does not redraw the notification.
     */
    public void resumeOnDemandStreaming() {
        if (this.audioPlayer != null && this.audioPlayer.getMediaPlayer() != null) {
            setWifiPowerLock();
            this.audioPlayer.resume();
        }
    }

    /**
     * Returns 0 with no manager; the manager's duration is narrowed with an int cast.
     */
    public int getOnDemandDuration() {
        if (this.audioPlayer != null) {
            return (int) this.audioPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Returns 0 with no manager, as getOnDemandDuration does.
     */
    public int getOnDemandCurrentPos() {
        if (this.audioPlayer != null) {
            return this.audioPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * The position is passed in milliseconds straight to the manager; with no manager the call is
     * ignored.
     */
    public void onDemandSeekTo(int milli) {
        if (this.audioPlayer != null) {
            this.audioPlayer.seekTo(milli);
        }
    }

    /**
     * Must be set before either prepare method is called, since both dereference it.
     */
    public void setClient(IMediaComponentService client) {
        this.mClient = client;
    }

    /**
     * The receiver registered with the previous context is unregistered before one is registered
     * with the new context.
     */
    public void setContext(Context context) {
        if (this.mNotificationClick != null) {
            unregisterNotificationClickReceiver();
        }
        this.mContext = context;
        registerNotificationClickReceiver();
    }

    /**
     * May return null before the managers are created.
     */
    public MediaPlayerManagerLive getLiveMediaplayer() {
        return this.livePlayer;
    }

    public MediaPlayerManager getAudioMediaplayer() {
        return this.audioPlayer;
    }

    /**
     * Hands the manager's current state listener back to the same manager; the receiver calls it
     * right after re-initiating the live player.
     */
    public void setListeners(MediaPlayerManagerLive mp) {
        mp.setOnStateChangeListener(mp.getOnStateChangeListener());
    }

    /**
     * Handles the notification button. The ACTION extra is the action that was displayed, and each
     * branch performs it and then flips the shown action; without that extra nothing is done. Only
     * senders that hold the permission named by the package plus ".permission.MP_NOTIFICATION"
     * reach the receiver, so the application must declare and use that permission.
     */
    public void registerNotificationClickReceiver() {
        this.mNotificationClick = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The filter already limits actions, but the action is checked again before any
                // work is done.
                if (intent.getAction().equals(MediaComponentService.this.getApplicationContext().getPackageName() + "_MP_NOTIFICATION_PLAY")) {
                    // Creates both managers if the live one is missing; the on-demand branches
                    // assume audioPlayer exists after this.
                    if (MediaComponentService.this.livePlayer == null) {
                        MediaComponentService.this.initiatePlayerManager();
                    }
                    // Comparing the constant to the extra means a missing extra matches no branch
                    // instead of throwing.
                    if (MediaComponentService.ACTION_PAUSE_LIVE.equals(intent.getStringExtra(MediaComponentService.ACTION))) {
                        MediaComponentService.this.livePlayer.stopPlayer();
                        MediaComponentService.this.releaseWifiPowerLock();
                        MediaComponentService.this.showNotification(R.drawable.app_icon, MediaComponentService.ACTION_PLAY_LIVE, MediaComponentService.KEEP);
                    } else if (MediaComponentService.ACTION_PLAY_LIVE.equals(intent.getStringExtra(MediaComponentService.ACTION))) {
                        // Live playback restarts from the previous data source and starts
                        // immediately, with the locks but without the client callback used by
                        // prepareLiveStreaming.
                        MediaComponentService.this.setWifiPowerLock();
                        MediaComponentService.this.livePlayer.initiatePlayer(MediaComponentService.this.mContext, MediaComponentService.this.livePlayer.getDataSource());
                        MediaComponentService.this.setListeners(MediaComponentService.this.livePlayer);
                        MediaComponentService.this.livePlayer.startPlayback();
                        MediaComponentService.this.showNotification(R.drawable.app_icon, MediaComponentService.ACTION_PAUSE_LIVE, MediaComponentService.KEEP);
                    } else if (MediaComponentService.ACTION_PAUSE_OD.equals(intent.getStringExtra(MediaComponentService.ACTION))) {
                        MediaComponentService.this.audioPlayer.pauseOD();
                        MediaComponentService.this.releaseWifiPowerLock();
                        MediaComponentService.this.showNotification(R.drawable.app_icon, MediaComponentService.ACTION_PLAY_OD, MediaComponentService.KEEP);
                    } else if (MediaComponentService.ACTION_PLAY_OD.equals(intent.getStringExtra(MediaComponentService.ACTION))) {
                        // Resumes only from PAUSED, so a tap in any other state leaves playback,
                        // locks and notification unchanged.
                        if (MediaComponentService.this.audioPlayer.getState() == MPStates.PAUSED) {
                            MediaComponentService.this.setWifiPowerLock();
                            MediaComponentService.this.audioPlayer.resume();
                            MediaComponentService.this.showNotification(R.drawable.app_icon, MediaComponentService.ACTION_PAUSE_OD, MediaComponentService.KEEP);
                        }
                    } else if (MediaComponentService.ACTION_RESTART_OD.equals(intent.getStringExtra(MediaComponentService.ACTION))) {
                        // Seeks to 1 ms and starts the underlying player directly, taking no locks
                        // and leaving the notification as it was.
                        MediaComponentService.this.audioPlayer.seekTo(1);
                        MediaComponentService.this.audioPlayer.getMediaPlayer().start();
                    }
                }
            }
        };
        // Registered on mContext rather than the service, so setContext's unregister step must use
        // that same context.
        IntentFilter filter = new IntentFilter(getApplicationContext().getPackageName() + "_MP_NOTIFICATION_PLAY");
        this.mContext.registerReceiver(this.mNotificationClick, filter, getApplicationContext().getPackageName() + ".permission.MP_NOTIFICATION", null);
    }

    /**
     * Does nothing without a context; unregistering a receiver that is not registered throws
     * IllegalArgumentException, which only onDestroy catches.
     */
    public void unregisterNotificationClickReceiver() {
        if (this.mContext != null) {
            this.mContext.unregisterReceiver(this.mNotificationClick);
        }
    }
}
