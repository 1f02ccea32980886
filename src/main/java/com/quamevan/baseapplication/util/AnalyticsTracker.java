/*
 * Forwards activity starts and stops, screen views and events to the Google Analytics objects that
 * DefaultApplication holds in static fields. Those fields must be set before any method here is
 * called.
 */
package com.quamevan.baseapplication.util;

import android.app.Activity;
import android.util.Log;

import com.quamevan.baseapplication.DefaultApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
			
	public static void start(Activity activity) {
		DefaultApplication.analytics.reportActivityStart(activity);
	}
	
	public static void stop(Activity activity) {
        DefaultApplication.analytics.reportActivityStop(activity);
	}
	
	public static void  sendView(String view) {
		Tracker t = DefaultApplication.tracker;
		t.setScreenName(view);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// Sends the queued hits at once. sendEvent does not make this call.
		DefaultApplication.analytics.dispatchLocalHits();
	}
	
	public static void sendEvent(String category, String action, String label, Long value) {
		Tracker t = DefaultApplication.tracker;
		HitBuilders.EventBuilder p = new HitBuilders.EventBuilder();
		p.setCategory(category);
		p.setAction(action);
		if(label != null) {
			// The label carries the action as a prefix: action "play" with label "live" gives
			// "play - live".
			p.setLabel(action + " - " + label);
		}
		if(value != null) {
			p.setValue(value);
		}
		// build() runs twice, once for the log line and once for the hit that is sent.
		Log.i("PlayerApp",p.build().toString());
		t.send(p.build());
	}
}
