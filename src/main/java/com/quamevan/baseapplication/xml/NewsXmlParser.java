/*
 * Downloads a news list XML and turns it into News objects. Once a news tag has been seen, each id
 * element starts a new object, and date, title, friendly title and time fill it in. The time
 * element is what appends the object to the list, so an entry without time is never added. On any
 * exception the error is logged and null is returned. The stream is closed in finally either way.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.quamevan.baseapplication.model.News;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class NewsXmlParser {
    private static final String TAG = "NewsXmlParser";
    private static final String NEWS = "news";
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String FRIENDLY_TITLE = "friendly_title";
    private static final String DATE = "date";
    private static final String TIME = "time";


    public static ArrayList<News> parse(Context context, String url) {
        ArrayList<News> news = null;
        News newsObj = null;
        InputStream is = null;
        try {
            news = new ArrayList<News>();
            XmlPullParser parser = Xml.newPullParser();
            is = HttpManager.loadUrl(url);
            parser.setInput(is, null);

            int eventType = parser.getEventType();
            boolean isNews = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // isNews is never cleared, so after the first news tag every later id and date
                    // is accepted.
                    if (tag.equalsIgnoreCase(NEWS)) {
                        isNews = true;
                    } else if (tag.equalsIgnoreCase(ID) && isNews){
                        newsObj = new News();
                        newsObj.setId(parser.nextText());
                    } else if (tag.equalsIgnoreCase(DATE) && isNews) {
                        newsObj.setDate(parser.nextText());
                    } else if (tag.equalsIgnoreCase(TITLE) && newsObj.getTitle() == null) {
                        newsObj.setTitle(parser.nextText());
                    } else if (tag.equalsIgnoreCase(FRIENDLY_TITLE)) {
                        newsObj.setFriendlyTitle(parser.nextText());
                    } else if (tag.equalsIgnoreCase(TIME)) {
                          newsObj.setTime(parser.nextText());
                        // Each object enters the list when its time is read; a second time tag in
                        // one entry would add the same object twice.
                        news.add(newsObj);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying to load the articles xml", e);
            news = null;
        } finally {
            IOUtilities.closeStream(is);
        }

        return news;
    }

}
