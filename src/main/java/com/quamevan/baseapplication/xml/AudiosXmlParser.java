/*
 * Downloads a flat audio feed and builds one Audio per record, matching element names in any case.
 * A CHANNEL element starts a new Audio, the other known elements fill its fields, and TITULO also
 * appends it to the list. A record without TITULO is therefore never listed, and fields after
 * TITULO still land on the listed object until the next CHANNEL. Any exception returns null
 * instead of a partial list.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.Audio;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AudiosXmlParser {
	private static final String TAG = "AudiosXmlParser";
	private static final String DATA_PUBLICACAO = "DATA_PUBLICACAO";
	private static final String DESCRICAO = "DESCRICAO";
	private static final String MIDIA = "MIDIA";
	private static final String TITULO = "TITULO";
	private static final String CHANNEL = "CHANNEL";
	private static final String ID = "ID";

	/*
		Método para fazer o parser do rss de audios
	 */
	public static ArrayList<Audio> parse(Context context, String url) {
		try {
			ArrayList<Audio> listAudio = new ArrayList<Audio>();
			// Fields before the first CHANNEL go to this placeholder, which is listed only if a
			// TITULO follows them.
			Audio audio = new Audio();
			InputStream stream = null;
			XmlPullParser parser = Xml.newPullParser();
			String currentKey = "";

			stream = HttpManager.loadUrl(url);
			parser.setInput(stream, null);
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					currentKey = parser.getName();
					if (currentKey.equalsIgnoreCase(CHANNEL)) {
						audio = new Audio();
						audio.setChannel(parser.nextText());
					} else if (currentKey.equalsIgnoreCase(DATA_PUBLICACAO)) {
						// The publication date is stored as the element's raw text, without
						// parsing.
						audio.setDate(parser.nextText());
					} else if (currentKey.equalsIgnoreCase(DESCRICAO)) {
						audio.setDescription(parser.nextText());
					} else if (currentKey.equalsIgnoreCase(ID)) {
						audio.setId(parser.nextText());
					} else if (currentKey.equalsIgnoreCase(MIDIA)) {
						audio.setMidiaUrl(parser.nextText());
					} else if (currentKey.equalsIgnoreCase(TITULO)) {
						audio.setTitle(parser.nextText());
						listAudio.add(audio);
					}
				}
				eventType = parser.next();
			}
			IOUtilities.closeStream(stream);
			return listAudio;
		} catch (Exception ex) {
			return null;
		}
	}

}
