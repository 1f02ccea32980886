/*
 * Wraps a started and bound Android service that runs a live player and an on-demand player, so
 * callers control playback, listeners and notifications through one object. The constructor starts
 * the service if it is not already running and then binds to it. Only after the connection
 * callback has stored the service and set the bound flag do the public methods forward to it.
 * Before that, or after a disconnect or finishService, control calls do nothing and getters return
 * null, false or 0. The handler registers itself as the service's client, but its own player
 * callbacks have empty bodies.
 */
package br.com.privarel.mediacomponent;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import br.com.privarel.mediacomponent.interfaces.IMediaComponentService;
import br.com.privarel.mediacomponent.services.MediaComponentService;
import br.com.privarel.mediacomponent.util.MPStates;
import br.com.privarel.mediacomponent.util.OnStateChangeListener;

public class MediaComponentHandler implements IMediaComponentService{

	/**
	 * getClass() is resolved at runtime, so a subclass logs under its own fully qualified name.
	 */
	private final String TAG = this.getClass().getName();
	private MediaComponentService mService;
	private boolean serviceBound;
	private Context context = null;
	
	/**
	 * Binding is asynchronous, so calls made right after construction hit the unbound defaults
	 * until onServiceConnected runs; with a null context nothing is bound at all.
	 */
	public MediaComponentHandler(Context c){
		context = c;
		bindToService();
	}
	
	/**
	 * finishService passes this same instance to unbindService, so it must be the one used when
	 * binding.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		 
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	Log.d("MediaComponentHandler", "service connected");
            // The cast only works when the binder is the service's local binder, which means it
            // runs in the same process.
            MediaComponentService.MediaComponentBinder binder = (MediaComponentService.MediaComponentBinder) service;
            mService = binder.getService();
            mService.setClient(MediaComponentHandler.this);
            mService.setContext(context);
            // The flag is set last, so any forwarding method that sees it true already has a
            // non-null service with client and context set.
            serviceBound = true;
        }
 
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	// mService is left in place, but clearing the flag turns every forwarding call into a
        	// no-op or default return.
        	serviceBound = false;
        }
    };
	
	private boolean isServiceBound(){
		return this.serviceBound;
	}

	public boolean isPlaying(){
		return isServiceBound() ? mService.isPlaying() : false;
	}
	
	public String getCurrentNotificationAction(){
		return isServiceBound() ? mService.getCurrentNotificationAction() : null;
	}
	
	public String getCurrentNotificationMessage(){
		return isServiceBound() ? mService.getCurrentNotificationMessage() : null;
	}
	
	public void prepareLiveStreaming(String urlStreaming) {
		if(isServiceBound())
			mService.prepareLiveStreaming(urlStreaming);

	}

	public void startLiveStreaming(){
		if(isServiceBound())
			mService.startLiveStreaming();
	}
	
	public void stopLiveStreaming() {
		if(isServiceBound())
			mService.stopLiveStreaming();
	}

	/**
	 * Returns null while unbound, so callers must check before using the state.
	 */
	public MPStates getLiveState() {
		return isServiceBound() ? mService.getLiveState() : null;
	}

	public void prepareOnDemandStreaming(String urlStreaming) {
		if(isServiceBound())
			mService.prepareOnDemandStreaming(urlStreaming);
	}

	public void startOnDemandStreaming() {
		if(isServiceBound())
			mService.startOnDemandStreaming();
	}

	public void stopOnDemandStreaming() {
		if(isServiceBound())
			mService.stopOnDemandStreaming();
	}

	public void pauseOnDemandStreaming() {
		if(isServiceBound())
			mService.pauseOnDemandStreaming();
	}

	public void resumeOnDemandStreaming() {
		if(isServiceBound())
			mService.resumeOnDemandStreaming();
	}

	/**
	 * Returns 0 while unbound, which cannot be told apart from a real zero duration.
	 */
	public int getOnDemandDuration() {
		return isServiceBound() ? mService.getOnDemandDuration() : 0;
	}

	public int getOnDemandCurrentPos() {
		return isServiceBound() ? mService.getOnDemandCurrentPos() : 0;
	}

	public void onDemandSeekTo(int milli) {
		if(isServiceBound())
			mService.onDemandSeekTo(milli);
	}

	public MPStates getOnDemandState() {
		return isServiceBound() ? mService.getOnDemandState() : null;
	}
	
	/**
	 * An id set before the connection arrives is dropped, not queued.
	 */
	public void setAudioApplication(int id) {
		if(isServiceBound())
			mService.setAudioApplication(id);
	}
	
