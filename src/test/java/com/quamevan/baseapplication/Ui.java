/*
 * Acts on the screen as a user would and waits inside each helper for the screen to react, so a
 * test can assert right after a call. row lays the list out before reading it, so rows exist even
 * when the list was never drawn.
 */
package com.quamevan.baseapplication;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.baseapplication.host.Host;

/**
 * What the tests do to the screen as a user would: tap a list row, read a view's text.
 */
final class Ui {

	private Ui() {
	}

	/** Taps the row at the position as a finger does, then lets the screen react. */
	static void tap(ListView list, int position) {
		// performItemClick calls the list's item-click listener directly with the laid-out row,
		// skipping touch handling.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		Host.settle(1500);
	}

	/** Presses the row at the position with a finger past the long-press timeout, then lifts it. */
	static void longPress(ListView list, int position) {
		View row = row(list, position);
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// The down and up events share the down time and the row's centre, and the wait between
		// them exceeds the long-press timeout, so the list sees a long press and not a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.settle(ViewConfiguration.getLongPressTimeout() + 200);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Host.settle(500);
	}

	/** The row shown at the position, laid out on a tall screen so every row is there. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		// The child index is offset by the first visible position, because getChildAt counts only
		// the rows on screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
