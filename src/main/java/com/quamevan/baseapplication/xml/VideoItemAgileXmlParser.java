package com.quamevan.baseapplication.xml;

import android.util.Xml;

import com.quamevan.baseapplication.model.Video;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Completes a Video with media and thumbnail addresses taken from key/value pairs.
 */
public class VideoItemAgileXmlParser {
	private static final String VALUE = "value";
	private static final String KEY = "key";
	private static final String FILE = "ASD_FILE";
	private static final String THUMBNAIL = "ASD_THUMB";

	/**
	 * Load the media and thumbnail urls of a video from its item XML
	 * 
	 * @param url the address of the item XML
	 * @param video the video to complete
	 * @return the given video
	 */
	public static Video parse(String url, Video video) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream is = HttpManager.loadUrl(url);
			parser.setInput(is, null);

			int eventType = parser.getEventType();
			boolean isFileValue = false;
			boolean isThumbnailValue = false;
			// keyCount counts ASD_FILE and ASD_THUMB keys. Values are read only while fewer than
			// three were seen, so repeated keys later on are ignored.
			int keyCount =0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equalsIgnoreCase(KEY)) {
						String keyValue = parser.nextText();
						if (keyValue.equals(FILE)) {
							isFileValue = true;
							keyCount++;
						} else if (keyValue.equals(THUMBNAIL)) {
							isThumbnailValue = true;
							keyCount++;
						}
					} else if (tag.equalsIgnoreCase(VALUE) && keyCount < 3) {
						if (isFileValue) {
							// The resource path prefix is replaced by an absolute media host,
							// which makes the value a full address.
							String urlVideo = parser.nextText().replace("/deliverty/main/resources",
																 "http://cdn.media.example/resources");
							video.setMidiaUrl(urlVideo);
							isFileValue = false;
						}
						if (isThumbnailValue) {
							String urlThumbnail = parser.nextText().replace("/deliverty/main/resources",
																	 "http://cdn.media.example/resources");
							video.setThumb(urlThumbnail);
							isThumbnailValue = false;
						}
					}
				}
				eventType = parser.next();
			}

            IOUtilities.closeStream(is);

        } catch (Exception e) {

		}

		return video;
	}

}
