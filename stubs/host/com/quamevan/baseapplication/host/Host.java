package com.quamevan.baseapplication.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TabHost;

import br.com.privarel.mediacomponent.services.MediaComponentService;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.quamevan.cbn.CBN;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Executor;

/**
 * The host's part of a run: what Android does for the app and Robolectric leaves out. Used by the
 * start and by the tests, never by the app: the player service that bindService would create,
 * media for the MediaPlayer shadow, the running task list that TimeAlarm reads, the network state,
 * the SDK-sandbox activity check that the map screen needs off, and AsyncTasks run in place so a
 * run is repeatable.
 */
public final class Host {

	/** Length of every media item the MediaPlayer shadow plays, in ms. */
	public static final int MEDIA_DURATION = 300000;

	private Host() {
	}

	/**
	 * The app as Android starts it, with the feed server serving: the Application from the
	 * manifest, then the launcher activity, then its first loads.
	 */
	public static ActivityController<CBN> startApp() {
		serveFeeds();
		prepare();
		ActivityController<CBN> controller = Robolectric.buildActivity(CBN.class).setup();
		settle(2000);
		return controller;
	}

	/** Starts the feed server once for the whole run; later callers find it serving. */
	public static void serveFeeds() {
		try {
			FeedServer.start(FeedServer.DEFAULT_PORT);
		} catch (BindException e) {
			// Already started, by the start or an earlier test class.
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a tab as a tap on its indicator does, and lets the screen load. */
	public static void showTab(Activity activity, String tag) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		settle(2000);
	}

	/**
	 * Must run before the launcher activity is built: PlayerApp binds the service in its
	 * constructor.
	 */
	public static MediaComponentService prepare() {
		Application app = RuntimeEnvironment.getApplication();
		// AsyncTasks run on the calling thread before execute returns, unlike Android, where
		// AsyncTask hands them to a background executor.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {

			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {

			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				// Every data source gets the same length and no preparation delay, whatever the
				// file, where Android reads both from the media.
				return new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0);
			}
		});
		MediaComponentService service = Robolectric.buildService(MediaComponentService.class)
				.create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaComponentService.class),
				service.onBind(new Intent(app, MediaComponentService.class)));
		setInFront(true);
		allowLocalActivities();
		return service;
	}

	/**
	 * Android 15's check for SDK-sandbox activities asks the system context, which Robolectric's
	 * ActivityThread lacks, so an activity started by a LocalActivityManager (the map screen) fails
	 * there. Off, the launch goes as on a device without that feature.
	 */
	private static void allowLocalActivities() {
		try {
			Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
			field.setAccessible(true);
			FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
			flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			field.set(null, flags);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts this app's task, or another app's, at the top of the running task list. */
	public static void setInFront(boolean inFront) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The list holds just one task, and its top activity class is always named Top, whatever
		// is running, unlike Android, which lists the tasks that really run.
		task.topActivity = new ComponentName(inFront ? app.getPackageName() : "com.android.launcher", "Top");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Switches the network on or off as ConnectivityManager reports it. */
	public static void setOnline(boolean online) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online always reports a connected Wi-Fi network, whatever the device would use.
		NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * Lets the main thread run what is due over the given time, with pauses for the work of other
	 * threads (HTTP calls, image loads) to arrive.
	 */
	public static void settle(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
