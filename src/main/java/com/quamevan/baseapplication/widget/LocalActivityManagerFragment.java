/*
 * Creates one LocalActivityManager in onCreate and forwards resume, pause, stop and destroy to it
 * after the fragment's own callback, so the activities it hosts move through their lifecycle with
 * the fragment. Subclasses reach it through getLocalActivityManager, which returns null until
 * onCreate has run.
 */
package com.quamevan.baseapplication.widget;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment owning a LocalActivityManager, so it can host activities in a TabHost. The manager
 * follows the fragment's lifecycle.
 */
public class LocalActivityManagerFragment extends Fragment {

	private LocalActivityManager localActivityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The true flag keeps at most one hosted activity resumed at a time.
		localActivityManager = new LocalActivityManager(getActivity(), true);
		localActivityManager.dispatchCreate(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		localActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localActivityManager.dispatchDestroy(getActivity().isFinishing());
	}

	protected LocalActivityManager getLocalActivityManager() {
		return localActivityManager;
	}
}
