/*
 * Calls app classes directly, on sample feeds or on files made in the test, without going through
 * the app's screens. The classes covered are the parsers, the photo adapter, file handling,
 * scaling, the age text and the JavaScript bridge. Tests that read a feed first call
 * Host.serveFeeds and then parse a localhost:8080 URL with the application as context.
 * FileManager.context and Scaler's factor are static, so each test that uses them sets them
 * itself, and the scaler test puts its factor back to 1 at the end.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quamevan.baseapplication.adapters.FotosAdapter;
import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.model.FacebookFoto;
import com.quamevan.baseapplication.model.News;
import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.baseapplication.util.FileManager;
import com.quamevan.baseapplication.util.JavaScriptInterface;
import com.quamevan.baseapplication.util.Scaler;
import com.quamevan.baseapplication.util.TwitterLikeDate;
import com.quamevan.baseapplication.xml.NewsDetailXmlParser;
import com.quamevan.baseapplication.xml.NewsXmlParser;
import com.quamevan.baseapplication.xml.TwitterXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The public calls that nothing in the app calls yet, each on input made for it.
 */
@RunWith(RobolectricTestRunner.class)
public class UncalledCallsTest {

	/**
	 * The Robolectric application, given as the Context to the parsers and to FileManager.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void newsListFromTheFeed() {
		Host.serveFeeds();
		ArrayList<News> news = NewsXmlParser.parse(app, "http://localhost:8080/news/news.xml");
		assertEquals(2, news.size());
		assertEquals("Obras na ponte terminam em janeiro", news.get(0).getTitle());
		assertEquals("Vacinação é ampliada nos postos de saúde", news.get(1).getTitle());
	}

	@Test
	public void newsDetailFromTheFeed() {
		Host.serveFeeds();
		News news = NewsDetailXmlParser.parse(app, "http://localhost:8080/news/detail.xml");
		assertEquals("Obras na ponte terminam em janeiro", news.getTitle());
	}

	@Test
	public void tweetsFromTheStatusFeed() {
		Host.serveFeeds();
		ArrayList<Twitter> tweets = TwitterXmlParser.parse(app, "http://localhost:8080/twitter/statuses.xml");
		assertEquals(2, tweets.size());
		Twitter first = tweets.get(0);
		assertEquals("3001", first.getId());
		assertEquals("Rádio Central", first.getName());
		// The date is compared in epoch milliseconds, so no time zone or text format affects the
		// check.
		assertEquals(1797325200000L, first.getDateObject().getTime());
		// No url entities: the link is taken from the text.
		assertEquals(Arrays.asList("http://t.co/Tr4ns1t0"), first.getUrls());
		assertEquals(Arrays.asList("http://localhost:8080/noticias/agenda.html"), tweets.get(1).getUrls());
	}

	@Test
	public void fotosAdapterShowsThePhotoOfEachId() {
		Host.serveFeeds();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookFoto foto = new FacebookFoto();
		foto.id = "5501";
		FotosAdapter adapter = new FotosAdapter(activity, Collections.singletonList(foto));
		// A null convertView makes getView build a new ImageView. The width is read only after the
		// settle, so a photo that arrives after getView returns is still counted.
		ImageView photo = (ImageView) adapter.getView(0, null, new FrameLayout(activity));
		Host.settle(1000);
		// img/facebook/5501.png is 24 x 24; any other id gets the 100 x 100 default.
		assertEquals(24, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void fileManagerMovesAndDeletes() throws IOException {
		// FileManager takes its context from this static field, so it must be set before any other
		// call.
		FileManager.context = app;
		File src = FileManager.getCustomDirectory("baixados", true);
		File dst = FileManager.getCustomDirectory("fotos", true);
		new FileOutputStream(new File(src, "foto.png")).close();
		FileManager.moveDirectory(src, dst);
		assertFalse(new File(src, "foto.png").exists());
		// fileExist finds the moved file by the relative path fotos/foto.png.
		assertTrue(FileManager.fileExist("fotos/foto.png", false));

		assertTrue(FileManager.deleteDirectory(dst));
		assertFalse(dst.exists());
		new FileOutputStream(FileManager.getAppFile("capa.xml", FileManager.getAppDirectory())).close();
		// capa.xml is created in the app directory and then deleted by name alone.
		assertTrue(FileManager.deleteFile("capa.xml", false));
		assertFalse(FileManager.fileExist("capa.xml", false));
	}

	@Test
	public void fileManagerOnExternalStorageKeepsFilesInsideTheAppsFolder() {
		// Even with external storage reported as mounted, the app directory stays the files folder
		// directly under the app's data directory, and the cache is .temp inside it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.context = app;
		File files = FileManager.getAppDirectory();
		assertEquals("files", files.getName());
		assertEquals(new File(app.getApplicationInfo().dataDir).getName(), files.getParentFile().getName());
		assertEquals(new File(files, ".temp"), FileManager.getCacheDirectory());
	}

	@Test
	public void scalerScalesAndTruncates() {
		Scaler.init(1.5f);
		assertEquals(15f, Scaler.scale(10), 0f);
		// With a factor of 1.5, roundScale(3) gives 4 from 4.5: the result is truncated, not
		// rounded up to 5.
		assertEquals(4, Scaler.roundScale(3));
		// Puts the factor back to 1 so that later scaling is not affected.
		Scaler.init(1f);
	}

	@Test
	public void twitterLikeDateGivesTheAge() {
		long now = System.currentTimeMillis();
		// Ninety minutes back gives "1 h", because hours are counted whole and rounded down; three
		// days and one minute back still gives "3 d".
		assertEquals("1 h", new TwitterLikeDate(new Date(now - 90 * 60000L)).getTwitterLikeDate());
		assertEquals("3 d", new TwitterLikeDate(new Date(now - 3 * 86400000L - 60000L)).getTwitterLikeDate());
	}

	@Test
	public void playYouTubeOpensTheVideo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaScriptInterface(activity).playYouTube("xY12ab");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The view URI is the vnd.youtube scheme followed directly by the video id.
		assertEquals("vnd.youtube://xY12ab", intent.getDataString());
	}
}
