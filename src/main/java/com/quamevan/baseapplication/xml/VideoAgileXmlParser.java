/*
 * Fetches a video listing XML and builds a Video for every content element, using its id and the
 * value that follows an AS_TITLE key. When the content element closes, the item URL is formed from
 * urlItemVideo, the id and a .xml suffix. VideoItemAgileXmlParser.parse then fills in the media
 * and thumbnail before the video is listed. This means one extra network load per video, run one
 * after another. Any exception returns null.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.Video;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class VideoAgileXmlParser {
	private static final String TAG = "VideosXmlParser";
	private static final String ID = "id";
	private static final String VALUE = "value";
	private static final String CONTENT = "content";
	private static final String KEY = "key";
	private static final String TITULO = "AS_TITLE";

	/**
	 * Load All Videos From XML, completing each one from its item XML
	 * 
	 * @param context the context
	 * @param url the address of the videos XML
	 * @param urlItemVideo the base address of each video's item XML
	 * @return the videos, or null on error
	 */
	public static ArrayList<Video> parse(Context context, String url, String urlItemVideo) {
		ArrayList<Video> videos = null;
		try {
			videos = new ArrayList<Video>();
			Video video = new Video();
			XmlPullParser parser = Xml.newPullParser();
			InputStream is = HttpManager.loadUrl(url);
			parser.setInput(is, null);

			int eventType = parser.getEventType();
			// Set by an AS_TITLE key and cleared once the following value element is read, so only
			// that value becomes the title.
			boolean isTitleValue = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equalsIgnoreCase(CONTENT)) {
						video = new Video();
                    } else if (tag.equalsIgnoreCase(ID)) {
						video.setId(parser.nextText());
					} else if (tag.equals(KEY)) {
						String keyValue = parser.nextText();
						if (keyValue.equals(TITULO)) {
                            isTitleValue = true;
						}
					} else if (tag.equalsIgnoreCase(VALUE) && isTitleValue) {
						video.setTitle(parser.nextText());
						isTitleValue = false;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if (tag.equalsIgnoreCase(CONTENT)) {
						// Example: with urlItemVideo "base/items/" and id "42", this gives
						// "base/items/42.xml".
						String videoItemUrl = String.format("%s%s.xml", urlItemVideo, video.getId());
						// The Video returned by the item parser replaces the current one before it
						// is added.
						video = VideoItemAgileXmlParser.parse(videoItemUrl, video);
						videos.add(video);
					}
				}
				eventType = parser.next();
			}
            IOUtilities.closeStream(is);
        } catch (Exception e) {
			videos = null;
		}

		return videos;
	}

}
