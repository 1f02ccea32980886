/*
 * Robolectric tests of the EVENTOS tab: the event list grouped by date, the detail WebView, back
 * navigation, the month calendar with its arrows, top button and pull to refresh, and MonthAdapter
 * built straight on the calendar layout. serve starts an HttpServer on a free loopback port that
 * answers any path under /detalhe/ with a description echoing its own request and every other path
 * with the given document; the tests point preference keys named after the local Florianópolis at
 * it. position computes grid indices for Monday-first weeks after seven title cells, background
 * reads which drawable a cell was built from, and stopServer shuts the server after each test.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.baseapplication.adapters.MonthAdapter;
import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.model.Evento;
import com.quamevan.baseapplication.model.EventoDate;
import com.quamevan.cbn.CBN;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The events by date, the calendar and the event detail.
 */
@RunWith(RobolectricTestRunner.class)
public class EventosTest {

	private static final String[] MONTHS = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho",
			"Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

	/**
	 * Left null by tests that serve nothing, so stopServer checks it.
	 */
	private HttpServer server;

	/**
	 * Set by month; a tapped day fills the list in this activity's calendar layout.
	 */
	private Activity screen;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void listsEventsByDateOpensTheirDetailAndTheCalendar() throws Exception {
		// The calendar needs events of this month whenever the test runs: a local server makes them.
		Calendar today = Calendar.getInstance();
		Calendar next = Calendar.getInstance();
		// Day 10 is set before the month is added, so the later event sits on the known cell
		// position(next, 10) whatever today's day is.
		next.set(Calendar.DAY_OF_MONTH, 10);
		next.add(Calendar.MONTH, 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String base = serve("<eventos>" + day(format.format(today.getTime()), 901, "Evento de hoje")
				+ day(format.format(next.getTime()), 902, "Evento do mês seguinte") + "</eventos>");
		CBN activity = Host.startApp().get();
		// The detail address carries a percent-escape, as an accented name does.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("Florianópolisurl_eventos_calendar", base + "calendario.xml")
				.putString("Florianópolisurl_eventos_detalhe", base + "detalhe/%1$s.xml?data=%2$s;local=Florian%%C3%%B3polis").commit();

		Host.showTab(activity, "EVENTOS");
		ListView list = (ListView) activity.findViewById(R.id.lst_eventos);
		// Only the calendar and detail keys were changed, so this list comes from the unchanged
		// events feed: eleven texts, dates and event names interleaved.
		assertEquals("[15-12-2026, Cantata de Natal na catedral, Bate-papo ao vivo com ouvintes, 18-12-2026, "
				+ "Show de verão na orla, 20-12-2026, Corrida de rua beneficente, 31-12-2026, Réveillon na praia central, "
				+ "09-01-2027, Festival de música instrumental]", texts(list).toString());
		// A row that showed an event, reused for a date, opens nothing on a tap.
		Adapter rows = list.getAdapter();
		// Row 1's view is passed as the convert view of position 0, which sets up the reuse
		// without scrolling.
		rows.getView(0, rows.getView(1, null, list), list).findViewById(R.id.event_txt).performClick();
		Host.settle(500);
		// No detail WebView in the tree means the tap opened nothing.
		assertNull(activity.findViewById(R.id.webview_event_detail));
		list.getChildAt(1).findViewById(R.id.event_txt).performClick();
		Host.settle(1000);
		WebView web = (WebView) activity.findViewById(R.id.webview_event_detail);
		// The served detail echoes the request URI, so this checks the id, the date and that the
		// name arrives escaped once.
		assertEquals("<p>/detalhe/303.xml?data=2026-12-15;local=Florian%C3%B3polis</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// True means the client handles the link itself; the browser intent it started is read
		// next.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8080/eventos/info.html"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://localhost:8080/eventos/info.html", browser.getAction() + " " + browser.getDataString());

		// Back from a detail opened from the list shows the list again.
		activity.onBackPressed();
		Host.settle(1000);
		assertFalse(activity.isFinishing());
		// Eleven again, the same texts the list showed before the detail opened.
		assertEquals(11, texts((ListView) activity.findViewById(R.id.lst_eventos)).size());
		LinearLayout topButtons = (LinearLayout) activity.findViewById(R.id.topButtonLayout);
		topButtons.getChildAt(0).performClick();
		Host.settle(1000);
		TextView month = (TextView) activity.findViewById(R.id.current_month);
		String thisMonth = MONTHS[today.get(Calendar.MONTH)] + " " + today.get(Calendar.YEAR);
		assertEquals(thisMonth, month.getText().toString());
		// Today's cell is hojeselectevento because the served feed has an event today; with no
		// events it is plain hoje, as in the next test.
		assertEquals(R.drawable.hojeselectevento, background(activity, position(today, today.get(Calendar.DAY_OF_MONTH))));
		ListView events = (ListView) activity.findViewById(R.id.lst_calendar_events);
		assertEquals("[Evento de hoje]", texts(events).toString());
		View previous = activity.findViewById(R.id.img_previous_month);

		activity.findViewById(R.id.img_next_month).performClick();
		Host.settle(200);
		assertEquals(MONTHS[next.get(Calendar.MONTH)] + " " + next.get(Calendar.YEAR), month.getText().toString());
		// Day 10 of the next month carries the served event, so its cell gets the evento
		// background.
		assertEquals(R.drawable.evento, background(activity, position(next, 10)));
		previous.performClick();
		assertEquals(thisMonth, month.getText().toString());
		assertEquals("[Evento de hoje]", texts(events).toString());
		// The previous arrow is disabled on today's month, so the calendar cannot step before it.
		assertFalse(previous.isEnabled());

		activity.findViewById(R.id.img_next_month).performClick();
		// The top button, pressed while the next month is shown, leaves the calendar on today's
		// month.
		topButtons.getChildAt(0).performClick();
		assertEquals(thisMonth, month.getText().toString());
		activity.findViewById(R.id.img_next_month).performClick();
		// pull drags the events list down past its header and lets go; afterwards the calendar
		// shows today's month and today's event again.
		pull(events);
		assertEquals(thisMonth, month.getText().toString());
		assertEquals("[Evento de hoje]", texts(events).toString());

		activity.findViewById(R.id.img_next_month).performClick();
		Host.settle(200);
		// Tapping day 10 lists that day's event below the grid.
		grid(activity).getChildAt(position(next, 10)).performClick();
		Host.settle(200);
		assertEquals("[Evento do mês seguinte]", texts(events).toString());
		events.getChildAt(1).findViewById(R.id.event_txt).performClick();
		Host.settle(1000);
		web = (WebView) activity.findViewById(R.id.webview_event_detail);
		assertEquals("<p>/detalhe/902.xml?data=" + format.format(next.getTime()) + ";local=Florian%C3%B3polis</p>",
				shadowOf(web).getLastLoadDataWithBaseURL().data);

		// Back from a detail opened from the calendar shows the calendar, on today's month.
		activity.onBackPressed();
		Host.settle(1000);
		assertEquals(thisMonth, ((TextView) activity.findViewById(R.id.current_month)).getText().toString());
	}

	@Test
	public void emptyFeedShowsTheNotFoundRowAndAFailedOneTheErrorToast() throws Exception {
		String base = serve("<eventos></eventos>");
		CBN activity = Host.startApp().get();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("Florianópolisurl_eventos", base + "eventos.xml").commit();
		Host.showTab(activity, "EVENTOS");
		assertEquals("[Nenhum evento encontrado]", texts((ListView) activity.findViewById(R.id.lst_eventos)).toString());

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("Florianópolisurl_eventos", "http://localhost:8080/eventos/nenhum.xml").commit();
		// Leaving for HOME and coming back makes the tab load again with the new address.
		Host.showTab(activity, "HOME");
		Host.showTab(activity, "EVENTOS");
		assertEquals("Não foi possível carregar os eventos", ShadowToast.getTextOfLatestToast());

		// With the calendar feed failing too, the calendar opens with no events marked.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("Florianópolisurl_eventos_calendar", "http://localhost:8080/eventos/nenhum.xml").commit();
		Host.showTab(activity, "HOME");
		Host.showTab(activity, "EVENTOS");
		((LinearLayout) activity.findViewById(R.id.topButtonLayout)).getChildAt(0).performClick();
		Host.settle(1000);
		Calendar today = Calendar.getInstance();
		// Plain hoje: the failing calendar feed marks no event today.
		assertEquals(R.drawable.hoje, background(activity, position(today, today.get(Calendar.DAY_OF_MONTH))));
		assertEquals("[]", texts((ListView) activity.findViewById(R.id.lst_calendar_events)).toString());
	}

	@Test
	public void aLoadCutShortByAPauseClosesItsDialogAndRunsAgainOnResume() {
		ActivityController<CBN> controller = Host.startApp();
		ProgrammingTest.pauseWhileLoading(controller, "EVENTOS");
		// After the load is cut short and repeated, all eleven texts are there.
		assertEquals(11, texts((ListView) controller.get().findViewById(R.id.lst_eventos)).size());
	}

	@Test
	public void monthGridStartsOnMondayWithTheDaysOfTheNeighbouringMonths() {
		// February 2024 (leap year) starts on a Thursday; January 2026 too, after December's 31 days.
		ArrayList<String> february = cells(month(Calendar.FEBRUARY, 2024));
		// Three cells of the previous month precede day 1; with 29 days that fills five weeks, so
		// three days of the next month end it at 7 + 35 = 42.
		assertEquals("[Seg, Ter, Qua, Qui, Sex, Sáb, Dom, 29, 30, 31, 1]", february.subList(0, 11).toString());
		assertEquals("[28, 29, 1, 2, 3]", february.subList(37, 42).toString());
		assertEquals(42, february.size());
		ArrayList<String> january = cells(month(Calendar.JANUARY, 2026));
		assertEquals("[29, 30, 31, 1]", january.subList(7, 11).toString());
		// Three leading days plus 31 leave one trailing cell to reach 35 day cells after the
		// titles.
		assertEquals("[31, 1]", january.subList(40, 42).toString());
		assertEquals(42, january.size());
	}

	@Test
	public void dayMatchingMarksTheMonthsEventsAndListsThemOnATap() {
		MonthAdapter adapter = month(Calendar.FEBRUARY, 2024, eventoDate("2024-01-30", "Fim de janeiro"),
				eventoDate("2024-02-12", "Carnaval"), eventoDate("2024-03-02", "Início de março"), eventoDate("2023-02-20", "Ano passado"));
		// Positions: 7 titles, 29-31 January, 1-29 February from 10, 1-3 March from 39.
		assertEquals(R.drawable.fundo, background(adapter, 8));
		assertEquals(R.drawable.evento, background(adapter, 10 + 11));
		// Position 29 is the 20th, whose only event is a year earlier, so it stays plain.
		assertEquals(R.drawable.fundo, background(adapter, 10 + 19));
		assertEquals(R.drawable.evento, background(adapter, 40));

		ListView events = (ListView) screen.findViewById(R.id.lst_calendar_events);
		// getView with no parent still makes a clickable cell whose tap fills the screen's events
		// list.
		adapter.getView(10 + 11, null, null).performClick();
		assertEquals("[Carnaval]", texts(events).toString());
		adapter.getView(40, null, null).performClick();
		assertEquals("[Início de março]", texts(events).toString());
		adapter.getView(10 + 19, null, null).performClick();
		assertEquals("[]", texts(events).toString());

		// After December the next month's cells are January of the next year.
		adapter = month(Calendar.DECEMBER, 2026, eventoDate("2027-01-02", "Ano-Novo"), eventoDate("2026-01-02", "Janeiro passado"));
		// Positions: 7 titles, 30 November, 1-31 December from 8, 1-3 January from 39.
		assertEquals(R.drawable.evento, background(adapter, 40));
		adapter.getView(40, null, null).performClick();
		assertEquals("[Ano-Novo]", texts((ListView) screen.findViewById(R.id.lst_calendar_events)).toString());
	}

	@Test
	public void monthSteppingCrossesTheYear() {
		CBN activity = Host.startApp().get();
		Host.showTab(activity, "EVENTOS");
		((LinearLayout) activity.findViewById(R.id.topButtonLayout)).getChildAt(0).performClick();
		Host.settle(1000);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		TextView month = (TextView) activity.findViewById(R.id.current_month);
		View next = activity.findViewById(R.id.img_next_month);
		// The loop clicks 12 minus today's month index times, which always lands on January: in
		// October, index 9, three clicks.
		for (int i = Calendar.getInstance().get(Calendar.MONTH); i < 12; i++) {
			next.performClick();
		}
		assertEquals("Janeiro " + (year + 1), month.getText().toString());
		Calendar january = Calendar.getInstance();
		january.set(year + 1, Calendar.JANUARY, 1);
		// Day 1 of that January sits where position puts it.
		assertEquals("1", grid(activity).getAdapter().getItem(position(january, 1)));
		activity.findViewById(R.id.img_previous_month).performClick();
		assertEquals("Dezembro " + year, month.getText().toString());

		// Left on January, the calendar opens again on today's month and year.
		next.performClick();
		Host.showTab(activity, "HOME");
		Host.showTab(activity, "EVENTOS");
		((LinearLayout) activity.findViewById(R.id.topButtonLayout)).getChildAt(0).performClick();
		Host.settle(1000);
		Calendar today = Calendar.getInstance();
		month = (TextView) activity.findViewById(R.id.current_month);
		assertEquals(MONTHS[today.get(Calendar.MONTH)] + " " + year, month.getText().toString());
		// The grid also matches today's month, with day 1 at its computed cell.
		assertEquals("1", grid(activity).getAdapter().getItem(position(today, 1)));
	}

	/** A local server answering a detail with its own request, and every other path with the document. */
	private String serve(final String document) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// toString keeps the raw, still escaped form of the request, which the detail then
				// echoes.
				String uri = exchange.getRequestURI().toString();
				// The markup is escaped inside description so the parsed text is the HTML
				// paragraph the detail assertions expect.
				byte[] body = (uri.startsWith("/detalhe/") ? "<evento><description>&lt;p&gt;" + uri + "&lt;/p&gt;</description></evento>"
						: document).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				exchange.close();
			}
		});
		server.start();
		// Ends in a slash so callers append paths such as calendario.xml.
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	private static String day(String day, int id, String name) {
		// One date element with a single event at 10:00.
		return "<date day=\"" + day + "\"><event><id>" + id + "</id><name>" + name + "</name><start>10:00</start></event></date>";
	}

	/** A month's grid in an activity showing the calendar screen's layout, whose list it fills. */
	private MonthAdapter month(int month, int year, EventoDate... eventoDates) {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The calendar layout provides lst_calendar_events, the list MonthAdapter fills on a tap.
		screen.setContentView(R.layout.calendar);
		return new MonthAdapter(screen, month, year, screen.getResources().getDisplayMetrics(),
				new ArrayList<EventoDate>(Arrays.asList(eventoDates)), null);
	}

	private static EventoDate eventoDate(String day, String name) {
		EventoDate eventoDate = new EventoDate();
		eventoDate.setDate(day);
		Evento evento = new Evento();
		evento.setName(name);
		eventoDate.getEventos().add(evento);
		return eventoDate;
	}

	private static ArrayList<String> cells(MonthAdapter adapter) {
		ArrayList<String> cells = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			cells.add((String) adapter.getItem(i));
		}
		return cells;
	}

	/** Grid position of a day of the month: seven titles, then the weeks from Monday. */
	private static int position(Calendar month, int day) {
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Shifts DAY_OF_WEEK so Monday is 0: a month starting on Thursday gives (5 + 5) % 7 = 3,
		// so day 1 is at 7 + 3 + 0 = 10 and day 12 at 21.
		return 7 + (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day - 1;
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.events_calendar);
	}

	private static int background(Activity activity, int position) {
		// Reads a laid-out child, so the cell must be on screen.
		return shadowOf(grid(activity).getChildAt(position).getBackground()).getCreatedFromResId();
	}

	private static int background(MonthAdapter adapter, int position) {
		return shadowOf(adapter.getView(position, null, null).getBackground()).getCreatedFromResId();
	}

	/** The texts of the list's rows, headers left out. */
	private static ArrayList<String> texts(ListView list) {
		ArrayList<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// getView is called directly, so items outside the visible area are read too; rows
			// without an event_txt add nothing.
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.event_txt);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** Pulls the list down from its top well past the header and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// From y 10 to 600 gives a pull of (600 - 10) / 2 = 295 pixels.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
	}
}
