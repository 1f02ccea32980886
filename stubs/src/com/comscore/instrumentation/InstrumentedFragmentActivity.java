// Stand-in for the comScore SDK: a support FragmentActivity that reports foreground and
// background to comScore from onResume and onPause; it is not the real library.
package com.comscore.instrumentation;

import android.support.v4.app.FragmentActivity;

import com.comscore.analytics.comScore;

public class InstrumentedFragmentActivity extends FragmentActivity {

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
