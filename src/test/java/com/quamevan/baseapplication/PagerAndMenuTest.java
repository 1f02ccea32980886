/*
 * Drives the started app through Robolectric to check two things: that the player bar's
 * HorizontalPager scrolls to the screen a list tap asks for and returns on a drag, and that a long
 * press on the first tweet opens a menu whose first item shares the tweet. Each step is followed
 * by Host.settle so posted work and scrolls finish before the asserts.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.widget.HorizontalPager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The player bar's pager as PlayerApp and the on-demand lists move it, and the icon menu that a
 * long press on a tweet opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerAndMenuTest {

	@Test
	public void pagerShowsTheScreenAskedFor() {
		CBN activity = Host.startApp().get();
		HorizontalPager pager = PlayerApp.getInstance().getPager();
		// The width is read once after start-up, and screen n is expected at n times this width.
		int width = pager.getWidth();

		// An audio: the on-demand screen (1) is added and shown.
		Host.showTab(activity, "ÁUDIOS");
		// The scroll is checked straight after the tap, with no settle, so the pager must move to
		// one width at once.
		Ui.tap((ListView) activity.findViewById(R.id.lst_audios), 0);
		assertEquals(width, pager.getScrollX());

		activity.findViewById(R.id.btn_back_live).performClick();
		// The scroll back to 0 is animated, so it needs the settle before the check.
		Host.settle(500);
		assertEquals(0, pager.getScrollX());

		// SoundCloud asks for screen 4: the pager holds two, so the on-demand one shows.
		Host.showTab(activity, "SOUNDCLOUD");
		Ui.tap((ListView) activity.findViewById(R.id.lst_audios_soundcloud), 0);
		assertEquals(width, pager.getScrollX());

		// A drag to the right goes back to the live screen and says so.
		final List<Integer> switched = new ArrayList<Integer>();
		// The listener is set only after the earlier moves, so it records nothing but the drag's
		// switch.
		pager.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {

			@Override
			public void onScreenSwitched(int screen) {
				switched.add(screen);
			}
		});
		float y = pager.getHeight() / 2f;
		// All events share one down time so the pager reads them as a single gesture, running from
		// 10% to 80% of the width through the vertical middle.
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.1f, y, 0));
		for (float x : new float[] {0.3f, 0.5f, 0.8f}) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, width * x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, width * 0.8f, y, 0));
		Host.settle(500);
		assertEquals(0, pager.getScrollX());
		// A single callback means the switch is reported once, not once per move event.
		assertEquals(1, switched.size());
		assertEquals(Integer.valueOf(0), switched.get(0));
	}

	@Test
	public void longPressOnTweetSharesIt() {
		CBN activity = Host.startApp().get();
		ListView tweets = (ListView) activity.findViewById(R.id.lst_twitters);
		// The listener is called directly with the first child at position 0 instead of a real
		// touch.
		tweets.getOnItemLongClickListener().onItemLongClick(tweets, tweets.getChildAt(0), 0, 0);
		Host.settle(500);

		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// The row is built from the adapter so its text can be read even before the list lays out
		// children.
		View share = items.getAdapter().getView(0, null, items);
		assertEquals("Compartilhar", ((TextView) share.findViewById(R.id.main_dialog_text)).getText().toString());
		items.performItemClick(share, 0, 0);
		Host.settle(500);

		assertFalse(menu.isShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Via app CBN, comunicadores: http://localhost:8080/noticias/transito.html Trânsito lento na "
				+ "ponte, sentido centro, por causa de obras na pista. Acompanhe:", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
