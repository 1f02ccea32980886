/*
 * Downloads JSON text from a URL and turns the objects in its "twitts" array into Twitter items.
 * The work runs in three separate try blocks: opening the stream, reading all of it into a string,
 * and parsing. A failure in one stage is logged and the later stages run with whatever was
 * produced. A network or read error therefore ends in an empty list, and a bad entry stops parsing
 * with the entries before it kept. The method never returns null.
 */
package com.quamevan.baseapplication.json;

import android.util.Log;

import com.quamevan.baseapplication.model.Twitter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta classe pega o json dado de uma url e retorna em um
 * ArrayList <Twitter>.
 */
public class TwitterJsonParser {

    // constructor
    public TwitterJsonParser() {

    }

    // function get json from url
    // by making HTTP GET method
    public ArrayList<Twitter> parse(String urlTwitter) {

        InputStream is = null;
        String json = "";
        // The list is created before any I/O, so every failure path still returns it, empty or
        // partly filled.
        ArrayList<Twitter> result= new ArrayList<Twitter>();

            // Makes the HTTP Request
        try {

            URL url = new URL(urlTwitter);
            is = url.openStream();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        try {
            // The stream is decoded as UTF-8. If opening failed, is is null, this line throws, and
            // the catch below leaves json as an empty string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so "\n" is put back to rejoin the text before
                // parsing.
                sb.append(line + "\n");
            }

            is.close();
            json = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        // parses the String to a JSONObject
        try {
            // Getting Array of twitts
            JSONObject jsonObj = new JSONObject(json);
            // A missing "twitts" key, or an empty json string, throws JSONException here, and an
            // empty list is returned.
            JSONArray listTwitter = jsonObj.getJSONArray(STATUS);

            // looping through All twitts
            for (int i = 0; i < listTwitter.length(); i++) {
                Twitter twitter = new Twitter();
                // dateTime is read as a number; a non-numeric value throws and ends the loop at
                // this entry.
                twitter.setDate(Long.valueOf(listTwitter.getJSONObject(i).getLong(DATE)));
                twitter.setMessage(listTwitter.getJSONObject(i).getString(MESSAGE));
                // The numeric id is kept as its decimal string, for example 42 becomes "42".
                twitter.setId(String.valueOf(listTwitter.getJSONObject(i).getLong(ID)));
                twitter.setName(listTwitter.getJSONObject(i).getString(NAME));
                twitter.setPhoto(listTwitter.getJSONObject(i).getString(PHOTO));
                ArrayList<String> twitterUrl = new ArrayList<String>();
                // URLs come first from entities.urls and then from entities.media, each entry's
                // "url" field taken in array order.
                if(listTwitter.getJSONObject(i).has(ENTITIES)) {
                    JSONObject entitiesObj = listTwitter.getJSONObject(i).getJSONObject(ENTITIES);
                    // getJSONArray throws if "urls" is absent, so an entities object without it
                    // ends parsing at this entry.
                    JSONArray listUrl = entitiesObj.getJSONArray(URLS);
                    if (listUrl != null) {
                        for (int j = 0; j < listUrl.length(); j++) {
                            twitterUrl.add(listUrl.getJSONObject(j).getString(URL));
                        }
                    }
                    // isNull is true both when "media" is missing and when it is JSON null, so
                    // either case skips the media URLs.
                    if (!entitiesObj.isNull(MEDIA)) {
                        JSONArray listUrlMedia = entitiesObj.getJSONArray(MEDIA);
                        if (listUrlMedia != null) {
                            for (int j = 0; j < listUrlMedia.length(); j++) {
                                twitterUrl.add(listUrlMedia.getJSONObject(j).getString(URL));
                            }
                        }

                    }
                    // setUrls is called only when at least one URL was found. Otherwise the item
                    // keeps whatever urls value a new Twitter starts with.
                    if (twitterUrl.size() > 0) {
                        twitter.setUrls(twitterUrl);
                    }
                }
                result.add(twitter);
            }
        } catch (JSONException e) {
            // Items added before the failing entry stay in result and are returned.
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        } catch (Exception e) {
            Log.e("JSON Parser", "Error " + e.toString());
        }

        // returns the list of twitters
        return result;

    }

    /**
     * JSON field names read from each entry in the "twitts" array.
     */
    private static final String PHOTO = "profileImage";
    private static final String NAME = "autorName";
    private static final String DATE = "dateTime";
    private static final String MESSAGE = "text";
    private static final String URLS = "urls";
    private static final String MEDIA = "media";


    private static final String ENTITIES = "entities";
    private static final String STATUS = "twitts";
    private static final String ID = "id";
    private static final String URL = "url";

}
