/*
 * Drives the running app through the HOME tweet list, the CAPA list with its share and favourite
 * menu, and the FAVORITES list, checking what each row shows and which dialog or intent each
 * gesture produces. Every test gets a new activity from start, reads and touches rows through Ui,
 * and inspects launches through Robolectric's shadow. Its getNextStartedActivity removes one
 * queued intent per call, so each assertion consumes the intent of the gesture just before it.
 * Favourites are also read back from FavoritesDatabase, so menu clicks are checked against stored
 * data and not only against the screen. Counts, titles and URLs are those of the sample documents
 * at localhost:8080.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quamevan.baseapplication.db.FavoritesDatabase;
import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.cbn.CBN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Tweets on HOME and Capa, and Favoritos. */
@RunWith(RobolectricTestRunner.class)
public class TweetsTest {

	private CBN activity;

	@Before
	public void start() {
		// JUnit runs start before every test method, so each test and every helper below acts on a
		// new activity.
		activity = Host.startApp().get();
	}

	@Test
	public void homeListsTheTweetsAndATapOpensItsLink() {
		ListView list = (ListView) activity.findViewById(R.id.lst_twitters);
		// The five rows cover the cases used below: one link, several links, two rows that open
		// nothing, and a link stored without a scheme.
		assertEquals(5, list.getCount());
		View row = Ui.row(list, 0);
		assertEquals("Rádio Central", Ui.text(row, R.id.txt_list_title));
		assertTrue(Ui.text(row, R.id.txt_list_tag).startsWith("Trânsito lento na ponte"));
		// The age depends on the clock, so only its shape is checked: a count, a space and one
		// unit, as in "3 d".
		assertTrue(Ui.text(row, R.id.txt_list_time).matches("\\d+ (s|min|h|d|sem|m|a)"));
		ImageView photo = (ImageView) row.findViewById(R.id.img_list_thumb);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertTrue(photo.getDrawable() != null);

		// A long press opens the share menu only: lifting the finger opens no link.
		Ui.longPress(list, 0);
		assertEquals("Compartilhar", itemText(ShadowAlertDialog.getLatestAlertDialog(), 0));
		// This null check comes before the tap, so the view intent that assertView pops afterwards
		// can only come from that tap.
		assertNull(shadowOf(activity).getNextStartedActivity());

		Ui.tap(list, 0);
		assertView("http://localhost:8080/noticias/transito.html");
	}

	@Test
	public void homeLinkChooserNoLinksAndALinkWithoutScheme() {
		ListView list = (ListView) activity.findViewById(R.id.lst_twitters);
		// Row 1 has several links, so a tap opens a chooser dialog whose content view is a list of
		// three URLs instead of opening a browser.
		Ui.tap(list, 1);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView urls = (ListView) shadowOf(chooser).getView();
		assertEquals(3, urls.getCount());
		assertEquals("http://localhost:8080/noticias/agenda.html", Ui.text(Ui.row(urls, 1), R.id.url_twitter));
		Ui.tap(urls, 1);
		assertView("http://localhost:8080/noticias/agenda.html");
		// Picking a URL both opens it and closes the chooser.
		assertTrue(shadowOf(chooser).hasBeenDismissed());

		Ui.tap(list, 2);
		Ui.tap(list, 3);
		// One null check covers both taps, because a launch from either tap would have left an
		// intent in the queue.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Row 4's link has no scheme in its tweet, yet it opens as an http URL.
		Ui.tap(list, 4);
		assertView("http://localhost:8080/noticias/enquete.html");
	}

