// Stand-in for the SmartAdServer SDK: the full-screen ad view. There is no ad server behind it:
// loadAd shows nothing. It is not the real library.
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

	public SASInterstitialView(Context context) {
		super(context);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target) {
	}
}
