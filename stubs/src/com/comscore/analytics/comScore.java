// Stand-in for the comScore SDK: only the static members this app calls, each doing nothing;
// it is not the real library and sends nothing.
package com.comscore.analytics;

import android.content.Context;

public class comScore {

	private static Core core = new Core();

	public static void setAppContext(Context context) {
	}

	public static void setCustomerC2(String customerC2) {
	}

	public static void setPublisherSecret(String publisherSecret) {
	}

	public static void setAppName(String appName) {
	}

	public static void enableAutoUpdate(int intervalSeconds, boolean foregroundOnly) {
	}

	public static void onUxActive() {
	}

	public static void onUxInactive() {
	}

	public static void onEnterForeground() {
	}

	public static void onExitForeground() {
	}

	public static Core getCore() {
		return core;
	}
}
