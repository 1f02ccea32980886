/*
 * Reads a feed in which each "content" element becomes an Audio with an id, a publication date and
 * the title held in the value after an "AS_TITLE" key. When a content element closes, a second
 * request fetches that item's own XML through AgileAudioItemParser to get the media URL. A feed of
 * n items therefore costs n plus one downloads, all on the calling thread. Any exception, from the
 * network or from a bad date, drops the whole list and returns null.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.Audio;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class AudioAgileXmlParser {

	/*
		Método para fazer o parser do rss de novos audio da agile media
	 */
	public static ArrayList<Audio> parse(Context context, String url, String endPointAudioItem) {
		try {
			ArrayList<Audio> listAudioDetalhe = new ArrayList<Audio>();
			// A placeholder Audio lets fields seen before the first content element be set without
			// a null check; it is never added to the list.
			Audio audioDetalhe = new Audio();
			InputStream stream = null;
			XmlPullParser parser = Xml.newPullParser();

			stream = HttpManager.loadUrl(url);
			parser.setInput(stream, null);
			int eventType = parser.getEventType();

			boolean isTitleValue = false;
			String currentKey = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					currentKey = parser.getName();

					if (currentKey.equalsIgnoreCase("content")) {
						audioDetalhe = new Audio();
					} else if (currentKey.equalsIgnoreCase("publicationDate")) {
						String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
						SimpleDateFormat simpleDateFormatCrude = new SimpleDateFormat(dateFormat);
						String txtDate = parser.nextText();
						// A date that does not match the pattern throws ParseException, which the
						// outer catch turns into a null result.
						Date date = simpleDateFormatCrude.parse(txtDate);
						audioDetalhe.setDate(date);
					} else if (currentKey.equalsIgnoreCase("id")) {
						audioDetalhe.setId(parser.nextText());
					} else if (currentKey.equalsIgnoreCase("key")) {
						String keyValue = parser.nextText();
						if (keyValue.equals("AS_TITLE")) {
							isTitleValue = true;
						}
					} else if (currentKey.equalsIgnoreCase("value") && isTitleValue) {
						isTitleValue = false;
						audioDetalhe.setTitle(parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {

					currentKey = parser.getName();
					if (currentKey.equalsIgnoreCase("content")){
						// With endPointAudioItem "base/" and id "42" this builds "base/42.xml"; an
						// item whose id was never set gives "base/null.xml".
						String audioItemUrl = String.format("%s%s.xml", endPointAudioItem, audioDetalhe.getId());
						String audioUrl = AgileAudioItemParser.parse(context, audioItemUrl);
						// The media URL may be null after a failed item request, or empty when the
						// item has no file entry; the Audio is added either way.
						audioDetalhe.setMidiaUrl(audioUrl);
						listAudioDetalhe.add(audioDetalhe);
					}
				}
				eventType = parser.next();
			}
			IOUtilities.closeStream(stream);
			return listAudioDetalhe;
		} catch (Exception ex) {
			return null;
		}
	}

}