	public int getAudioApplication() {
		return isServiceBound() ? mService.getAudioApplication() : 0;
	}
	
	/**
	 * Both players are stopped before unbinding. The binding made by the constructor is released
	 * even before it connected, and stopService runs even when not bound, so a service started
	 * earlier still gets stopped.
	 */
	public void finishService(){
		if(isServiceBound()){
			mService.stopLiveStreaming();
			mService.stopOnDemandStreaming();
			serviceBound = false;
			Log.w(TAG, "Service is now finished");
		}
		context.unbindService(mConnection);
		Intent intent = new Intent(context, MediaComponentService.class);
		context.stopService(intent);
	}
	
	private void bindToService(){
		if (context != null){
			Intent intent = new Intent(context, MediaComponentService.class);
				// A service that is already running is only bound. Otherwise it is started first,
				// so it stays alive after unbinding until stopService is called in finishService.
				if (isMediaPlayerServiceRunning()){
					Log.i(TAG, "Binding to EXISTENT MediaComponentHandler");
					context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				} else {					
					Log.i(TAG, "Binding to a NEW MediaComponentHandler");
					context.startService(intent);
					context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				}
		}
	}
	
	private boolean isMediaPlayerServiceRunning() {
	    ActivityManager manager = null;
	    boolean serviceRunning = false;
	    if (context != null) {
	      manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		  // Integer.MAX_VALUE asks for every running service the system will report.
		  for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        // The class name is matched as a literal string, so renaming or moving the service
		        // class would need this string updated.
		        if ("br.com.privarel.mediacomponent.services.MediaComponentService".equals(service.service.getClassName())){
		        	serviceRunning = true;
		        	break;
		        }
		    }
	    }
		  return serviceRunning;
	}

	public void showNotification(String title, String message){
		// The notification always uses this library's app_icon drawable.
		if(isServiceBound())
			mService.showNotification(R.drawable.app_icon, title, message);
	}

	/**
	 * The client callbacks below react to no player event; callers receive events through the
	 * listener setters further down.
	 */
	@Override
	public void livePlayerStarted() {
		
	}

	@Override
	public void onDemandPlayerStarted() {

		
	}

	@Override
	public void livePlayerStopped() {

		
	}

	@Override
	public void onDemandPlayerStopped() {

		
	}

	@Override
	public void livePlayerInitializing() {

		
	}

	@Override
	public void onDemandPlayerInitializing() {

	}

	@Override
	public void livePlayerStateChanged(MPStates state) {

		
	}

	@Override
	public void onDemandPlayerStateChanged(MPStates state) {

	}

	public MediaPlayerManagerLive getLiveMediaPlayer() {
		return isServiceBound() ? mService.getLiveMediaplayer() : null;
	}
	
	public MediaPlayerManager getAudioMediaPlayer(){
		return isServiceBound() ? mService.getAudioMediaplayer() : null;
	}
	
	/**
	 * As with all setters here, a listener passed before the service is bound is silently lost, so
	 * set listeners after connection.
	 */
	public void setOnStateChangeListenerLive(OnStateChangeListener listener){
		if(isServiceBound())
			mService.setOnStateChangeListenerLive(listener);
	}
	
	public void setOnStateChangeListenerOD(OnStateChangeListener listener){
		if(isServiceBound())
			mService.setOnStateChangeListenerOD(listener);
	}
	
	public void setOnBufferingUpdateListenerOD(MediaPlayer.OnBufferingUpdateListener listener){
		if(isServiceBound())
			mService.setOnBufferingUpdateListenerOD(listener);
	}
	
	public void setOnInfoListenerOD(MediaPlayer.OnInfoListener listener){
		if(isServiceBound())
			mService.setOnInfoListenerOD(listener);
	}

	/**
	 * Forwards only while bound, so a receiver cannot be unregistered through this handler after
	 * finishService.
	 */
	public void unregisterNotificationClickReceiver() {
		if(isServiceBound())
			mService.unregisterNotificationClickReceiver();
		
	}
	
	public void setOnSeekCompleteListenerOD(MediaPlayer.OnSeekCompleteListener listener){
		if(isServiceBound())
			mService.setOnSeekCompleteListenerOD(listener);
	}

	public void setOnCompletionListenerOD(MediaPlayer.OnCompletionListener listener){
		if(isServiceBound())
			mService.setOnCompletionListenerOD(listener);
	}
	
}
