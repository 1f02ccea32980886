/*
 * Covers the VÍDEOS tab, which hands a video's media URL to another app as video/mp4 and stops the
 * app's own radio or on-demand audio. It also covers the PLAYLIST tab, which shows one day's songs
 * in a Gallery with album art and steps between days, along with the parsers behind both tabs and
 * PhotoViewActivity started by intent. The tests read the shared PlayerApp singleton to see what
 * is playing, and they pop started intents from Robolectric's shadow one at a time. Images from
 * the sample server are told apart from the app's own drawables by bitmap width, or by the
 * resource id a drawable came from.
 */
package com.quamevan.baseapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.baseapplication.host.Host;
import com.quamevan.baseapplication.model.PlayList;
import com.quamevan.baseapplication.model.Video;
import com.quamevan.baseapplication.widget.PlayerApp;
import com.quamevan.baseapplication.xml.ImagePlayListXmlParser;
import com.quamevan.baseapplication.xml.PlayListXmlParser;
import com.quamevan.baseapplication.xml.VideosXmlParser;
import com.quamevan.cbn.CBN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Vídeos, Playlist and the photo viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosPlaylistPhotoTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String day(int daysBack) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysBack);
		// Formats today minus daysBack as dd/MM/yyyy in the default time zone, matching the
		// playlist's date label; day(2) is the day before yesterday.
		return new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
	}

	private static int artShown(Activity activity) {
		ImageView art = (ImageView) activity.findViewById(R.id.playlist_thumb_image);
		// Proves that the thumb is the app's albumvazio drawable and not a downloaded image.
		return shadowOf(art.getDrawable()).getCreatedFromResId();
	}

	/** The sample server's images (album art, photos) are 64 px wide; the app's own are not. */
	private static int widthShown(ImageView view) {
		// Assumes a BitmapDrawable; any other drawable throws ClassCastException and fails the
		// test.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private static void assertVideoHandedOn(Activity activity, String url) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		// The MIME type is checked as well, since handing a video on relies on the intent carrying
		// video/mp4.
		assertEquals("video/mp4", intent.getType());
	}

	@Test
	public void videoIsHandedToAPlayerAppAndTheRadioStops() {
		CBN activity = Host.startApp().get();
		PlayerApp playerApp = PlayerApp.getInstance();
		// Live radio is started first so that the test can see whether handing a video on stops
		// it.
		activity.findViewById(R.id.btn_play_pause).performClick();
		Host.showTab(activity, "VÍDEOS");
		ListView list = (ListView) activity.findViewById(R.id.listVideos);
		View row = list.getChildAt(1);
		assertEquals("Música no estúdio", ((TextView) row.findViewById(R.id.txt_list_title)).getText().toString());
		assertEquals("Apresentação acústica gravada no estúdio da rádio.",
				((TextView) row.findViewById(R.id.txt_list_description)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_list_thumb).getVisibility());

		// A long press hands the video on and leaves the radio playing.
		assertTrue(playerApp.isPlayingLive());
		list.getChildAt(2).performLongClick();
		assertVideoHandedOn(activity, "http://localhost:8080/media/video/703.mp4");
		assertTrue(playerApp.isPlayingLive());

		list.performItemClick(row, 1, 1);
		assertVideoHandedOn(activity, "http://localhost:8080/media/video/702.mp4");
		// A tap on row 1, unlike the long press, also stops the live radio.
		assertFalse(playerApp.isPlayingLive());

		// On-demand audio is paused instead.
		Host.showTab(activity, "ÁUDIOS");
		ListView audios = (ListView) activity.findViewById(R.id.lst_audios);
		audios.performItemClick(audios.getChildAt(0), 0, 0);
		Host.settle(1500);
		// The settle lets playback begin before isPlayingAudio is read.
		assertTrue(playerApp.isPlayingAudio());
		Host.showTab(activity, "VÍDEOS");
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertVideoHandedOn(activity, "http://localhost:8080/media/video/701.mp4");
		assertFalse(playerApp.isPlayingAudio());

		// The top bar's help button: "Market" searches the store for a video player.
		activity.findViewById(R.id.container_top_bar).findViewById(103).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.msg_error_playing_videos), shadowOf(dialog).getMessage());
		assertEquals("Fechar", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		// The dialog uses the same message as the no-player toast, and its positive button starts
		// a market search URI whose space is left unencoded.
		assertEquals("market://search?q=video player", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void longPressHandsOnlyItsVideoOnAndAMissingPlayerIsReported() {
		CBN activity = Host.startApp().get();
		activity.findViewById(R.id.btn_play_pause).performClick();
		Host.showTab(activity, "VÍDEOS");
		ListView list = (ListView) activity.findViewById(R.id.listVideos);

		// Held and lifted, the press hands the video on once and the radio keeps playing.
		Ui.longPress(list, 2);
		assertVideoHandedOn(activity, "http://localhost:8080/media/video/703.mp4");
		// Ui.longPress sends real down and up events, and this second null check proves that the
		// release did not also count as a tap that handed on another video.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(PlayerApp.getInstance().isPlayingLive());

		// A video without media has nothing to hand on.
		Ui.longPress(list, 3);
		// Row 3 is the fourth video in the feed, the one with no media URL.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// No app plays the video: the user is told so.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Ui.tap(list, 0);
		assertEquals(activity.getString(R.string.msg_error_playing_videos), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playlistShowsTodaysLatestSongWithItsAlbumArt() {
		CBN activity = Host.startApp().get();
		Host.showTab(activity, "PLAYLIST");
		Gallery gallery = (Gallery) activity.findViewById(R.id.galleryProgramming);
		assertEquals(day(0), text(activity, R.id.current_date_playlist));
		assertEquals(5, gallery.getCount());
		// Today's page opens on its last song, index 4 of 5; the 64 px width shows its art came
		// from the sample server.
		assertEquals(4, gallery.getSelectedItemPosition());
		assertEquals("Samba da Ilha", text(activity, R.id.playlist_txt_music));
		assertEquals("Grupo Rede de Pesca", text(activity, R.id.playlist_txt_interprete));
		assertEquals(64, widthShown((ImageView) activity.findViewById(R.id.playlist_thumb_image)));

		// A song without an artist keeps the empty album.
		gallery.setSelection(0);
		// The settle lets the song fields and the art follow the new selection.
		Host.settle(1000);
		assertEquals("Vinheta da manhã", text(activity, R.id.playlist_txt_music));
		assertEquals("", text(activity, R.id.playlist_txt_interprete));
		assertEquals(R.drawable.albumvazio, artShown(activity));

		gallery.setSelection(2);
		Host.settle(1000);
		assertEquals("Caminho da Serra", text(activity, R.id.playlist_txt_music));
		// Song 2 has art again, so the thumb is replaced and not left on the empty album.
		assertEquals(64, widthShown((ImageView) activity.findViewById(R.id.playlist_thumb_image)));
	}

	@Test
	public void previousDayStepsBackAndNextStopsAtToday() {
		CBN activity = Host.startApp().get();
		Host.showTab(activity, "PLAYLIST");
		View previous = activity.findViewById(R.id.img_previous_playlist);
		View next = activity.findViewById(R.id.img_next_playlist);
		// On today's page there is no later day, so next starts out disabled.
		assertFalse(next.isEnabled());

		previous.performClick();
		previous.performClick();
		Host.settle(500);
		// Two clicks followed by one settle both take effect and give day(2). That day still has
		// five songs because the server answers any day's playlist with its default file.
		assertEquals(day(2), text(activity, R.id.current_date_playlist));
		assertTrue(next.isEnabled());
		assertEquals(5, ((Gallery) activity.findViewById(R.id.galleryProgramming)).getCount());

		next.performClick();
		assertEquals(day(1), text(activity, R.id.current_date_playlist));
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals(day(0), text(activity, R.id.current_date_playlist));
		// Each click on next moves one day without a settle, and the button is disabled again only
		// on reaching today.
		assertFalse(next.isEnabled());
	}

	@Test
	public void parsersReadTheVideoAndPlaylistFeeds() {
		Host.serveFeeds();
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<Video> videos = VideosXmlParser.parse(context, "http://localhost:8080/videos/videos.xml");
		assertEquals(4, videos.size());
		Video video = videos.get(2);
		assertEquals("703", video.getId());
		assertEquals("Bastidores da final", video.getTitle());
		assertEquals("Os bastidores do treino antes da final.", video.getDescriptionFormatted());
		assertEquals("http://localhost:8080/img/video3.png", video.getThumb());
		assertEquals("http://localhost:8080/media/video/703.mp4", video.getMidiaUrl());
		// A feed that answers 404 makes parse return null, not an empty list.
		assertNull(VideosXmlParser.parse(context, "http://localhost:8080/missing/videos.xml"));

		// The outer <musica> opens an entry, the inner one is the song, <hora> closes it.
		ArrayList<PlayList> songs = PlayListXmlParser.parse(context, "http://localhost:8080/playlist/15122026.xml");
		assertEquals(5, songs.size());
		assertEquals("Vinheta da manhã", songs.get(0).getMusica());
		// A song without an artist gives a null formatted artist rather than an encoded empty
		// string.
		assertNull(songs.get(0).getInterpreteFormatted());
		PlayList song = songs.get(1);
		assertEquals("Canção do Mar Aberto", song.getMusica());
		assertEquals("Banda Maré Alta", song.getInterprete());
		assertEquals("07:05", song.getHora());
		// The artist is percent-encoded as UTF-8 with %20 for spaces: "Maré" becomes "Mar%C3%A9".
		assertEquals("Banda%20Mar%C3%A9%20Alta", song.getInterpreteFormatted());
		// Of the small, medium and large album images, the medium one is the thumb.
		assertEquals("http://localhost:8080/img/album.png",
				ImagePlayListXmlParser.parse(context, "http://localhost:8080/playlist/album.xml", song).getThumb());
	}

	private static PhotoViewActivity viewPhoto(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class);
		intent.putExtra("photo", url);
		intent.putExtra("description", "Orla ao entardecer");
		Host.serveFeeds();
		// Feeds are served before setup because setup runs the activity's start-up with the photo
		// URL already in its intent; the settle then gives the photo time to arrive.
		PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
		Host.settle(1500);
		return activity;
	}

	@Test
	public void photoViewerShowsThePhotoZoomableWithItsCaption() {
		PhotoViewActivity activity = viewPhoto("http://localhost:8080/img/blog1.png");
		ImageView photo = (ImageView) activity.findViewById(R.id.imgPhotoView);
		assertEquals("Orla ao entardecer", text(activity, R.id.txtDescription));
		// MATRIX scaling is checked because it is what lets the photo be zoomed.
		assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
		assertEquals(64, widthShown(photo));
		// Contrasted with the next test: a photo that loads keeps the activity open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void photoThatCannotBeLoadedShowsTheErrorAndCloses() {
		PhotoViewActivity activity = viewPhoto("http://localhost:8080/missing/photo.png");
		assertEquals("Erro ao carregar imagem", ShadowToast.getTextOfLatestToast());
		// When the photo gets a 404, the activity shows the error toast and finishes itself.
		assertTrue(activity.isFinishing());
	}
}
