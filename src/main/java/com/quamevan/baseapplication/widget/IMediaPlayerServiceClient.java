/*
 * Callbacks a client of a media player service receives about connection, player setup, loading
 * progress and errors.
 */
package com.quamevan.baseapplication.widget;

public interface IMediaPlayerServiceClient {

	public void onConnected();
	
	public void onDisconnected();
	
	public void onInitializePlayerStart(String url);
	
	public void onInitializePlayerSuccess();
	
	public void onError();
	
	public void onStartLoading();
	
	public void onFinishLoading();
}
