/*
 * Downloads playlist XML with OkHttp and stores the text of the first medium-sized image element
 * as the thumb of the given PlayList. It returns that PlayList once a thumb is found, and returns
 * it unchanged when none is. It returns null for a non-2xx response, a missing body or any
 * exception.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.PlayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;

public class ImagePlayListXmlParser {
	private static final String TAG = "ImagePlayListXmlParser";
	private static final String SMALL = "small";
	private static final String MEDIUM = "medium";
	private static final String LARGE = "large";
	private static final String IMAGE = "image";

	/*
		Método para fazer o parser do para obter a imagem thumb da playlist
	 */
	public static PlayList parse(Context context, String url, PlayList playList) {
		Response response = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			String currentKey = "";

			// A new client is created per call, and execute blocks, so this must run off the
			// Android main thread.
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).build();

			ResponseBody body;
			response = client.newCall(request).execute();
			if (response.isSuccessful()
					&& (body = response.body()) != null) {
				parser.setInput(body.byteStream(), null);
			}
			else{
				// The finally block still closes the response on this early return.
				return null;
			}

			int eventType = parser.getEventType();

			boolean image = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					currentKey = parser.getName();
					// The size attribute is read with an empty namespace, and the text of the first
					// medium image is the thumb.
					if (currentKey.equalsIgnoreCase(IMAGE) && !image) {
						if (parser.getAttributeValue("", "size") != null
								&& parser.getAttributeValue("", "size").equals(MEDIUM)) {
							image = true;
						}

					}
					if (image) {
						// The flag is set on the image tag itself, so nextText reads that same
						// element's text.
						playList.setThumb(parser.nextText());
						return playList;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			playList = null;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return playList;
	}

}
