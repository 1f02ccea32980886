/*
 * Exercises the programming tab against a sample feed: which shows each weekday lists, how tapping
 * a show's hour sets or clears a weekly AlarmManager reminder and the stored record's active flag,
 * how stored days are rebuilt when the feed differs, and what TimeAlarm does when a reminder
 * fires. Expected rows come from FEED, indexed by Calendar.DAY_OF_WEEK, so the tests hold on
 * whatever day they run. The helpers read the list's drawn rows, the ProgrammingDatabase records
 * and the shadow alarm manager. A stored week of 26 shows is five weekdays of four plus two
 * weekend days of three.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quamevan.baseapplication.db.ProgrammingDatabase;
import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.model.Programming;
import com.quamevan.baseapplication.receiver.TimeAlarm;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** PROGRAMAÇÃO, its reminders and the reminder going off (TimeAlarm). */
@RunWith(RobolectricTestRunner.class)
public class ProgrammingTest {

	/**
	 * Monday to Friday share these three shows, and each adds one more.
	 */
	private static final String WEEK = "Jornal da Manhã 06:00;Ponto de Vista 09:30;Jornal do Meio-Dia 12:00;";
	/** The sample feed's shows, by Calendar.DAY_OF_WEEK (1 is Sunday). */
	private static final String[] FEED = {"",
			"Domingo Rural 08:00;Conversa de Domingo 11:00;Futebol ao Vivo 16:00;",
			WEEK + "Rádio Esportes 18:00;", WEEK + "Noite Cultural 20:00;", WEEK + "Futebol ao Vivo 21:30;",
			WEEK + "Rádio Esportes 18:00;", WEEK + "Sexta Musical 19:00;",
			"Sábado em Família 08:00;Giro da Semana 12:00;Futebol ao Vivo 16:00;"};
	/**
	 * Index 0 is padding so BUTTONS lines up with FEED and DAY_OF_WEEK.
	 */
	private static final int[] BUTTONS = {0, R.id.btn_sunday, R.id.btn_monday, R.id.btn_tuesday,
			R.id.btn_wednasday, R.id.btn_thursday, R.id.btn_friday, R.id.btn_saturday};
	/**
	 * Read once when the class loads, so every test compares against the same day.
	 */
	private static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	/** Another day: Saturday, or Sunday on Saturdays. Both start with a show at 08:00. */
	private static final int OTHER = TODAY == Calendar.SATURDAY ? Calendar.SUNDAY : Calendar.SATURDAY;
	/**
	 * The weekday code the app stores for OTHER, used to build a record clashing with that day's
	 * 08:00 show.
	 */
	private static final String OTHER_CODE = OTHER == Calendar.SATURDAY ? "SAB" : "DOM";

	@Test
	public void showsTheWeekdaysAndSetsAReminder() {
		CBN activity = Host.startApp().get();
		Host.showTab(activity, "PROGRAMAÇÃO");
		// firstAccessDialogs counts plain AlertDialogs ever shown, so a second first-access dialog
		// on a later visit would make it 2.
		assertEquals(1, firstAccessDialogs());
		assertEquals(FEED[TODAY], rows(activity));
		assertSelected(activity, TODAY);

		activity.findViewById(BUTTONS[OTHER]).performClick();
		Host.settle(500);
		assertEquals(FEED[OTHER], rows(activity));
		assertSelected(activity, OTHER);
		List<Programming> stored = stored(activity);
		// Opening another day stores the whole week, every record under the current station.
		assertEquals(26, stored.size());
		for (Programming p : stored) {
			assertEquals("Florianópolis", p.getEmissora());
		}

		// The first row's hour sets an alarm repeating every 7 days from the next OTHER at 08:00,
		// whose PendingIntent targets TimeAlarm with the show as PROGRAMMING, and marks the stored
		// record active.
		hour(activity, 0).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
		assertEquals(next(OTHER, 8), alarm.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TimeAlarm.class.getName(), fired.getComponent().getClassName());
		Programming show = (Programming) fired.getSerializableExtra("PROGRAMMING");
		assertEquals(firstTitle(OTHER), show.getTitle());
		assertTrue(find(activity, show.getId()).getAtivo());

		// Back on the screen: no second first-access dialog, and the show is drawn as active.
		Host.showTab(activity, "BLOGS");
		Host.showTab(activity, "PROGRAMAÇÃO");
		activity.findViewById(BUTTONS[OTHER]).performClick();
		Host.settle(500);
		assertEquals(1, firstAccessDialogs());
		// Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so only the right
		// alignment that marks an active show is compared.
		assertEquals(Gravity.RIGHT, ((LinearLayout) row(activity, 0).findViewById(R.id.flipper)).getGravity()
				& Gravity.HORIZONTAL_GRAVITY_MASK);

		// A second tap on the same hour cancels the alarm and clears the active flag.
		hour(activity, 0).performClick();
		assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
		assertFalse(find(activity, show.getId()).getAtivo());

		// A shown row whose stored record has been cleared meanwhile is left alone on a tap.
		ProgrammingDatabase db = new ProgrammingDatabase(activity);
		// With the store empty the tap finds no record, so nothing may be scheduled.
		db.deleteAll();
		db.close();
		hour(activity, 0).performClick();
		assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
	}

