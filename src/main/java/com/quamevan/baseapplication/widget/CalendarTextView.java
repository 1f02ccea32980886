/*
 * TextView subclass with only the code constructor, so it cannot be inflated from XML layouts.
 */
package com.quamevan.baseapplication.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * One day cell of the month grid, made in code by MonthAdapter.
 */
public class CalendarTextView extends TextView {

	public CalendarTextView(Context context) {
		super(context);
	}
}
