/*
 * Holds one RSS item. setDate stores the raw pubDate text, and the text is parsed only when
 * getTime asks for the elapsed-time text that TwitterLikeDate produces. The urls list is created
 * with the post and returned directly, so callers add links to it in place.
 */
package com.quamevan.baseapplication.model;

import com.quamevan.baseapplication.util.TwitterLikeDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One RSS item. The description starts empty and the link list starts empty, ready for the
 * parser to add to.
 */
public class Post {

	/**
	 * The RSS pubDate form, e.g. "Mon, 02 Mar 2015 10:00:00 -0300".
	 */
	public static final String PUB_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

	private String title;
	private String date;
	/**
	 * Starts as "", so the getter returns null only if a caller sets null.
	 */
	private String description = "";
	private List<String> urls = new ArrayList<String>();

	public Post() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * How long ago the item was published, e.g. "5 min", or "" when there is no pubDate
	 * or it does not parse.
	 */
	public String getTime() {
		if (date == null) {
			return "";
		}
		try {
			// A new formatter is built on every call, with Locale.US so that English day and month
			// names match on any device.
			return new TwitterLikeDate(new SimpleDateFormat(PUB_DATE_FORMAT, Locale.US).parse(date))
					.getTwitterLikeDate();
		} catch (ParseException e) {
			return "";
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getUrls() {
		return urls;
	}
}
