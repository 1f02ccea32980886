/*
 * Drives the CBN activity through Robolectric to check the live radio. Each test calls start,
 * which hooks every MediaPlayer creation before Host builds the app, then taps the play button or
 * the notification's button and reads the result back. The bar and notification helpers render
 * both surfaces as "text [icon]" strings, so one assertion covers the label and the drawable
 * together. Analytics hits are read from DefaultApplication.tracker by category. clockAt shifts
 * the default time zone so the app's clock shows a chosen time of day.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Live radio from the player bar, the programme tracking, and the notification's button.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The latest MediaPlayer the app made. */
	private MediaPlayer player;

	/**
	 * Set by start; the helpers below read it, so every test calls start before using them.
	 */
	private CBN activity;

	private void start() {
		// The listener is registered before the app starts, so players built during start-up are
		// caught too. Each new player overwrites the field, so after a reconnect it names the
		// replacement.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {

			@Override
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				player = mediaPlayer;
			}
		});
		activity = Host.startApp().get();
	}

	private void tapPlay() {
		activity.findViewById(R.id.btn_play_pause).performClick();
	}

	/** A text and the name of a button's icon, as "text [icon]". */
	private String shown(View parent, int textId, int buttonId) {
		// The icon is identified by the resource it was inflated from. That resource is turned
		// into its entry name below, so the bar's drawables (play, stop) and the notification's
		// (icon_play, icon_stop) read differently.
		int icon = shadowOf(((ImageView) parent.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
		return ((TextView) parent.findViewById(textId)).getText() + " [" + app.getResources().getResourceEntryName(icon) + "]";
	}

	private String bar() {
		return shown(activity.getWindow().getDecorView(), R.id.lbl_noar, R.id.btn_play_pause);
	}

	/** The player's notification as the system draws it. */
	private View notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// RemoteViews are not views. apply inflates the notification posted under id 2014 into a
		// real view tree, so findViewById and performClick work on it.
		return shadowOf(nm).getNotification(2014).contentView.apply(app, new FrameLayout(app));
	}

	private String notificationShown() {
		return shown(notification(), R.id.title, R.id.mediaButton);
	}

	private void tapNotificationButton() {
		notification().findViewById(R.id.mediaButton).performClick();
		// The tap's effects are waited for here, so every caller can assert right after calling
		// this.
		Host.settle(500);
	}

	/** The service's wake lock, taken and released with its Wi-Fi lock. */
	private static boolean wakeLockHeld() {
		return ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	/** The actions of the analytics events of a category, oldest first. */
	private static List<String> events(String category) {
		List<String> actions = new ArrayList<String>();
		for (Map<String, String> hit : DefaultApplication.tracker.getHits()) {
			if (category.equals(hit.get("category"))) {
				actions.add(hit.get("action"));
			}
		}
		return actions;
	}

	/** Moves the local clock to the given time of day, as the app's Calendar reads it. */
	private static void clockAt(int hour, int minute, int second) {
		// This is the milliseconds since UTC midnight, and the offset below makes local time equal
		// the wanted time. Example: at 12:00:00 UTC, now is 43200000; 9:29:30 gives wanted
		// 34170000, so the zone's offset is -9030000 ms and local time reads 9:29:30. The
		// difference is always under a day in size, so the int cast keeps it.
		long now = System.currentTimeMillis() % 86400000L;
		long wanted = ((hour * 60L + minute) * 60L + second) * 1000L;
		// Only the zone changes, not the system time. The test that calls this restores the
		// previous zone in its finally block.
		TimeZone.setDefault(new SimpleTimeZone((int) (wanted - now), "test"));
	}

	@Test
	public void playThenStopFromThePlayerBar() {
		start();
		// Offline, the tap is refused with a toast and no notification is posted.
		Host.setOnline(false);
		tapPlay();
		assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		Host.setOnline(true);
		tapPlay();
		// Until the player is prepared, the progress spinner stands in for the play button.
		View progress = activity.findViewById(R.id.liveProgress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_play_pause).getVisibility());
		Host.settle(500);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("Ouvindo a CBN [stop]", bar());
		assertEquals(DataSource.toDataSource("http://localhost:8080/stream/florianopolis.m3u8"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals("Ouvindo a CBN [icon_stop]", notificationShown());

		tapPlay();
		assertEquals("Ouvir a CBN [play]", bar());
		// Stopping releases the player rather than pausing it, so its shadow is in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals("Ouvir a CBN [icon_play]", notificationShown());
		// Each play and each stop logs one Stream event named after the region, in that order.
		assertEquals(Arrays.asList("Início Florianópolis", "Fim Florianópolis"), events("Stream"));
	}

	@Test
	public void automaticPlayStartsTheStreamAtStart() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(ConfigManager.AUTOMATIC_PLAY_KEY, true).commit();
		start();
		assertEquals("Ouvindo a CBN [stop]", bar());
		assertTrue(player.isPlaying());
	}

	@Test
	public void theProgrammeOnAirIsTrackedUntilItEnds() {
		TimeZone zone = TimeZone.getDefault();
		try {
			start();
			// This is thirty seconds before the 9:30 boundary, so the programme on air when play
			// starts ends during the idle below.
			clockAt(9, 29, 30);
			tapPlay();
			// The schedule comes from the feed server on another thread.
			Host.settle(3000);
			clockAt(9, 30, 50);
			// Two minutes of main-looper time let the app notice the time is past 9:30 and log the
			// programme that ended, named with its start time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
			List<String> ended = events("Player ao Vivo");
			assertEquals(1, ended.size());
			assertEquals("Jornal da Manhã-06:00", ended.get(0));

			// Stopping also logs the programme on air at that moment, so the list grows to two.
			tapPlay();
			assertEquals(Arrays.asList("Jornal da Manhã-06:00", "Ponto de Vista-09:30"), events("Player ao Vivo"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void withoutAKeyNoScheduleIsAskedFor() {
		start();
		// The key is removed after start and before play. The stream still plays and logs its
		// events, while no programme is ever tracked.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(ConfigManager.URL_REGIONS_JAWS_KEY).commit();
		tapPlay();
		Host.settle(3000);
		tapPlay();
		assertEquals(Arrays.asList("Início Florianópolis", "Fim Florianópolis"), events("Stream"));
		assertEquals(new ArrayList<String>(), events("Player ao Vivo"));
	}

	@Test
	public void aDroppedStreamShowsTheDropAndReconnects() {
		start();
		tapPlay();
		Host.settle(500);
		MediaPlayer dropped = player;
		// An I/O error on the live player stands for the stream dropping.
		shadowOf(dropped).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals(app.getString(R.string.connection_has_dropped), Ui.text(activity.getWindow().getDecorView(), R.id.txt_noar));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.liveProgress).getVisibility());

		// After the wait, a new player has been built and started; the dropped one is not reused.
		Host.settle(10500);
		assertTrue(player != dropped && player.isPlaying());
		assertEquals("Ouvindo a CBN [stop]", bar());
	}

	@Test
	public void theNotificationButtonDoesWhatItShows() {
		start();
		tapPlay();
		Host.settle(500);
		// The wake lock follows the notification button: it is held while playing and let go on
		// pause.
		assertTrue(wakeLockHeld());
		tapNotificationButton();
		assertEquals("Ouvir a CBN [play]", bar());
		assertEquals("Ouvir a CBN [icon_play]", notificationShown());
		assertFalse(wakeLockHeld());
		tapNotificationButton();
		assertEquals("Ouvindo a CBN [stop]", bar());
		assertEquals("Ouvindo a CBN [icon_stop]", notificationShown());
		assertTrue(player.isPlaying());
		assertTrue(wakeLockHeld());

		Host.showTab(activity, "ÁUDIOS");
		ListView list = (ListView) activity.findViewById(R.id.lst_audios);
		// Starting an audio from the list takes over the notification, which then shows the
		// audio's title and a pause or play icon.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Host.settle(1500);
		MediaPlayer audio = player;
		String title = ((TextView) activity.findViewById(R.id.txt_audios_ouvindo)).getText().toString();
		tapNotificationButton();
		assertFalse(audio.isPlaying());
		assertEquals(title + " [icon_play]", notificationShown());
		// Held since the live stream and the audio were prepared, the lock goes with one pause.
		assertFalse(wakeLockHeld());
		tapNotificationButton();
		assertTrue(audio.isPlaying());
		assertEquals(title + " [icon_pause]", notificationShown());
		assertTrue(wakeLockHeld());

		// At its end the button restarts the audio from the beginning.
		shadowOf(audio).setCurrentPosition(297000);
		shadowOf(audio).invokeCompletionListener();
		assertEquals(title + " [icon_play]", notificationShown());
		tapNotificationButton();
		assertTrue(audio.isPlaying());
		assertTrue(audio.getCurrentPosition() < 1000);
		assertEquals(title + " [icon_pause]", notificationShown());
	}
}
