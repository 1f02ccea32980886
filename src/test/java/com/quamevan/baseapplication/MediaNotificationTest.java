/*
 * Exercises MediaComponentService and MediaComponentHandler directly, without the app's screens.
 * The service is built through Robolectric and given itself as its context. Each showNotification
 * call is then checked by assertShown, which inflates the notification posted under id 2014, reads
 * its title and button icon, clicks the button and reads the broadcast it sent. The other tests
 * check that the button's broadcast has exactly one receiver, guarded by a signature permission,
 * and that the handler ignores calls made before its service binding completes.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.privarel.mediacomponent.MediaComponentHandler;
import br.com.privarel.mediacomponent.services.MediaComponentService;

import com.quamevan.baseapplication.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * The player's notification (media_player_notification): its text and its button follow the
 * action the service is given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MediaNotificationTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void notificationFollowsTheAction() {
		MediaComponentService service = Robolectric.buildService(MediaComponentService.class).create()
				.startCommand(0, 1).get();
		service.setContext(service);

		// No application set yet: nothing is shown.
		service.showNotification(R.drawable.app_icon, MediaComponentService.ACTION_PAUSE_LIVE, "NO AR");
		assertEquals(0, shadowOf(nm).size());

		service.setAudioApplication(111);
		service.showNotification(R.drawable.app_icon, MediaComponentService.ACTION_PAUSE_LIVE, "NO AR");
		assertShown("NO AR", R.drawable.icon_stop, MediaComponentService.ACTION_PAUSE_LIVE);

		// KEEP leaves the title as it was, so only the button changes, from stop to play.
		service.showNotification(R.drawable.app_icon, MediaComponentService.ACTION_PLAY_LIVE, MediaComponentService.KEEP);
		assertShown("NO AR", R.drawable.icon_play, MediaComponentService.ACTION_PLAY_LIVE);

		service.showNotification(R.drawable.app_icon, MediaComponentService.ACTION_PAUSE_OD, "Entrevista");
		assertShown("Entrevista", R.drawable.icon_pause, MediaComponentService.ACTION_PAUSE_OD);

		// UPDATE_TEXT changes the title and leaves the button and its action as the previous call
		// set them.
		service.showNotification(R.drawable.app_icon, MediaComponentService.UPDATE_TEXT, "Entrevista 2");
		assertShown("Entrevista 2", R.drawable.icon_pause, MediaComponentService.ACTION_PAUSE_OD);
		// Every call reused the same id, so the updates replaced one notification rather than
		// adding more.
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void theButtonHasOneReceiverOnlyTheAppReachesAndABareBroadcastDoesNothing() throws Exception {
		MediaComponentService service = Robolectric.buildService(MediaComponentService.class).create()
				.startCommand(0, 1).get();
		service.setContext(service);
		// A client that binds again hands its new context over.
		service.setContext(app);
		String action = app.getPackageName() + "_MP_NOTIFICATION_PLAY";
		List<ShadowApplication.Wrapper> receivers = new java.util.ArrayList<ShadowApplication.Wrapper>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(action)) {
				receivers.add(wrapper);
			}
		}
		assertEquals(1, receivers.size());
		String permission = app.getPackageName() + ".permission.MP_NOTIFICATION";
		assertEquals(permission, receivers.get(0).broadcastPermission);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
				app.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);
		assertEquals(PackageManager.PERMISSION_GRANTED, app.getPackageManager().checkPermission(permission, app.getPackageName()));

		// A broadcast with the right action but no ACTION extra leaves the live state unset.
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(service.getLiveState());
	}

	@Test
	public void theHandlerDropsCallsUntilTheServiceIsConnected() {
		Host.prepare();
		// The handler is used before its service has bound, so these calls must be dropped quietly
		// and the players read as null.
		MediaComponentHandler handler = new MediaComponentHandler(app);
		handler.showNotification(MediaComponentService.ACTION_PAUSE_LIVE, "NO AR");
		handler.unregisterNotificationClickReceiver();
		assertNull(handler.getLiveMediaPlayer());
		assertNull(handler.getAudioMediaPlayer());
		// Idling the main looper delivers the binding, after which the handler can hand out a
		// player.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(handler.getAudioMediaPlayer());
	}

	/** The posted notification's view as the system draws it, and what its button sends. */
	private void assertShown(String text, int icon, String action) {
		Notification notification = shadowOf(nm).getNotification(2014);
		View view = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals(text, ((TextView) view.findViewById(R.id.title)).getText().toString());
		ImageView button = (ImageView) view.findViewById(R.id.mediaButton);
		assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
		// Clicking the inflated button fires its pending intent, so the newest broadcast is the
		// one it sent.
		button.performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent tap = sent.get(sent.size() - 1);
		assertEquals(app.getPackageName() + "_MP_NOTIFICATION_PLAY", tap.getAction());
		assertEquals(action, tap.getStringExtra(MediaComponentService.ACTION));
	}
}
