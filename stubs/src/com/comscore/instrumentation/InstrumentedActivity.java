// Stand-in for the comScore SDK: an Activity that reports foreground and background to comScore
// from onResume and onPause; it is not the real library.
package com.comscore.instrumentation;

import android.app.Activity;

import com.comscore.analytics.comScore;

public class InstrumentedActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}
}
