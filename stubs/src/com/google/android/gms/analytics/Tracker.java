// Stand-in for the Google Analytics SDK: a tracker that logs each hit and keeps it in a list
// (getHits) instead of sending it; it is not the real library.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private String screenName;
	private List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/**
	 * Every hit sent after this carries the screen name under "screen".
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null) {
			// The real Tracker sends the screen name under &cd, not screen.
			hit.put("screen", screenName);
		}
		hits.add(hit);
		Log.i("Tracker", "Hit: " + hit);
	}

	/**
	 * The hits sent so far, oldest first.
	 */
	public List<Map<String, String>> getHits() {
		return hits;
	}
}
