/*
 * Loads a broadcast schedule XML and flattens it into Programming entries. The label attribute of
 * a weekday element is remembered and stamped onto every entry whose title follows, until the next
 * weekday element. Each title starts an entry, hour fills it, and sinopse completes it and appends
 * it, so an entry without a sinopse is not listed. Errors return null, and the stream is closed in
 * finally.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.Programming;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ProgrammingXmlParser {
    private static final String TAG = "ProgrammingXmlParser";
    private static final String WEEKDAY = "weekday";
    private static final String TITLE = "title";
    private static final String HOUR = "hour";
    private static final String SINOPSE = "sinopse";

    /**
     * Load the programming schedule from XML
     *
     * @param context the context
     * @param url     the address of the programming XML
     * @return the programming entries, or null on error
     */
    public static ArrayList<Programming> parse(Context context, String url) {
        ArrayList<Programming> programmings = null;
        Programming programming = null;
        // Starts as an empty string, so titles that appear before any weekday element get an empty
        // weekday.
        String weekday = "";
        InputStream is = null;
        try {
            programmings = new ArrayList<Programming>();
            XmlPullParser parser = Xml.newPullParser();
            is = HttpManager.loadUrl(url);

            parser.setInput(is, null);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase(WEEKDAY)) {
                        // An empty namespace reads the plain label attribute. If the attribute is
                        // absent, getAttributeValue returns null, and that null is copied to the
                        // following entries.
                        weekday = parser.getAttributeValue("", "label");
                    } else if (tag.equalsIgnoreCase(TITLE) ) {
                        // Example: for <weekday
                        // label="Mon"><title>A</title><hour>8</hour><sinopse>x</sinopse>, entry A
                        // gets weekday Mon and hour 8, and is added when sinopse is read.
                        programming  = new Programming();
                        programming.setWeekday(weekday);
                        programming.setTitle(parser.nextText());
                    } else if (tag.equalsIgnoreCase(HOUR)) {
                        programming.setHour(parser.nextText());
                    } else if (tag.equalsIgnoreCase(SINOPSE)) {
                        programming.setSinopse(parser.nextText());
                        programmings.add(programming);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            programmings = null;
        } finally {
            IOUtilities.closeStream(is);
        }

        return programmings;
    }

}
