/*
 * Downloads an events feed grouped by date and returns one EventoDate per date element, each
 * holding its events. A date start tag opens a group from its first attribute, an id starts an
 * Evento, and name fills it. A start element sets the start time, copies the group's formatted
 * date and appends the event, so it must come last among each event's fields. A group is listed at
 * its date end tag, and any exception returns null.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.Evento;
import com.quamevan.baseapplication.model.EventoDate;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class EventsXmlParser {
    private static final String TAG = "EventsXmlParser";

    private static final String DATE = "date";
    private static final String DAY = "day";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String START = "start";
    private static final String EVENT = "event";

    /*
		Método para fazer o parser do xml de eventos
	 */
    public static ArrayList<EventoDate> parse(Context context, String url) {
        InputStream stream = null;
        try {
            ArrayList<EventoDate> listEventoDate = new ArrayList<EventoDate>();
            EventoDate eventoDate = null;
            Evento evento = null;
            XmlPullParser parser = Xml.newPullParser();
            String currentKey = "";

            stream = HttpManager.loadUrl(url);
            parser.setInput(stream, null);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    currentKey = parser.getName();
                    if (currentKey.equalsIgnoreCase(DATE)) {
                        eventoDate = new EventoDate();
                        // The first attribute is read by position, whatever its name; a date
                        // element with no attributes throws and the whole result is null.
                        eventoDate.setDate(parser.getAttributeValue(0));
                    } else if (currentKey.equalsIgnoreCase(ID)) {
                        evento = new Evento();

                        evento.setId(parser.nextText());
                    } else if (currentKey.equalsIgnoreCase(NAME)) {
                        // A name before any id, or a start before any date, hits a null object and
                        // ends the parse with null.
                        evento.setName(parser.nextText());
                    } else if (currentKey.equalsIgnoreCase(START)) {
                        evento.setHoraInicio(parser.nextText());
                        // The date string comes from the current group, so every event is stamped
                        // with the date of the element enclosing it.
                        evento.setData(eventoDate.getDateFormatted());
                        eventoDate.getEventos().add(evento);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {

                    currentKey = parser.getName();
                    if (currentKey.equalsIgnoreCase(DATE)) {
                        if (eventoDate != null)
                            listEventoDate.add(eventoDate);
                    }
                }
                eventType = parser.next();
            }
            return listEventoDate;
        } catch (Exception ex) {
            return null;
        } finally {
            IOUtilities.closeStream(stream);
        }
    }

}
