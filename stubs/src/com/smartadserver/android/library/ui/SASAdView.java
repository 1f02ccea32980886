// Stand-in for the SmartAdServer SDK: the base of the ad views, with the members this app calls.
// There is no ad server behind it: no ad is ever shown. It is not the real library.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends View {

	public interface AdResponseHandler {

		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public SASAdView(Context context) {
		super(context);
	}

	public SASAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void enableLogging() {
	}

	public static void setBaseUrl(String baseUrl) {
	}

	/**
	 * Nothing loads, so the loader view is never shown.
	 */
	public void setLoaderView(View loaderView) {
	}

	public void onDestroy() {
	}
}
