/*
 * Downloads a flat video list XML and builds one Video per CHANNEL element. CHANNEL starts an
 * object; thumbnail, description, id and media fill it; and TITULO sets the title and appends the
 * object, so TITULO has to close each record. Tag names are matched ignoring case. Any exception
 * returns null.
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

public class VideosXmlParser {
	private static final String TAG = "VideosXmlParser";
	private static final String TITULO = "TITULO";
	private static final String ID = "ID";
	private static final String DESCRICAO = "DESCRICAO";
	private static final String THUMBNAIL = "THUMBNAIL";
	private static final String MEDIA = "MEDIA";
	private static final String CHANNEL = "CHANNEL";

	/**
	 * Load All Videos From XML
	 * 
	 * @param context the context
	 * @param url the address of the videos XML
	 * @return the videos, or null on error
	 */
	public static ArrayList<Video> parse(Context context, String url) {
		ArrayList<Video> videos = null;
		try {
			videos = new ArrayList<Video>();
			// This first object only receives fields that appear before any CHANNEL element, and
			// it is listed only if a TITULO also comes before the first CHANNEL.
			Video video = new Video();

			XmlPullParser parser = Xml.newPullParser();
			InputStream is = HttpManager.loadUrl(url);
			parser.setInput(is, null);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equalsIgnoreCase(CHANNEL)) {
						video = new Video();
						video.setChannel(parser.nextText());
					} else if (tag.equalsIgnoreCase(THUMBNAIL)) {
						video.setThumb(parser.nextText());
					} else if (tag.equalsIgnoreCase(DESCRICAO)) {
						video.setDescription(parser.nextText());

                    } else if (tag.equalsIgnoreCase(ID)) {
						video.setId(parser.nextText());
					} else if (tag.equalsIgnoreCase(MEDIA)) {
						video.setMidiaUrl(parser.nextText());
					} else if (tag.equalsIgnoreCase(TITULO)) {
						video.setTitle(parser.nextText());
                        // A second TITULO before the next CHANNEL would add the same object to the
                        // list twice.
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
