/*
 * Supplies TabHost with placeholder content views that always measure zero.
 */
package com.quamevan.baseapplication.util;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view that measures 0 x 0, even though TabHost adds it with
 * MATCH_PARENT. The screen itself is the fragment that ScreenManager puts into the same tab
 * content.
 */
public class TabFactory implements TabHost.TabContentFactory {

	private final Context context;

	public TabFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Ignores both specs, so whatever the parent asks for, the view takes no space and
				// does not cover the fragment beside it.
				setMeasuredDimension(0, 0);
			}
		};
	}
}
