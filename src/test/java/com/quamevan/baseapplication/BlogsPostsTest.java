/*
 * Robolectric tests of the BLOGS and POSTS tabs of a freshly started CBN activity, and of
 * BlogXmlParser and PostXmlParser called directly on feeds set up by Host.serveFeeds. The UI tests
 * switch tab, read the list rows, tap them and check the ACTION_VIEW intent, the last screen hit
 * on DefaultApplication.tracker or the chooser dialog; feed failures are forced by rewriting the
 * feed preferences. Intents are taken one at a time from the activity's shadow, so the order of
 * taps and checks matters.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.model.Blog;
import com.quamevan.baseapplication.model.Post;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.xml.BlogXmlParser;
import com.quamevan.baseapplication.xml.PostXmlParser;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Blogs and Posts. */
@RunWith(RobolectricTestRunner.class)
public class BlogsPostsTest {

	/**
	 * Assigned at the start of each UI test; assertView and assertPreferencesButton read it.
	 */
	private CBN activity;

	@Test
	public void blogsListsTheBlogsAndATapOpensOneInTheBrowser() {
		activity = Host.startApp().get();
		Host.showTab(activity, "BLOGS");
		ListView list = (ListView) activity.findViewById(R.id.lst_blogs);
		assertEquals(4, list.getCount());
		View row = Ui.row(list, 1);
		assertEquals("Bastidores da Política", Ui.text(row, R.id.txt_blog_title));
		ImageView image = (ImageView) row.findViewById(R.id.img_blog_thumb);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(image.getDrawable() != null);

		Ui.tap(list, 1);
		assertView("http://localhost:8080/blogs/politica.html");
		// Only the newest hit is checked, the one expected from this tap.
		List<Map<String, String>> hits = DefaultApplication.tracker.getHits();
		assertEquals("Blog Bastidores da Política", hits.get(hits.size() - 1).get("screen"));
	}

	@Test
	public void postsListsThePostsAndOpensTheirLinks() {
		activity = Host.startApp().get();
		Host.showTab(activity, "POSTS");
		ListView list = (ListView) activity.findViewById(R.id.lst_main);
		assertEquals(4, list.getCount());
		assertEquals("Promoção de fim de ano", Ui.text(Ui.row(list, 1), R.id.txt_main_message));
		// A pattern of a number and a unit suffix, so the check holds whenever the test runs.
		assertTrue(Ui.text(Ui.row(list, 1), R.id.txt_list_time).matches("\\d+ (s|min|h|d|sem|m|a)"));

		// Row 0 opens its link at once, row 1 offers its two links in a dialog, and row 2 starts
		// nothing.
		Ui.tap(list, 0);
		assertView("http://localhost:8080/posts/frequencia.html");
		Ui.tap(list, 1);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView urls = (ListView) shadowOf(chooser).getView();
		assertEquals(2, urls.getCount());
		// The chooser shows the link text as it was read, without a scheme, while the intent after
		// the tap carries the full address.
		assertEquals("localhost:8080/posts/regulamento.html", Ui.text(Ui.row(urls, 1), R.id.url_twitter));
		Ui.tap(urls, 1);
		assertView("http://localhost:8080/posts/regulamento.html");
		assertTrue(shadowOf(chooser).hasBeenDismissed());
		Ui.tap(list, 2);
		// Null here holds because assertView already took every earlier intent off the queue.
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertPreferencesButton();
	}

	@Test
	public void postsOfflineStayEmptyAndTheButtonStillWorks() {
		activity = Host.startApp().get();
		// Going offline after start but before the tab opens makes the tab's load run without a
		// connection.
		Host.setOnline(false);
		Host.showTab(activity, "POSTS");
		assertEquals(0, ((ListView) activity.findViewById(R.id.lst_main)).getCount());
		assertPreferencesButton();
	}

	@Test
	public void blogsAndPostsShowTheErrorWhenTheirFeedCannotBeRead() {
		activity = Host.startApp().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String local = prefs.getString(ConfigManager.DEFAULT_LOCAL_KEY, null);
		// Feed keys are the current local's name followed by the feed name; pointing both at a
		// missing document forces the error path.
		prefs.edit().putString(local + "url_blogs", "http://localhost:8080/blogs/nenhum.xml")
				.putString(local + "url_posts", "http://localhost:8080/posts/nenhum.xml").commit();
		Host.showTab(activity, "BLOGS");
		assertEquals("Não foi possível carregar as notícias", ShadowToast.getTextOfLatestToast());
		// Without the reset the POSTS check could pass on the toast left by BLOGS.
		ShadowToast.reset();
		Host.showTab(activity, "POSTS");
		assertEquals("Não foi possível carregar as notícias", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blogParserKeepsActiveRecordsWithAndWithoutImageAndLink() {
		Host.serveFeeds();
		ArrayList<Blog> blogs = BlogXmlParser.parse(context(), "http://localhost:8080/blogs/variantes.xml");
		assertEquals(4, blogs.size());
		assertBlog(blogs.get(0), "Com foto", "http://localhost:8080/blogs/a.html", "http://localhost:8080/img/blog1.png");
		assertBlog(blogs.get(1), "Sem foto", "http://localhost:8080/blogs/b.html", null);
		assertBlog(blogs.get(2), "Sem link", null, null);
		assertBlog(blogs.get(3), "Foto com espaço", "http://localhost:8080/blogs/d.html", "http://localhost:8080/img/blog%20novo.png");
		// A document that is not a feed gives null, not an empty list.
		assertNull(BlogXmlParser.parse(context(), "http://localhost:8080/blogs/nenhum.html"));
	}

	@Test
	public void postParserReadsItemsWithNoOneAndSeveralLinks() {
		Host.serveFeeds();
		ArrayList<Post> posts = PostXmlParser.parse(context(), "http://localhost:8080/posts/variantes.xml");
		assertEquals(3, posts.size());
		assertEquals("Sem link", posts.get(0).getTitle());
		assertEquals("Primeira", posts.get(0).getDescription());
		// An item without links gets an empty list and an empty time rather than null.
		assertEquals("[]", posts.get(0).getUrls().toString());
		assertEquals("", posts.get(0).getTime());
		assertEquals("Um link", posts.get(1).getTitle());
		assertEquals("[localhost:8080/posts/um.html]", posts.get(1).getUrls().toString());
		assertEquals("[http://localhost:8080/posts/a.html, http://localhost:8080/posts/b.html]",
				posts.get(2).getUrls().toString());
		assertNull(PostXmlParser.parse(context(), "http://localhost:8080/posts/nenhum.html"));
	}

	private static void assertBlog(Blog blog, String title, String url, String image) {
		assertEquals(title, blog.getTitle());
		assertEquals(url, blog.getUrl());
		assertEquals(image, blog.getImage());
	}

	private void assertPreferencesButton() {
		activity.findViewById(102).performClick();
		Intent preferences = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), preferences.getComponent().getClassName());
		// A default of -1 makes a missing radio extra fail the check.
		assertEquals(111, preferences.getIntExtra("radio", -1));
	}

	private void assertView(String url) {
		// getNextStartedActivity removes the intent it returns, so the next call sees the
		// following one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
