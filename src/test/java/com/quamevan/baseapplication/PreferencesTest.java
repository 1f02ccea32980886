/*
 * Checks how the chosen station and region are stored and what follows from them: the preferences
 * list, the region home's two buttons, the region choice activity and ConfigManager's per-region
 * keys. Tests that read the live stream's address use the local startApp, which keeps the
 * MediaComponentService that Host.prepare returns. Stored values are read back through a new
 * ConfigManager each time.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.privarel.mediacomponent.services.MediaComponentService;

import com.quamevan.baseapplication.db.ProgrammingDatabase;
import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The preferences, the region home and the region choice activity. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * The background of the button matching the stored region; the other button is opaque white.
	 */
	private static final int HIGHLIGHT = 0xFFFFA000;

	/**
	 * Set by startApp and read only after it, to see which stream the live player points at.
	 */
	private MediaComponentService service;

	/** Host.startApp, keeping the player service to read the live stream's address. */
	private CBN startApp() {
		// Feeds are served before the service is prepared and the activity built, and the 2000 ms
		// settle lets start-up loads finish before the first step.
		Host.serveFeeds();
		service = Host.prepare();
		CBN activity = Robolectric.buildActivity(CBN.class).setup().get();
		Host.settle(2000);
		return activity;
	}

	@Test
	public void choosingAnotherStationRestartsLiveAndClearsTheProgramming() {
		CBN activity = startApp();
		Host.showTab(activity, "PROGRAMAÇÃO");
		ListView shows = (ListView) activity.findViewById(R.id.lst_programming);
		// Tapping a show's hour sets a reminder, so the station change below can be seen to cancel
		// it and empty the stored week.
		shows.getChildAt(0).findViewById(R.id.txt_horario).performClick();
		activity.findViewById(R.id.btn_play_pause).performClick();
		assertEquals("http://localhost:8080/stream/florianopolis.m3u8", service.getLiveMediaplayer().getDataSource());

		Host.showTab(activity, "CAPA");
		// The intent the button at 102 starts is replayed into a built PreferencesActivity.
		activity.findViewById(R.id.topButtonLayout).findViewById(102).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, opened).setup().get();
		Host.settle(200);
		ListView list = (ListView) preferences.findViewById(android.R.id.list);
		// texts joins every non-empty label in order, each followed by a bar, so this fixes both
		// the labels and their order.
		assertEquals("Localização|Emissora padrão|Florianópolis|Rádio|Tocar ao abrir o aplicativo|"
				+ "Tráfego de dados|Dados recebidos|", texts(list));

		// Positions count list rows, not the labels above: row 3 holds the play-on-open switch and
		// row 1 the default station with its summary.
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertTrue(new ConfigManager(activity).getAutomaticPlayPreference());

		list.performItemClick(list.getChildAt(1), 1, 1);
		ListView stations = ShadowAlertDialog.getLatestAlertDialog().getListView();
		Host.settle(100);
		// Row 0 of the station dialog is Porto Alegre, as the asserts below show.
		stations.performItemClick(stations.getChildAt(0), 0, 0);
		Host.settle(200);

		// A new station closes preferences, restarts live on its stream, cancels every reminder,
		// empties the stored programming and sets firstAcessProgramming so the next visit acts as
		// a first access.
		assertTrue(preferences.isFinishing());
		assertEquals("Porto Alegre", new ConfigManager(activity).getEmissora().getName());
		assertTrue(PlayerApp.getInstance().isPlayingLive());
		assertEquals("http://localhost:8080/stream/porto-alegre.m3u8", service.getLiveMediaplayer().getDataSource());
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		ProgrammingDatabase db = new ProgrammingDatabase(activity);
		assertTrue(db.selectAll().isEmpty());
		db.close();
		assertTrue(new ConfigManager(activity).getBooleanConfigValueForKey("firstAcessProgramming"));
	}

	@Test
	public void theRegionHomeStoresTheRegionAndPlaysIt() {
		CBN activity = startApp();
		Host.showTab(activity, "REGIÃO");
		View rs = activity.findViewById(R.id.btnRs);
		View sc = activity.findViewById(R.id.btnSc);
		// At start only btnSc carries the highlight.
		assertEquals(HIGHLIGHT, color(sc));
		assertEquals(0xFFFFFFFF, color(rs));

		sc.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Escolha a sua região", shadowOf(dialog).getMessage().toString());
		assertEquals("Cancelar", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Florianópolis", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// btnSc asks for a sub-region in a three-button dialog; the positive button stores
		// Joinville and plays its stream.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(200);
		assertEquals("Joinville", new ConfigManager(activity).getLocalName());
		assertEquals("http://localhost:8080/stream/joinville.m3u8", service.getLiveMediaplayer().getDataSource());
		assertTrue(PlayerApp.getInstance().isPlayingLive());

		// btnRs needs no dialog: one click stores Porto Alegre, switches the stream and moves the
		// highlight.
		rs.performClick();
		Host.settle(200);
		assertEquals("Porto Alegre", new ConfigManager(activity).getLocalName());
		assertEquals("http://localhost:8080/stream/porto-alegre.m3u8", service.getLiveMediaplayer().getDataSource());
		assertEquals(HIGHLIGHT, color(rs));
		assertEquals(0xFFFFFFFF, color(sc));

		activity.findViewById(R.id.topButtonLayout).findViewById(102).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), opened.getComponent().getClassName());
		// The -1 default makes a missing radio extra fail the assert.
		assertEquals(110, opened.getIntExtra("radio", -1));
	}

	@Test
	public void theRegionHomeOnAStoredPortoAlegreOnlyHighlightsIt() {
		CBN activity = startApp();
		Host.showTab(activity, "PROGRAMAÇÃO");
		((ListView) activity.findViewById(R.id.lst_programming)).getChildAt(0).findViewById(R.id.txt_horario).performClick();
		// The region is written straight to ConfigManager after a reminder was set, so the region
		// home must only redraw the highlight, without restarting live, cancelling the alarm or
		// clearing the 26 stored shows.
		new ConfigManager(activity).setLocalName("Porto Alegre");
		Host.showTab(activity, "REGIÃO");
		assertEquals(HIGHLIGHT, color(activity.findViewById(R.id.btnRs)));
		assertEquals(0xFFFFFFFF, color(activity.findViewById(R.id.btnSc)));
		assertFalse(PlayerApp.getInstance().isPlayingLive());
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		ProgrammingDatabase db = new ProgrammingDatabase(activity);
		assertEquals(26, db.selectAll().size());
		db.close();
	}

	@Test
	public void theRegionChoiceReturnsTheRegionAndBackStoresNothing() {
		// No app start: SelectRegionActivity is built alone on the bare application.
		Context app = RuntimeEnvironment.getApplication();
		SelectRegionActivity back = Robolectric.buildActivity(SelectRegionActivity.class,
				new Intent(app, SelectRegionActivity.class)).setup().get();
		// Back finishes with result 0 and stores no region.
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertEquals(0, shadowOf(back).getResultCode());
		assertNull(new ConfigManager(app).getLocalName());

		int[] buttons = {R.id.btn_portoalegre, R.id.btn_floripa};
		String[] regions = {"Porto Alegre", "Florianópolis"};
		// Each button finishes with its index as result code, 0 then 1, and stores the region as
		// both local name and station.
		for (int i = 0; i < 2; i++) {
			SelectRegionActivity choice = Robolectric.buildActivity(SelectRegionActivity.class,
					new Intent(app, SelectRegionActivity.class)).setup().get();
			choice.findViewById(buttons[i]).performClick();
			assertTrue(choice.isFinishing());
			assertEquals(i, shadowOf(choice).getResultCode());
			assertEquals(regions[i], new ConfigManager(app).getLocalName());
			assertEquals(regions[i], new ConfigManager(app).getEmissora().getName());
		}
	}

	@Test
	public void configValuesAreReadPerRegionAndJoinvilleReadsFlorianopolis() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Keys are the region name followed by the config key, so every region has its own
		// url_noar.
		prefs.edit().putString("Porto Alegreurl_noar", "poa").putString("Florianópolisurl_noar", "floripa")
				.putString("Joinvilleurl_noar", "joinville").commit();
		ConfigManager config = new ConfigManager(app);
		// With no region set, the given default comes back.
		assertEquals("nenhuma", config.getConfigValueForKey("url_noar", "nenhuma"));
		config.setLocalName("Porto Alegre");
		assertEquals("poa", config.getConfigValueForKey("url_noar"));
		config.setLocalName("Joinville");
		// Joinville has its own key written, yet it reads Florianópolis's value.
		assertEquals("floripa", config.getConfigValueForKey("url_noar"));
	}

	/**
	 * Holds only for ColorDrawable backgrounds; any other kind throws ClassCastException.
	 */
	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/**
	 * Depth-first walk: a TextView gives its text plus a bar, or nothing if empty; a ViewGroup
	 * gives its children's results in order; any other view gives an empty string.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			return text.isEmpty() ? "" : text + "|";
		}
		StringBuilder s = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				s.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return s.toString();
	}
}
