// Stand-in for the SmartAdServer SDK: the banner view used in layouts. There is no ad server
// behind it: loadAd shows nothing and reports a failure to the handler. It is not the real
// library.
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

	public SASBannerView(Context context) {
		super(context);
	}

	public SASBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
		if (handler != null) {
			handler.adLoadingFailed(new Exception("No ad server in this build"));
		}
	}
}
