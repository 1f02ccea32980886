// Stand-in for the SmartAdServer SDK: the loading indicator of the ad views, a plain View; it is
// not the real library.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.view.View;

public class SASRotatingImageLoader extends View {

	public SASRotatingImageLoader(Context context) {
		super(context);
	}
}
