/*
 * Fetches a tweet timeline XML and builds one Twitter object per status. created_at opens a new
 * tweet only while isNewTweet is set, and the status end tag closes it, so later dates inside the
 * same status are ignored. Message and id are kept only while still blank, while name and photo
 * are overwritten by later tags. Link entities are collected into the tweet's URL list. At the
 * status end, a tweet without URLs gets the first link found in its text; the tweet is then added
 * and the flags are reset.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class TwitterXmlParser {
	private static final String TAG = "TwitterXmlParser";
	private static final String STATUS = "status";
	private static final String NAME = "name";
	private static final String PHOTO = "profile_image_url";
	private static final String DATE = "created_at";
	private static final String URLS = "urls";
	private static final String URL = "url";
	private static final String ID = "id";
	private static final String MESSAGE = "text";

	/**
	 * Load All Tweets From XML
	 * 
	 * @param context the context
	 * @param url the address of the tweets XML
	 * @return the tweets, or null on error
	 */
	public static ArrayList<Twitter> parse(Context context, String url) {
		ArrayList<Twitter> tweets = null;
		InputStream is = null;
		try {
			tweets = new ArrayList<Twitter>();
			Twitter tweet = null;
			XmlPullParser parser = Xml.newPullParser();
			is = HttpManager.loadUrl(url);
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			// Starts true so that the first created_at creates the first tweet.
			boolean isNewTweet = true;
			boolean isUrls = false;
			boolean isUrl = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equalsIgnoreCase(DATE) && isNewTweet) {
						isNewTweet = false;
						tweet = new Twitter();
						tweet.setDate(parser.nextText());
					} else if (tag.equalsIgnoreCase(MESSAGE) && tweet.getMessage().trim().equals("")) {
						tweet.setMessage(parser.nextText());

					} else if (tag.equalsIgnoreCase(ID) && tweet.getId().trim().equals("")) {
						tweet.setId(parser.nextText());
					} else if (tag.equalsIgnoreCase(NAME)) {
						// Every name tag in the status overwrites the name, so the last one seen
						// wins.
						tweet.setName(parser.nextText());
					} else if (tag.equalsIgnoreCase(URLS)) {
						// isUrls stays set until the status ends, so every later url element in
						// that status is treated as a link entity.
						isUrls = true;
					} else if (tag.equalsIgnoreCase(PHOTO)) {
						tweet.setPhoto(parser.nextText());
					} else if (tag.equalsIgnoreCase(URL) && isUrls && !isUrl) {
						// the outer "url" element wraps the one holding the link
						isUrl = true;
					} else if (tag.equalsIgnoreCase(URL) && isUrls && isUrl) {
						isUrl = false;
						try {
							String url1 = parser.nextText();
							if (url1 != null && !url1.trim().equals(""))
								tweet.getUrls().add(url1);
						} catch (Exception xmlPullException) {
							// A read error on a link aborts the whole method with null, bypassing
							// the list; the finally block still closes the stream.
							return null;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG && STATUS.equals(parser.getName())) {
					// no url entity: take the first link found in the message text
					if (tweet.getUrls().size() < 1) {
						String linkRegex = "\\bhttps?://[a-zA-Z0-9\\-.]+(?:(?:/[a-zA-Z0-9\\-._?,'+\\&%$=~*!():@\\\\]*)+)?";
						Pattern pattern = Pattern.compile(linkRegex);
						Matcher matcher = pattern.matcher(tweet.getMessage());
						if (matcher.find())
							tweet.getUrls().add(matcher.group());
					}
					tweets.add(tweet);
					// Resetting isNewTweet lets the next created_at start the next tweet.
					isNewTweet = true;
					isUrls = false;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			tweets = null;
		} finally {
			IOUtilities.closeStream(is);
		}

		return tweets;
	}

}
