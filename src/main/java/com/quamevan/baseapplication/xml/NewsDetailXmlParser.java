/*
 * Downloads one news item's XML and walks it with a pull parser, filling a single News from the
 * first id element and the fields that follow it. A type element puts the parser into photo or
 * HTML mode, and that mode decides how the next content element is read. Photo content becomes an
 * image URL built from a string resource. HTML content is stored and ends the scan. Any exception
 * makes parse return null instead of a partially filled News.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.News;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class NewsDetailXmlParser {
    private static final String TAG = "NewsDetailXmlParser";
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String DATEPUBLISHED = "datepublished";
    private static final String DATE = "datepublished_date";
    private static final String TIME = "datepublished_hour";
    private static final String RECORD = "record";
    private static final String ORIGEM = "origem";
    private static final String TYPE = "type";
    private static final String TEXTO = "TEXTO";
    private static final String CONTENT = "content";
    private static final String SMALL_PHOTO = "SMALL_PHOTO";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";


    /**
     * The first id element creates the News, so a record must open with id; every other setter
     * runs against that object.
     */
    public static News parse(Context context, String url) {
        News news = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            InputStream is = HttpManager.loadUrl(url);
            parser.setInput(is, null);

            int eventType = parser.getEventType();
            boolean isHtml = false;
            boolean isPhoto = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // The news == null test lets only the first id create the object. Later id
                    // elements match no other branch and are skipped.
                    if (tag.equalsIgnoreCase(ID) && news == null){
                        news = new News();
                        news.setId(parser.nextText());
                    } else if (tag.equalsIgnoreCase(DATE)) {
                        news.setDate(parser.nextText());
                    } else if (tag.equalsIgnoreCase(TITLE)) {
                        news.setTitle(parser.nextText());
                    } else if (tag.equalsIgnoreCase(DATEPUBLISHED)) {
                        news.setDatePublished(parser.nextText());
                    } else if (tag.equalsIgnoreCase(ORIGEM)) {
                        news.setOrigem(parser.nextText());
                    } else if (tag.equalsIgnoreCase(TYPE)) {
                        // Type values are compared case-sensitively with equals, unlike tag names.
                        // Any value other than the two known ones leaves both mode flags
                        // unchanged.
                        String tipo = parser.nextText();
                        if(tipo.equals(SMALL_PHOTO)){
                            isPhoto = true;
                        }else if(tipo.equals(TEXTO)){
                            isHtml = true;
                        }
                    } else if (tag.equalsIgnoreCase(TIME)) {
                        news.setTime(parser.nextText());
                    }  else if (isPhoto && tag.equalsIgnoreCase(WIDTH)) {
                        news.setWidth(parser.nextText());
                    }else if (isPhoto && tag.equalsIgnoreCase(HEIGHT)) {
                        news.setHeight(parser.nextText());
                    } else if (tag.equalsIgnoreCase(CONTENT)) {
                        if(isPhoto){
                            String photoImage = parser.nextText().trim();
                            // The trimmed content is substituted into the url_image format string
                            // to build the full photo URL.
                            photoImage = context.getString(R.string.url_image,photoImage);
                            news.setPhotoUrl(photoImage);
                            // Clearing isPhoto lets a later type element choose the mode for the
                            // next content element.
                            isPhoto = false;
                        }else if(isHtml){
                            news.setHtml(parser.nextText());
                            // Leaving the loop here means nothing after the HTML body is parsed,
                            // including any later tags.
                            break;
                        }
                    }
                }
                eventType = parser.next();
            }
            IOUtilities.closeStream(is);
        } catch (Exception e) {
            news = null;

        }
        return news;
    }

}