	@Test
	public void homeOfflineShowsTheErrorToastAndCapaItsOfflineImage() {
		// After going offline, HOME is left for BLOGS and shown again; the toast checked is the
		// one raised by that return.
		Host.setOnline(false);
		Host.showTab(activity, "BLOGS");
		Host.showTab(activity, "HOME");
		assertEquals("Não foi possível carregar os tweets", ShadowToast.getTextOfLatestToast());

		Host.showTab(activity, "CAPA");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.container_main_image).getVisibility());
		// Both containers are checked, so a screen that showed the image and the list together
		// would fail.
		assertEquals(View.GONE, activity.findViewById(R.id.container_main).getVisibility());
	}

	@Test
	public void capaSharesAndSavesFavouritesAndOpensPreferences() {
		Host.showTab(activity, "CAPA");
		ListView list = (ListView) activity.findViewById(R.id.lst_main);
		assertEquals(3, list.getCount());
		assertTrue(Ui.text(Ui.row(list, 1), R.id.txt_main_message).startsWith("Feira de artesanato"));
		Ui.longPress(list, 0);
		assertEquals("Favoritar", itemText(ShadowAlertDialog.getLatestAlertDialog(), 1));
		// A long press on CAPA opens the same menu as the favourite button and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The chooser's second link has no scheme: it opens as http.
		Ui.tap(list, 1);
		Ui.tap((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), 1);
		assertView("http://localhost:8080/noticias/mapa-feira.html");

		AlertDialog menu = openMenu(list, 1);
		assertEquals("Compartilhar", itemText(menu, 0));
		assertEquals("Favoritar", itemText(menu, 1));
		shadowOf(menu).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The expected text is built from the prefix, then the item's links in order, the second
		// one as stored without a scheme, then its message.
		assertEquals("Via app CBN: http://localhost:8080/noticias/feira.html localhost:8080/noticias/mapa-feira.html"
				+ " Feira de artesanato reúne 80 expositores no fim de semana.", share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(openMenu(list, 1)).clickOnItem(1);
		// Favouriting row 1 stores id 2002, and the same menu item then reads as removal; clicking
		// it again empties the database.
		assertEquals("[2002]", favouriteIds().toString());
		menu = openMenu(list, 1);
		assertEquals("Remover dos favoritos", itemText(menu, 1));
		shadowOf(menu).clickOnItem(1);
		assertEquals("[]", favouriteIds().toString());

		activity.findViewById(102).performClick();
		Intent preferences = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), preferences.getComponent().getClassName());
		// Using -1 as the default means an intent without the radio extra fails this check instead
		// of passing as 0.
		assertEquals(111, preferences.getIntExtra("radio", -1));
	}

	@Test
	public void favoritesListsNewestFirstWithLinksAndRemovesThem() {
		Host.showTab(activity, "CAPA");
		ListView capa = (ListView) activity.findViewById(R.id.lst_main);
		shadowOf(openMenu(capa, 2)).clickOnItem(1);
		shadowOf(openMenu(capa, 0)).clickOnItem(1);
		// Rows are favourited in the order 2, 0, 1, so the order checked on FAVORITES is the one
		// that list imposes and not the CAPA order.
		shadowOf(openMenu(capa, 1)).clickOnItem(1);

		Host.showTab(activity, "FAVORITES");
		ListView list = (ListView) activity.findViewById(R.id.lst_favorites);
		assertEquals(3, list.getCount());
		assertTrue(Ui.text(Ui.row(list, 0), R.id.txt_main_message).startsWith("Prefeitura anuncia"));
		assertTrue(Ui.text(Ui.row(list, 1), R.id.txt_main_message).startsWith("Feira de artesanato"));
		assertTrue(Ui.text(Ui.row(list, 2), R.id.txt_main_message).startsWith("Temporada de verão"));

		// A long press opens the menu only; its second item removes the favourite.
		Ui.longPress(list, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The list is read only after this settle, which gives the removal time to reach the
		// screen.
		Host.settle(500);
		// Removing row 0 shifts "Feira de artesanato" up to position 0.
		assertEquals(2, list.getCount());
		assertTrue(Ui.text(Ui.row(list, 0), R.id.txt_main_message).startsWith("Feira de artesanato"));
		shadowOf(openMenu(list, 1)).clickOnItem(1);
		Host.settle(500);

		// One favourite left: the chooser's second link lies past the list's last row, and has no
		// scheme.
		Ui.tap(list, 0);
		ListView urls = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(2, urls.getCount());
		Ui.tap(urls, 1);
		assertView("http://localhost:8080/noticias/mapa-feira.html");
		shadowOf(openMenu(list, 0)).clickOnItem(1);
		Host.settle(500);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.container_favorites_image).getVisibility());
		// With the last favourite gone, the empty image container is shown and the list container
		// is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.container_lst).getVisibility());
	}

	/** Opens a row's menu with its favourite button, as a tap does. */
	private AlertDialog openMenu(ListView list, int position) {
		// Clicking the row's img_favorite view opens the same menu as a long press. The settle
		// runs before the latest dialog is read, so the dialog just opened is the one returned.
		Ui.row(list, position).findViewById(R.id.img_favorite).performClick();
		Host.settle(200);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private ArrayList<String> favouriteIds() {
		// Opens its own database on the activity and closes it after reading. The ids come back in
		// selectAll order and are compared as a list string such as "[2002]".
		FavoritesDatabase db = new FavoritesDatabase(activity);
		ArrayList<String> ids = new ArrayList<String>();
		for (Twitter twitter : db.selectAll()) {
			ids.add(twitter.getId());
		}
		db.close();
		return ids;
	}

	private void assertView(String url) {
		// If nothing was started, the intent is null and getAction throws, so the test fails
		// either way.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static String itemText(AlertDialog menu, int position) {
		// Both the share menu and the favourite menu label their items with main_dialog_text.
		return Ui.text(Ui.row(menu.getListView(), position), R.id.main_dialog_text);
	}
}
