/*
 * Reads an RSS-style feed directly through java.net.URL, not through HttpManager, and converts
 * each item into a Post. Tags are handled only after an item start tag. Inside an item, title
 * creates the Post, and pubDate, description and link fill it, with each non-blank link appended
 * to the Post's URL list. The item end tag adds the Post and clears the flag. Errors return null,
 * and the stream is closed in finally.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.quamevan.baseapplication.model.Post;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PostXmlParser {
    private static final String TAG = "BlogXmlParser";
    private static final String ITEM = "item";
    private static final String NAME = "title";
    private static final String DATE = "pubDate";
    private static final String URLS = "urls";
    private static final String URL = "link";
    private static final String MESSAGE = "description";


    public static ArrayList<Post> parse(Context context, String url) {


        ArrayList<Post> campanhas = null;
        InputStream stream = null;
        try {
            campanhas = new ArrayList<Post>();
            Post campanha = null;
            XmlPullParser parser = Xml.newPullParser();


            // A failure to open the URL is only logged here, which leaves stream null when
            // setInput is called below.
            try {
                URL url1 = new URL(url);
                stream = url1.openStream();
            } catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }
            parser.setInput(stream, null);

            int eventType = parser.getEventType();
            boolean isCampanha = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase(ITEM)) {
                        isCampanha = true;
                    }
                    if (tag.equals("user_mentions")) {
                        System.out.println();
                    }
                    // Tags before the first item, such as the channel's own title, are ignored
                    // because isCampanha is still false.
                    if (isCampanha) {
                        if (tag.equalsIgnoreCase(NAME)) {
                            // Title starts a new Post, so it must be the first handled field of
                            // each item; earlier fields would be written to the previous Post.
                            campanha = new Post();
                            campanha.setTitle(parser.nextText());
                        } else if (tag.equalsIgnoreCase(DATE)) {
                            campanha.setDate(parser.nextText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && campanha.getDescription().trim().equals("")) {
                            campanha.setDescription(parser.nextText());
                        } else if (tag.equalsIgnoreCase(URL)) {
                             try {
                                    // nextText throws XmlPullParserException when the link element
                                    // holds child elements. That exception is swallowed here so
                                    // the rest of the item keeps parsing.
                                    String url1 = parser.nextText();
                                    if (url1 != null && !url1.trim().equals(""))
                                        campanha.getUrls().add(url1);
                            } catch (XmlPullParserException xmlPullException) {

                            }
                        }
                    }


                } else if (eventType == XmlPullParser.END_TAG && ITEM.equals(parser.getName())) {
                    // This end-tag check is case-sensitive, while start tags are matched with
                    // equalsIgnoreCase.
                    campanhas.add(campanha);
                   isCampanha = false;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("PostsXmlParser", "Erro : " + e.getMessage());
            campanhas = null;

        } finally {
            IOUtilities.closeStream(stream);
        }


        return campanhas;
    }

}
