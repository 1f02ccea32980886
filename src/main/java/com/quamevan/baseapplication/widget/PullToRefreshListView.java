/*
 * Tracks a drag that starts while the list is scrolled to its top and turns half the finger's
 * downward travel into a pull offset; on release the listener runs if that offset is larger than
 * the header's height. dispatchTouchEvent updates this state and then always hands the event on to
 * ListView, so scrolling and taps still work. setPull relabels the header, lays it out and
 * redraws, and dispatchDraw paints the shifted rows and the header.
 */
package com.quamevan.baseapplication.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.baseapplication.R;

/**
 * A ListView that asks its listener to refresh when it is pulled down from the top past the height
 * of its header and released. The header is drawn above the pulled rows and is not a list item,
 * so list positions and item ids stay those of the adapter.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private View header;
	private TextView headerText;
	private View headerImage;
	/**
	 * Y of an ACTION_DOWN made while at the top, or -1 when no pull is being tracked; moves are
	 * ignored while it is negative.
	 */
	private float startY = -1;
	private int pull = 0;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with no parent, so the header never becomes a child or list item and is
		// measured, laid out and drawn by hand.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = header.findViewById(R.id.pull_to_refresh_image);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0) {
				// A 300 px drag gives a pull of 150; an upward drag gives a negative value that
				// setPull clamps to 0.
				setPull((int) (ev.getY() - startY) / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Read before setPull(0) clears the offset.
			boolean refresh = pull > header.getHeight();
			startY = -1;
			setPull(0);
			if (refresh && onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			setPull(0);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setPull(int pull) {
		this.pull = Math.max(0, pull);
		boolean release = this.pull > header.getHeight();
		headerText.setText(release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		headerImage.setRotation(release ? 180 : 0);
		layoutHeader(getWidth());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutHeader(w);
	}

	private void layoutHeader(int width) {
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, width, header.getMeasuredHeight());
	}

	/**
	 * While pulled, the rows are drawn lower by the pull and the header fills the gap above them.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (pull > 0) {
			canvas.save();
			canvas.translate(0, pull);
			super.dispatchDraw(canvas);
			// With a pull of 150 and a header 80 high, the rows start at 150 and the header spans
			// 70 to 150, just above them.
			canvas.translate(0, -header.getHeight());
			header.draw(canvas);
			canvas.restore();
		} else {
			super.dispatchDraw(canvas);
		}
	}
}
