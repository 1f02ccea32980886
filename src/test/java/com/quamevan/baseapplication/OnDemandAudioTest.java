/*
 * Plays on-demand media through the CBN activity and through the player managers directly. startOn
 * captures every MediaPlayer the app builds and opens a tab. Tests tap list rows with Ui.tap and
 * read the PlayerApp screen and the posted notification, which notification reduces to "title
 * [pause]" or "title [play]". Other tests cover a SoundCloud list cut off mid-download and the
 * rule that only a completion at 99% or later counts as the end. They also cover reconnection
 * after an error, the prepare-then-start order of both player managers, and the time format of
 * milliToString.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import br.com.privarel.mediacomponent.MediaPlayerManager;
import br.com.privarel.mediacomponent.MediaPlayerManagerLive;
import br.com.privarel.mediacomponent.util.MPStates;

import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.model.SoundCloud;
import com.quamevan.baseapplication.util.ScreenManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ProtocolException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Áudios and SoundCloud, played on demand in the player bar.
 */
@RunWith(RobolectricTestRunner.class)
public class OnDemandAudioTest {

	/** The latest MediaPlayer the app made: after a tap, the on-demand one. */
	private MediaPlayer player;

	private CBN startOn(String tab) {
		// The listener is registered before the app starts, so players built at start-up are
		// caught as well. The field ends up naming the newest player.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {

			@Override
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				player = mediaPlayer;
			}
		});
		CBN activity = Host.startApp().get();
		Host.showTab(activity, tab);
		return activity;
	}

	private static int icon(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The player notification as drawn: its text and what its button shows. */
	private static String notification() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// apply with no parent inflates the notification's RemoteViews as a standalone view that
		// can be searched.
		View view = shadowOf(nm).getNotification(2014).contentView.apply(app, null);
		// Any icon other than icon_pause reads as play, so the string tells only whether the
		// button would pause.
		return Ui.text(view, R.id.title) + (icon(view, R.id.mediaButton) == R.drawable.icon_pause ? " [pause]" : " [play]");
	}

	@Test
	public void audioTapPlaysItOnTheOnDemandScreen() {
		CBN activity = startOn("ÁUDIOS");
		ListView list = (ListView) activity.findViewById(R.id.lst_audios);
		Ui.tap(list, 1);

		PlayerApp playerApp = PlayerApp.getInstance();
		assertEquals(1, list.getCheckedItemPosition());
		// A scroll equal to the pager's width means it has moved to its second page, the on-demand
		// screen.
		assertEquals(playerApp.getPager().getWidth(), playerApp.getPager().getScrollX());
		assertEquals("Comentário de economia", Ui.text(playerApp, R.id.txt_audios_ouvindo));
		assertEquals("05:00", Ui.text(playerApp, R.id.txt_tempo_total));
		// The seek bar's maximum is the media's duration in milliseconds, which is shown as 05:00
		// above.
		assertEquals(Host.MEDIA_DURATION, ((SeekBar) playerApp.findViewById(R.id.seekBar)).getMax());
		assertEquals(DataSource.toDataSource("http://localhost:8080/media/audio/502.mp3"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals("Comentário de economia [pause]", notification());

		playerApp.findViewById(R.id.btn_playpause_audio).performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, icon(playerApp, R.id.btn_playpause_audio));
		assertEquals("Comentário de economia [play]", notification());

		playerApp.findViewById(R.id.btn_back_live).performClick();
		Host.settle(1000);
		// Going back to live scrolls the pager to its first page.
		assertEquals(0, playerApp.getPager().getScrollX());

		// Offline a tap plays nothing.
		Host.setOnline(false);
		Ui.tap(list, 2);
		// The title still names the previous audio, so the offline tap changed nothing.
		assertEquals("Comentário de economia", Ui.text(playerApp, R.id.txt_audios_ouvindo));
		assertFalse(player.isPlaying());

		// Pulled down from the top and let go, the list loads again.
		Host.setOnline(true);
		ListAdapter shown = list.getAdapter();
		long t = SystemClock.uptimeMillis();
		// The touch starts 10 px from the top and drags 390 px down before release, which the list
		// takes as a pull to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		Host.settle(1000);
		// A reload installs a new adapter, so comparing identity shows that the list was rebuilt.
		// It then holds four items.
		assertNotSame(shown, list.getAdapter());
		assertEquals(4, list.getCount());
	}

	@Test
	public void soundCloudTrackPlaysOnDemandUnlessNotStreamable() {
		CBN activity = startOn("SOUNDCLOUD");
		ListView list = (ListView) activity.findViewById(R.id.lst_audios_soundcloud);
		// The feed's last track lacks stream_url; it is listed with the others.
		assertEquals(5, list.getCount());
		assertEquals("Debate (somente no site)", ((SoundCloud) list.getItemAtPosition(3)).title);

		Ui.tap(list, 3);
		// A track without a stream URL gives the loading-error toast and starts no audio.
		assertEquals(activity.getString(R.string.msg_error_loading_audios), ShadowToast.getTextOfLatestToast());
		assertFalse(PlayerApp.getInstance().isPlayingAudio());

		Ui.tap(list, 1);
		PlayerApp playerApp = PlayerApp.getInstance();
		assertEquals(playerApp.getPager().getWidth(), playerApp.getPager().getScrollX());
		assertEquals("Entrevista especial: o verão no litoral", Ui.text(playerApp, R.id.txt_audios_ouvindo));
		assertEquals(DataSource.toDataSource("http://localhost:8080/soundcloud/stream/9002.mp3?client_id="),
				shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals("Entrevista especial: o verão no litoral [pause]", notification());

		playerApp.findViewById(R.id.btn_playpause_audio).performClick();
		assertFalse(player.isPlaying());
		assertEquals("Entrevista especial: o verão no litoral [play]", notification());
	}

	@Test
	public void soundCloudListCutOffMidwayClosesTheLoadingDialog() throws Exception {
		startOn("SOUNDCLOUD");
		SoundCloudFragment fragment = (SoundCloudFragment) ScreenManager.getLastFragment();
		// The connection drops after the first bytes of the list.
		final Source cut = new ForwardingSource(new Buffer().writeUtf8("[{\"id\": 9001,")) {

			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				// Once the partial JSON is used up, the wrapped buffer reports end of stream. That
				// is turned into the ProtocolException a broken connection gives.
				long read = super.read(sink, byteCount);
				if (read == -1) {
					throw new ProtocolException("unexpected end of stream");
				}
				return read;
			}
		};
		// The fragment's private client is swapped, by reflection, for one whose interceptor
		// answers every request without the network.
		Field client = SoundCloudFragment.class.getDeclaredField("client");
		client.setAccessible(true);
		client.set(fragment, new OkHttpClient.Builder().addInterceptor(new Interceptor() {

			@Override
			public Response intercept(Chain chain) {
				return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
						.message("OK").body(ResponseBody.create(null, 1000, Okio.buffer(cut))).build();
			}
		}).build());
		fragment.onRefresh();
		Host.settle(1000);
		// The loading dialog opened by the refresh must be closed even though the download failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void onlyAnEndAtNinetyNinePercentRestartsTheAudio() {
		CBN activity = startOn("ÁUDIOS");
		Ui.tap((ListView) activity.findViewById(R.id.lst_audios), 0);
		View button = activity.findViewById(R.id.btn_playpause_audio);

		// Ended at 98% (the stream broke off): paused, and the button resumes where it stopped.
		shadowOf(player).setCurrentPosition(294000);
		shadowOf(player).invokeCompletionListener();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, icon(button, R.id.btn_playpause_audio));
		button.performClick();
		assertTrue(player.isPlaying());
		// Resuming continues from where playback broke off instead of restarting.
		assertTrue(player.getCurrentPosition() >= 294000);

		// Ended at 99%: the audio is over, and the button starts it again from the beginning.
		shadowOf(player).setCurrentPosition(297000);
		shadowOf(player).invokeCompletionListener();
		assertFalse(PlayerApp.getInstance().isPlayingAudio());
		assertEquals(R.drawable.play, icon(button, R.id.btn_playpause_audio));
		assertEquals("Entrevista: campanha de vacinação [play]", notification());
		button.performClick();
		assertTrue(PlayerApp.getInstance().isPlayingAudio());
		assertTrue(player.getCurrentPosition() < 1000);
		assertEquals(R.drawable.pause, icon(button, R.id.btn_playpause_audio));
	}

	@Test
	public void aBrokenAudioReconnectsWithItsListeners() {
		CBN activity = startOn("ÁUDIOS");
		Ui.tap((ListView) activity.findViewById(R.id.lst_audios), 0);
		MediaPlayer broken = player;
		shadowOf(broken).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// The wait covers the reconnect, after which a new player replaces the broken one.
		Host.settle(10500);
		assertNotSame(broken, player);
		assertTrue(player.isPlaying());

		// Ending the new player at 99% updates the notification. This shows the completion
		// listener was attached to the replacement too.
		shadowOf(player).setCurrentPosition(297000);
		shadowOf(player).invokeCompletionListener();
		assertEquals("Entrevista: campanha de vacinação [play]", notification());
	}

	@Test
	public void aPlayerPreparesBeforeItStartsAndOnceReleasedNeitherPausesNorResumes() {
		Host.prepare();
		Application app = RuntimeEnvironment.getApplication();
		MediaPlayerManager onDemand = new MediaPlayerManager(MediaPlayerManager.ON_DEMAND);
		// There is no state until initiatePlayer has run.
		assertEquals(null, onDemand.getState());
		onDemand.initiatePlayer(app, "http://localhost:8080/media/audio/502.mp3");
		// startPlayback returns true as soon as preparation begins. The player starts only once
		// the prepared callback runs on the main looper.
		assertTrue(onDemand.startPlayback());
		assertEquals(MPStates.PREPARING, onDemand.getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MPStates.STARTED, onDemand.getState());
		onDemand.stopPlayer();
		// A released player refuses both pause and resume with false.
		assertFalse(onDemand.pauseOD());
		assertFalse(onDemand.resume());

		// The live manager keeps the same prepare-then-start order and the same refusals after
		// release.
		MediaPlayerManagerLive live = new MediaPlayerManagerLive(MediaPlayerManagerLive.LIVE);
		live.initiatePlayer(app, "http://localhost:8080/stream/florianopolis.m3u8");
		assertTrue(live.startPlayback());
		assertEquals(MPStates.PREPARING, live.getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MPStates.STARTED, live.getState());
		live.stopPlayer();
		assertFalse(live.pauseOD());
		assertFalse(live.resume());
	}

	@Test
	public void milliToStringShowsHoursOnlyWhenThereAreAny() {
		MediaPlayerManager manager = new MediaPlayerManager(MediaPlayerManager.ON_DEMAND);
		assertEquals("00:00", manager.milliToString(0));
		// Leftover milliseconds are dropped: 65999 ms is 65 s, so it shows as 01:05.
		assertEquals("01:05", manager.milliToString(65999));
		assertEquals("59:59", manager.milliToString(3599000));
		// 3723000 ms is 1 h 2 min 3 s. Hours appear only when there are any, so 3599000 stays as
		// 59:59.
		assertEquals("01:02:03", manager.milliToString(3723000));
	}
}
