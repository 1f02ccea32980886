/*
 * Fetches a playlist XML and builds PlayList entries from it. A musica element plays two roles,
 * tracked by isMusica: the first opens a new entry and the next stores the trimmed song name. Id,
 * performer and album are set on the current entry. The hora element records the time and appends
 * the entry, so hora must come last in each entry. Any exception prints the stack trace and
 * returns null.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.PlayList;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PlayListXmlParser {
    private static final String TAG = "PlayListXmlParser";
    private static final String LIST = "lista";
    private static final String ALBUM = "album";
    private static final String MUSIC = "musica";
    private static final String ID = "id";
    private static final String HORA = "hora";
    private static final String INTERPRETE = "interprete";


    public static ArrayList<PlayList> parse(Context context, String url) {
        ArrayList<PlayList> playLists = null;
        PlayList playList = null;
        InputStream is = null;
        try {
            playLists = new ArrayList<PlayList>();
            XmlPullParser parser = Xml.newPullParser();
            is = HttpManager.loadUrl(url);
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            boolean isMusica = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // the outer "musica" element opens an entry, the nested one holds the song name
                    if (tag.equalsIgnoreCase(MUSIC) && !isMusica) {
                        isMusica = true;
                        playList = new PlayList();
                    } else if (tag.equalsIgnoreCase(MUSIC) && isMusica) {
                        isMusica = false;
                        playList.setMusica(parser.nextText().trim());

                    } else if (tag.equalsIgnoreCase(ID) && playList != null) {
                        // Integer.valueOf throws NumberFormatException on non-numeric text, which
                        // makes the whole parse return null. The null check skips ids that appear
                        // before the first entry.
                        playList.setId(Integer.valueOf(parser.nextText()));
                    } else if (tag.equalsIgnoreCase(INTERPRETE)) {
                        playList.setInterprete(parser.nextText().trim());

                    } else if (tag.equalsIgnoreCase(ALBUM)) {
                        playList.setAlbum(parser.nextText());
                    } else if (tag.equalsIgnoreCase(HORA)) {
                        playList.setHora(parser.nextText());
                        // The same entry object is added once for each hora tag it contains.
                        playLists.add(playList);
                    }
                }
                eventType = parser.next();
            }


        } catch (Exception e) {
            e.printStackTrace();
            playLists = null;
        } finally {
            IOUtilities.closeStream(is);
        }

        return playLists;
    }

}
