/*
 * Downloads an event's detail XML and returns an Evento holding the text of its description
 * element.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.Evento;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class EventDetailXmlParser {
    private static final String TAG = "EventDetailXmlParser";

    private static final String DESCRIPTION = "description";

    /*
		Método para fazer o parser do xml de detalhes de eventos
	 */
    public static Evento parse(Context context, String url) {
        InputStream stream = null;
        try {
            // With no description element, this empty Evento is returned rather than null; null
            // comes only from an exception.
            Evento evento = new Evento();
            XmlPullParser parser = Xml.newPullParser();
            String currentKey = "";

            stream = HttpManager.loadUrl(url);
            parser.setInput(stream, null);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    currentKey = parser.getName();
                    if (currentKey.equalsIgnoreCase(DESCRIPTION)) {
                        // Each description replaces the Evento, so when several appear only the
                        // last one's text is kept.
                        evento = new Evento();
                        evento.setDetalhe(parser.nextText());
                    }
                }
                eventType = parser.next();
            }
            return evento;
        } catch (Exception ex) {
            return null;
        } finally {
            // The stream is closed whether parsing returned normally or failed.
            IOUtilities.closeStream(stream);
        }
    }

}
