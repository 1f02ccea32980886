/*
 * When the launching intent carries PLAY_LIVE, onCreate cancels the notification whose id is in
 * NM_ID and posts a one-second delayed task on a Handler that starts live playback through the
 * PlayerApp singleton unless it is already playing live.
 */
package com.quamevan.cbn;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.quamevan.baseapplication.HomeActivity;
import com.quamevan.baseapplication.widget.PlayerApp;

/**
 * The CBN station's launcher. It is also the activity that TimeAlarm's reminder notification
 * opens for radio 111: the extra PLAY_LIVE starts live playback and NM_ID is the notification it
 * came from, which is removed.
 */
public class CBN extends HomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// getBoolean gives false when the key is missing, so an ordinary launch skips all of this.
		if (extras != null && extras.getBoolean("PLAY_LIVE")) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(extras.getInt("NM_ID"));
			// Waits 1 s as PlayerApp's automatic play does, so the player service is bound.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!PlayerApp.getInstance().isPlayingLive()) {
						PlayerApp.getInstance().startLivePlayback();
					}
				}
			}, 1000);
		}
	}
}
