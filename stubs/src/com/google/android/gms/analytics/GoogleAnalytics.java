// Stand-in for the Google Analytics SDK: the members this app calls; it is not the real library
// and sends nothing. Hits stay in the Tracker (see Tracker.getHits).
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	private static final String TAG = "GoogleAnalytics";

	/**
	 * Makes a new instance on each call, unlike the real getInstance, which always returns the
	 * same one.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	/**
	 * The configuration resource is not read.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
		Log.d(TAG, "Activity start: " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.d(TAG, "Activity stop: " + activity.getClass().getSimpleName());
	}

	public void dispatchLocalHits() {
	}
}
