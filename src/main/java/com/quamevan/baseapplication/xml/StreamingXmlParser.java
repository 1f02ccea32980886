/*
 * Fetches the now-playing XML of a web radio and reduces it to one Streaming object. The app id
 * selects both the encoding and the tag set. For id 108, only the first nome element is read and
 * its CDATA wrapper is stripped; the result is then matched against a regex from ConfigManager to
 * set the alternative-stream flag. For other ids, programa, musica, artista and album are read,
 * and album ends the scan. Any exception returns null, and the stream is closed in finally.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.Streaming;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Xml parser class for the streaming feature
 * <p/>
 * Streaming Media information
 */
public class StreamingXmlParser {
    private static final String TAG = "StreamingXmlParser";
    private static final String PROGRAMA = "programa";
    private static final String ARTISTA = "artista";
    private static final String MUSICA = "musica";
    private static final String ALBUM = "album";
    /* Gaucha */
    private static final String NOME = "nome";
    /**
     * The greedy group captures everything between the first CDATA opener and the last closer in
     * the string.
     */
    private static Pattern cdataPattern = Pattern
            .compile("<!\\[CDATA\\[(.+)]]>");

    /**
     * Returns the input unchanged when it has no CDATA marker or the pattern does not match. For
     * example, "<![CDATA[Morning Show]]>" becomes "Morning Show".
     */
    private static String removeCDATA(String string) {
        if (string.contains("CDATA") && cdataPattern != null) {
            Matcher m = cdataPattern.matcher(string);
            if (m.find()) {
                string = m.group(1);
            }
        }

        return string;
    }

    /**
     * Parse and load the program, music, artist and album being played on
     * the web radio and return a object {@link com.quamevan.baseapplication.model.Streaming}
     *
     * @param context - The context of application
     * @param url     - The URL from the xml streaming information music
     * @param idApp   - The id from the radio streaming
     * @return A {@link com.quamevan.baseapplication.model.Streaming} with
     * the streaming information, or null on error
     */
    public static Streaming parse(Context context, String url, int idApp) {
        Streaming streaming = null;
        InputStream is = null;
        try {
            // Created before parsing, so a feed without the expected tags still yields a Streaming
            // object and not null.
            streaming = new Streaming();
            XmlPullParser parser = Xml.newPullParser();
            is = HttpManager.loadUrl(url);
            // radio 108 serves its feed in ISO-8859-1
            if (idApp == 108) {
                parser.setInput(is, "ISO-8859-1");
            } else {
                parser.setInput(is, "UTF-8");
            }

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();

                    if (idApp == 108) {
                        if (tag.equalsIgnoreCase(NOME)) {
                            // A fresh object replaces the initial one, and the break below stops
                            // the scan at the first nome element.
                            streaming = new Streaming();
                            streaming.setProgram(removeCDATA(parser.nextText()));
                            break;
                        }
                    } else {
                        if (tag.equalsIgnoreCase(PROGRAMA)) {
                            // Each programa starts a new object, so musica, artista and album must
                            // follow it to appear in the result.
                            streaming = new Streaming();
                            streaming.setProgram(parser.nextText());
                        } else if (tag.equalsIgnoreCase(MUSICA)) {
                            streaming.setMusic(parser.nextText());
                        } else if (tag.equalsIgnoreCase(ARTISTA)) {
                            streaming.setArtistName(parser.nextText());
                        } else if (tag.equalsIgnoreCase(ALBUM)) {
                            streaming.setAlbum(parser.nextText());
                            // Stopping at album means any tags after it are never read.
                            break;
                        }
                    }

                }
                eventType = parser.next();
            }

            if (idApp == 108) {
                ConfigManager configManager = new ConfigManager(context);
                // When the key is absent, the flag is left as it is. Otherwise String.matches
                // requires the whole program name to match the expression, not just part of it.
                String regExp = configManager.getConfigValueForKey("regex_alternative_stream");
                if(regExp!=null) {
                    if (streaming.getProgram().matches(regExp)) {
                        streaming.setUseAlternativeStream(true);
                    } else {
                        streaming.setUseAlternativeStream(false);
                    }
                }
            }
        } catch (Exception e) {
            streaming = null;
        } finally {
            IOUtilities.closeStream(is);
        }

        return streaming;

    }

}
