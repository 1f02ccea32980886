/*
 * Pages between its children by scrolling itself. onMeasure gives every child the pager's own
 * width, onLayout places them one width apart, and setCurrentScreen scrolls to index × width,
 * either directly or through an ObjectAnimator on scrollX. The pager takes touches from its
 * children only once onInterceptTouchEvent sees a mostly horizontal move past the touch slop.
 * onTouchEvent then drags the scroll, and on release it snaps to a screen and tells the listener.
 */
package com.quamevan.baseapplication.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children side by side, each as wide as the pager, and shows one of them at a time.
 * A horizontal swipe moves to the next or previous screen.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private OnScreenSwitchListener onScreenSwitchListener;
	private ObjectAnimator animator;
	/**
	 * Index of the shown child. The scroll stays at currentScreen × width except while a drag or
	 * an animation is running.
	 */
	private int currentScreen = 0;
	/**
	 * Distance in pixels a finger must move before the move counts as a drag, scaled for screen
	 * density.
	 */
	private int touchSlop;
	private float downX;
	private float downY;
	/**
	 * Last x seen during a drag; each move scrolls by the difference from it, so the drag follows
	 * the finger step by step.
	 */
	private float lastX;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		this.onScreenSwitchListener = onScreenSwitchListener;
	}

	/**
	 * The index is kept within the children the pager holds, so a screen past the last one shows
	 * the last one.
	 */
	public void setCurrentScreen(int screen, boolean animate) {
		// Clamps the index, e.g. with 3 children 5 becomes 2 and -1 becomes 0. With no children
		// the upper bound is -1, and Math.max makes the index 0.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));

		if (animator != null) {
			// Stops a running snap so it cannot keep moving scrollX after the new target is set.
			animator.cancel();
		}
		// E.g. screen 2 in a 480 px pager scrolls to x = 960. Before the first layout the width is
		// 0, so onLayout sets the scroll again.
		int target = currentScreen * getWidth();
		if (animate) {
			// Animates from the current scroll, so a release mid-drag continues from where the
			// finger left it.
			animator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), target);
			animator.start();
		} else {
			scrollTo(target, 0);
		}

		if (onScreenSwitchListener != null) {
			// Called on every set, even when the screen is unchanged, as when a short drag snaps
			// back.
			onScreenSwitchListener.onScreenSwitched(currentScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Every child gets exactly the pager's width, while the height spec is passed through as
		// given.
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthMeasureSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The height is that of the tallest child, fitted to the parent's spec by resolveSize.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i × width to (i + 1) × width, e.g. 480 to 960 for the second of 480 px
			// screens.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// A screen chosen before the first layout, or a new width, needs the scroll set again.
		if (changed) {
			if (animator != null) {
				animator.cancel();
			}
			scrollTo(currentScreen * width, 0);
		}
	}

	/**
	 * Lets a child such as a SeekBar take a drag at once; the pager only takes drags it intercepts.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Takes the gesture only when the horizontal move exceeds both the slop and the
			// vertical move, so vertical scrolling in a child still works.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				// The drag starts from this point, so the slop distance does not show as a jump.
				lastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			lastX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			// The last screen's left edge, e.g. 3 screens of 480 px allow scrolls from 0 to 960.
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			// A finger moving left (smaller x) increases scrollX, which brings the next screen in.
			int x = getScrollX() + (int) (lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag of a quarter of the width is enough to move one screen.
			int delta = getScrollX() - currentScreen * getWidth();
			int screen = currentScreen;
			if (delta > getWidth() / 4) {
				screen++;
			} else if (delta < -getWidth() / 4) {
				screen--;
			}
			setCurrentScreen(screen, true);
			break;
		}
		// Consumes every event, so the pager keeps the gesture once it has it.
		return true;
	}
}
