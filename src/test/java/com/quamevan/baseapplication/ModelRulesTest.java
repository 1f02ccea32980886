/*
 * Checks the model and util classes on their own. The areas covered are favourites saved to
 * FavoritesDatabase from the Twitter feed served by Host, event dates given to the calendar screen
 * through ScreenManager, and HttpManager's download and connectivity checks. Each test prepares
 * its own input: the feed server, a started CBN activity or the simulated network state.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.baseapplication.db.FavoritesDatabase;
import com.quamevan.baseapplication.host.FeedServer;
import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.json.TwitterJsonParser;
import com.quamevan.baseapplication.model.Evento;
import com.quamevan.baseapplication.model.EventoDate;
import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.ScreenManager;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The rules of the model and util classes that the jobs rest on: favourites kept in the database,
 * event dates as the calendar compares them, and the HTTP and network helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ModelRulesTest {

	@Test
	public void favouritesKeepDateLinksAndOrder() {
		Host.serveFeeds();
		ArrayList<Twitter> feed = new TwitterJsonParser().parse("http://localhost:8080/twitter/capa.json");
		FavoritesDatabase db = new FavoritesDatabase(RuntimeEnvironment.getApplication());
		// Saved oldest first; the feed holds 2001 (newest), 2002 (two links), 2003.
		db.insertTwitter(feed.get(2));
		db.insertTwitter(feed.get(0));
		db.insertTwitter(feed.get(1));

		ArrayList<Twitter> saved = db.selectAll();
		assertEquals("2001", saved.get(0).getId());
		assertEquals("2002", saved.get(1).getId());
		assertEquals("2003", saved.get(2).getId());
		// The record with two links checks that its date and its list of URLs come back unchanged
		// after the round trip.
		assertEquals(feed.get(1).getDateObject(), saved.get(1).getDateObject());
		assertEquals(feed.get(1).getUrls(), saved.get(1).getUrls());
		assertEquals(feed.get(1).getMessage(), db.getFavoriteById("2002").getMessage());
		assertEquals(feed.get(1).getDateObject(), db.getFavoriteById("2002").getDateObject());
		// An id that was never saved gives null rather than an empty record.
		assertNull(db.getFavoriteById("9999"));
		db.close();
	}

	@Test
	public void eventDatesMatchTheCalendarDays() {
		CBN activity = Host.startApp().get();
		Calendar today = Calendar.getInstance();
		Calendar next = Calendar.getInstance();
		// The second date is the 10th of next month, which is reached with the next-month button
		// below.
		next.set(Calendar.DAY_OF_MONTH, 10);
		next.add(Calendar.MONTH, 1);
		ArrayList<EventoDate> dates = new ArrayList<EventoDate>();
		dates.add(eventDate(today, "Feira de hoje"));
		dates.add(eventDate(next, "Show do dia 10"));
		Bundle args = new Bundle();
		// The calendar fragment takes its dates as a serialized list under the EVENTOS key.
		args.putSerializable("EVENTOS", dates);
		ScreenManager.getInstance().showFragment(activity.getSupportFragmentManager().beginTransaction(), "CALENDAR", args);
		Host.settle(1000);

		// Today's events are listed under the calendar.
		ListView events = (ListView) activity.findViewById(R.id.lst_calendar_events);
		// Positions count header views, so the first event sits right after them.
		assertEquals("Feira de hoje", ((Evento) events.getItemAtPosition(events.getHeaderViewsCount())).getName());

		// Next month: day 10 carries the event mark, and a tap lists its event.
		activity.findViewById(R.id.img_next_month).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.events_calendar);
		Adapter month = grid.getAdapter();
		// The scan for the cell reading "1" starts at position 7, skipping the first seven cells.
		// Day 10 is then nine cells further on; for example, it is position 19 when the 1st is at
		// 10.
		int first = 7;
		while (!"1".equals(month.getItem(first))) {
			first++;
		}
		TextView day10 = (TextView) month.getView(first + 9, null, grid);
		assertEquals("10", day10.getText().toString());
		assertEquals(R.drawable.evento, shadowOf(day10.getBackground()).getCreatedFromResId());
		Host.setOnline(true);
		day10.performClick();
		assertEquals("Show do dia 10", ((Evento) events.getItemAtPosition(events.getHeaderViewsCount())).getName());
	}

	private static EventoDate eventDate(Calendar day, String name) {
		EventoDate date = new EventoDate();
		// The feed's form of the day.
		date.setDate(new SimpleDateFormat(EventoDate.DATE_FORMAT, Locale.US).format(day.getTime()));
		Evento evento = new Evento();
		evento.setName(name);
		date.getEventos().add(evento);
		return date;
	}

	@Test
	public void loadUrlGivesTheBodyOrFails() throws IOException {
		Host.serveFeeds();
		InputStream in = HttpManager.loadUrl("http://localhost:8080/blogs/blogs.xml");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream. The loop copies each chunk until then, and the
		// body must match the file byte for byte.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		assertArrayEquals(Files.readAllBytes(new File(FeedServer.ROOT, "blogs/blogs.xml").toPath()), body.toByteArray());

		// An unreachable port and a path the server lacks must both raise IOException instead of
		// returning a stream.
		for (String url : new String[] {"http://localhost:1/config.xml", "http://localhost:8080/nada/nada"}) {
			try {
				HttpManager.loadUrl(url);
				fail("no error for " + url);
			} catch (IOException expected) {
				// the parsers catch it and give no result
			}
		}
	}

	@Test
	public void isConnectedFollowsTheNetwork() {
		Context app = RuntimeEnvironment.getApplication();
		Host.setOnline(false);
		assertFalse(HttpManager.isConnected(app));
		Host.setOnline(true);
		assertTrue(HttpManager.isConnected(app));
		// A null context is answered with false.
		assertFalse(HttpManager.isConnected(null));
	}
}
