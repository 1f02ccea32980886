/*
 * Checks start-up: the home tab and its tweets, the remote config replacing the bundled one, the
 * offline alert and its timed re-checks, and a reminder notification reopening the app. The remote
 * config is observed through the single preference read by jawsKey.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TabHost;

import br.com.privarel.mediacomponent.services.MediaComponentService;

import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.model.Programming;
import com.quamevan.baseapplication.receiver.TimeAlarm;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app as it starts, online and offline, and opened from a reminder's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Used without any activity for preferences, broadcasts and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private String jawsKey() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Null until some config has been stored.
		return prefs.getString(ConfigManager.URL_REGIONS_JAWS_KEY, null);
	}

	@Test
	public void homeTabListsTheTweetsOfTheLocalFeed() {
		CBN activity = Host.startApp().get();

		assertEquals("HOME", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		ListView list = (ListView) activity.findViewById(R.id.lst_twitters);
		assertEquals("Rádio Central", Ui.text(list.getChildAt(0), R.id.txt_list_title));
		assertTrue(Ui.text(list.getChildAt(0), R.id.txt_list_tag).startsWith("Trânsito lento na ponte"));
		assertEquals("Redação", Ui.text(list.getChildAt(1), R.id.txt_list_title));
		// The remote config was applied over the bundled one ("chave-local").
		assertEquals("chave-remota", jawsKey());
	}

	@Test
	public void offlineStartAlertsAndLoadsTheConfigOnceBackOnline() {
		// Set before start, so the first config load fails and the alert shows.
		Host.setOnline(false);
		CBN activity = Host.startApp().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_connection_title), shadowOf(alert).getTitle());
		assertEquals(activity.getString(R.string.no_connection_message), shadowOf(alert).getMessage());
		// Still offline at the first re-check (5 s): nothing loaded, and it checks again 10 s later.
		Host.settle(4000);
		assertNull(jawsKey());
		Host.setOnline(true);
		// The long settle runs past the next re-check, which now finds the connection.
		Host.settle(10000);
		assertEquals("chave-remota", jawsKey());
	}

	@Test
	public void reminderNotificationOpensTheAppPlayingLive() throws Exception {
		ActivityController<CBN> running = Host.startApp();
		// With the activity stopped and the app out of front, the reminder notifies instead of
		// playing.
		running.pause().stop();
		Host.setInFront(false);
		Programming show = new Programming();
		// Id 7 is both the broadcast's request code and the notification id looked up below.
		show.setId(7);
		show.setTitle("Jornal da Manhã");
		show.setEmissora("Florianópolis");
		// The alarm goes off as AlarmManager sends it.
		PendingIntent.getBroadcast(app, 7, new Intent(app, TimeAlarm.class).putExtra("PROGRAMMING", show),
				PendingIntent.FLAG_UPDATE_CURRENT).send();
		Host.settle(200);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(nm).getNotification(7).contentIntent).getSavedIntent();

		// The tap clears the app's task: Android creates the new activity, then destroys the old one.
		ActivityController<CBN> opened = Robolectric.buildActivity(CBN.class, open).setup();
		// Opening from the notification removes it.
		assertNull(shadowOf(nm).getNotification(7));
		running.destroy();
		Host.settle(1500);
		assertEquals("Ouvindo a CBN", Ui.text(opened.get().getWindow().getDecorView(), R.id.lbl_noar));
		assertTrue(PlayerApp.getInstance().isPlayingLive());
		// Destroying the old activity while the new one lives must not stop the player service;
		// only the last activity's destroy stops it.
		assertNull(shadowOf(app).getNextStoppedService());
		// The last activity still takes the player service with it.
		opened.destroy();
		assertEquals(MediaComponentService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