	@Test
	public void aFirstVisitOfflineFillsTheWeekOnceOnline() {
		CBN activity = Host.startApp().get();
		// Offline before the tab opens: the first-access dialog still shows and no rows load until
		// a later visit online.
		Host.setOnline(false);
		Host.showTab(activity, "PROGRAMAÇÃO");
		assertEquals(1, firstAccessDialogs());
		assertEquals("", rows(activity));

		Host.setOnline(true);
		Host.showTab(activity, "BLOGS");
		Host.showTab(activity, "PROGRAMAÇÃO");
		assertEquals(FEED[TODAY], rows(activity));
		assertEquals(26, stored(activity).size());
	}

	@Test
	public void aLoadCutShortByAPauseClosesItsDialogAndRunsAgainOnResume() {
		ActivityController<CBN> controller = Host.startApp();
		pauseWhileLoading(controller, "PROGRAMAÇÃO");
		assertEquals(FEED[TODAY], rows(controller.get()));
	}

	/**
	 * Opens the tab, pauses the activity before the tab's load is delivered, resumes it and lets
	 * it settle; no loading dialog may stay shown. Also used by EventosTest.
	 */
	static void pauseWhileLoading(ActivityController<CBN> controller, String tag) {
		((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Runs the tab's fragment transaction now, so its load has begun before the pause.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		controller.pause();
		// The 500 ms settle lets the load end while the activity is paused; the 1000 ms after
		// resume leaves time for it to run again.
		Host.settle(500);
		controller.resume();
		Host.settle(1000);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A ProgressDialog fails the check only if it is still showing.
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void anotherStationsReminderAtTheSameTimeIsReplacedOnYes() {
		CBN activity = Host.startApp().get();
		ProgrammingDatabase db = new ProgrammingDatabase(activity);
		Programming other = new Programming();
		other.setWeekday(OTHER_CODE);
		other.setHour("08:00");
		other.setTitle("Outra Emissora");
		other.setAtivo(true);
		other.setEmissora("Porto Alegre");
		db.insertProgramming(other);
		// Read back to get the id the database assigned, which the request code and the later
		// lookup need.
		other = db.selectAll().get(0);
		db.close();
		// Another station's alarm on the same weekday, hour and interval, registered as the app
		// would, so the tap below meets a clash.
		PendingIntent otherAlarm = PendingIntent.getBroadcast(activity, other.getId(),
				new Intent(activity, TimeAlarm.class).putExtra("PROGRAMMING", other), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
				next(OTHER, 8), AlarmManager.INTERVAL_DAY * 7, otherAlarm);

		Host.showTab(activity, "PROGRAMAÇÃO");
		activity.findViewById(BUTTONS[OTHER]).performClick();
		Host.settle(500);
		// Only this station's shows are listed.
		assertEquals(FEED[OTHER], rows(activity));
		hour(activity, 0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Já existe um programa agendado para este horário. Deseja substituir?",
				shadowOf(dialog).getMessage().toString());
		// Yes deactivates the other station's record and leaves one alarm, for this station's
		// show.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(100);

		assertFalse(find(activity, other.getId()).getAtivo());
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms(activity).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		Programming show = (Programming) shadowOf(scheduled.get(0).operation).getSavedIntent()
				.getSerializableExtra("PROGRAMMING");
		assertEquals("Florianópolis", show.getEmissora());
		assertTrue(find(activity, show.getId()).getAtivo());
	}

	@Test
	public void theReminderPlaysLiveInFrontElseNotifies() throws Exception {
		CBN activity = Host.startApp().get();
		Host.showTab(activity, "PROGRAMAÇÃO");
		hour(activity, 0).performClick();
		// Today's first show; sending its PendingIntent replays what AlarmManager would deliver.
		PendingIntent reminder = alarms(activity).getNextScheduledAlarm().operation;
		String title = firstTitle(TODAY);

		// With the app in front, the reminder shows a toast and starts live.
		reminder.send();
		Host.settle(200);
		assertEquals("No ar agora: " + title, ShadowToast.getTextOfLatestToast());
		assertTrue(PlayerApp.getInstance().isPlayingLive());

		// In the background it posts a notification keyed by the show's id whose intent reopens
		// CBN asking to play live on that station.
		Host.setInFront(false);
		reminder.send();
		Host.settle(200);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Programming show = (Programming) shadowOf(reminder).getSavedIntent().getSerializableExtra("PROGRAMMING");
		Notification n = shadowOf(nm).getNotification(show.getId());
		assertEquals("CBN Diário", shadowOf(n).getContentTitle());
		assertEquals("No ar agora: " + title, shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CBN.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("PLAY_LIVE", false));
		assertEquals("Florianópolis", open.getStringExtra("EMISSORA"));
		assertEquals(show.getId(), open.getIntExtra("NM_ID", -1));

		// No task left, no radio stored and an alarm without its programming: the notification
		// opens the app's launcher.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		new ConfigManager(activity).setRadio(-1);
		new TimeAlarm().onReceive(activity, new Intent(activity, TimeAlarm.class).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		n = shadowOf(nm).getNotification(0);
		assertEquals("Itapema", shadowOf(n).getContentTitle());
		assertEquals("No ar agora: TITLE", shadowOf(n).getContentText());
		assertEquals(CBN.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aDayChangedInTheFeedIsReplacedAndItsRemindersCancelled() {
		CBN activity = Host.startApp().get();
		Host.showTab(activity, "PROGRAMAÇÃO");
		hour(activity, 0).performClick();
		// The stored copy of today's first show now differs from the feed, as after a feed change.
		ProgrammingDatabase db = new ProgrammingDatabase(activity);
		Programming changed = null;
		for (Programming p : db.selectAll()) {
			if (p.getAtivo()) {
				changed = p;
			}
		}
		// Renaming the active record makes today's stored day differ from the feed.
		changed.setTitle("Programa Antigo");
		db.updateProgramming(changed);
		db.close();

		Host.showTab(activity, "BLOGS");
		Host.showTab(activity, "PROGRAMAÇÃO");
		// The next visit replaces the day: the alarm is cancelled, the old record is gone and the
		// week is 26 inactive records of this station again.
		assertEquals(FEED[TODAY], rows(activity));
		assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
		assertNull(find(activity, changed.getId()));
		List<Programming> stored = stored(activity);
		assertEquals(26, stored.size());
		for (Programming p : stored) {
			assertEquals("Florianópolis", p.getEmissora());
			assertFalse(p.getAtivo());
		}

		// The new rows are the ones shown: a later visit lists them and their reminders work.
		Host.showTab(activity, "BLOGS");
		Host.showTab(activity, "PROGRAMAÇÃO");
		assertEquals(FEED[TODAY], rows(activity));
		hour(activity, 0).performClick();
		assertEquals(1, alarms(activity).getScheduledAlarms().size());

		// A day stored with one show less than the feed, as after the feed adds one, is replaced too.
		db = new ProgrammingDatabase(activity);
		for (Programming p : db.selectAll()) {
			// Weekday codes by DAY_OF_WEEK, as the app stores them; only today's first show is
			// deleted, leaving the day one short.
			if (p.getWeekday().equals(new String[] {"", "DOM", "SEG", "TER", "QUA", "QUI", "SEX", "SAB"}[TODAY])
					&& p.getTitle().equals(firstTitle(TODAY))) {
				db.delete(p);
			}
		}
		db.close();
		Host.showTab(activity, "BLOGS");
		Host.showTab(activity, "PROGRAMAÇÃO");
		assertEquals(FEED[TODAY], rows(activity));
		assertEquals(26, stored(activity).size());
	}

	private static String firstTitle(int day) {
		// Cuts before the first " 0", the start of the first hour; every day's first show is at
		// 06:00 or 08:00, e.g. "Domingo Rural 08:00" gives "Domingo Rural".
		return FEED[day].substring(0, FEED[day].indexOf(" 0"));
	}

	private static int firstAccessDialogs() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Exact class match, so ProgressDialog and other AlertDialog subclasses are not
			// counted.
			if (dialog.getClass() == AlertDialog.class) {
				count++;
			}
		}
		return count;
	}

	private static View row(CBN activity, int index) {
		return ((ListView) activity.findViewById(R.id.lst_programming)).getChildAt(index);
	}

	private static View hour(CBN activity, int index) {
		return row(activity, index).findViewById(R.id.txt_horario);
	}

	private static String rows(CBN activity) {
		ListView list = (ListView) activity.findViewById(R.id.lst_programming);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row renders as title, space, hour and semicolon, the same shape as FEED, so a
			// whole day compares as one string.
			s.append(((TextView) row(activity, i).findViewById(R.id.item_programming_title)).getText()).append(' ')
					.append(((TextView) hour(activity, i)).getText()).append(';');
		}
		return s.toString();
	}

	private static void assertSelected(CBN activity, int day) {
		for (int d = 1; d <= 7; d++) {
			View button = activity.findViewById(BUTTONS[d]);
			// A button counts as selected only when its background came from data_selecionada, and
			// exactly one day must be.
			assertEquals(d == day, button.getBackground() != null
					&& shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.data_selecionada);
		}
	}

	/** The next time the weekday comes at that hour, from now on. */
	private static long next(int day, int hour) {
		Calendar now = Calendar.getInstance();
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Steps a day at a time until the weekday matches and the time is strictly after now; e.g.
		// for Saturday 08:00 asked on a Saturday at 09:00 it lands seven days ahead.
		while (c.get(Calendar.DAY_OF_WEEK) != day || !c.after(now)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}

	private static ShadowAlarmManager alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private static ArrayList<Programming> stored(Context context) {
		// Opens and closes its own database on each call, so each read sees the latest writes.
		ProgrammingDatabase db = new ProgrammingDatabase(context);
		ArrayList<Programming> all = db.selectAll();
		db.close();
		return all;
	}

	private static Programming find(Context context, int id) {
		for (Programming p : stored(context)) {
			if (p.getId() == id) {
				return p;
			}
		}
		// Null once the id is gone, which the changed-day test relies on.
		return null;
	}
}
