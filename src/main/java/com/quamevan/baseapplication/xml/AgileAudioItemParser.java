/*
 * Downloads one audio item's XML, finds the value that follows the "ASD_FILE" key and rewrites its
 * path prefix into a full URL on a fixed host. It returns an empty string when no such pair exists
 * and null when any step throws. The stream is closed in every case.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class AgileAudioItemParser {

	public static String parse(Context context, String endPoint) {
		String txtContent = "";
		InputStream stream = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			String currentKey = "";

			stream = HttpManager.loadUrl(endPoint);
			parser.setInput(stream, null);
			int eventType = parser.getEventType();

			// the "value" tag following the "ASD_FILE" key holds the audio file path
			boolean isFileValue = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					currentKey = parser.getName();

					if (currentKey.equalsIgnoreCase("key")) {
						String keyValue = parser.nextText();
						// The key text is compared case-sensitively, while the tag names "key" and
						// "value" match in any case.
						if (keyValue.equals("ASD_FILE")) {
							isFileValue = true;
						}
					} else if (currentKey.equalsIgnoreCase("value") && isFileValue) {
						isFileValue = false;
						// If several "ASD_FILE" pairs occur, the last one's value is returned.
						txtContent = parser.nextText();
						txtContent = txtContent.replace("/deliverty/main/resources",
								"http://cdn.audio-host.example/resources");
					}
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			txtContent = null;
		} finally {
			IOUtilities.closeStream(stream);
		}

		return txtContent;
	}

}
