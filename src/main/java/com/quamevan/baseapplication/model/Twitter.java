/*
 * Holds one tweet with its date, author and links, filled by feed parsers through the setDate
 * overloads and the setters. The date is stored as a Date whatever form it arrives in. getFullDate
 * renders it with the shared format, and getTime renders it as elapsed time via TwitterLikeDate.
 * The copy constructor gives the copy its own urls list, so changes to one copy's links do not
 * reach the other.
 */
package com.quamevan.baseapplication.model;

import com.quamevan.baseapplication.util.TwitterLikeDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One tweet. id and message start as "" and the link list starts empty, ready for the parsers to
 * add to.
 */
public class Twitter {

	/**
	 * The date as favourites store it, e.g. "02/03/2015 10:00:00 -0300".
	 */
	public static final SimpleDateFormat FULL_DATE_OUTPUT_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss Z", Locale.US);

	/**
	 * The day only, e.g. "02/03/2015".
	 */
	public static final SimpleDateFormat DATE_OUTPUT_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

	/**
	 * created_at of the XML status feed, e.g. "Mon Mar 02 13:00:00 +0000 2015".
	 */
	private static final String CREATED_AT_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

	private String id = "";
	private String message = "";
	private String name;
	private String photo;
	private Date date;
	private ArrayList<String> urls = new ArrayList<String>();

	public Twitter() {
	}

	public Twitter(Twitter other) {
		this.id = other.id;
		this.message = other.message;
		this.name = other.name;
		this.photo = other.photo;
		// Both copies share the same Date object.
		this.date = other.date;
		// A new list holding the same strings. Strings are immutable, so this is enough to keep
		// the two lists of links apart.
		this.urls = new ArrayList<String>(other.urls);
	}

	/**
	 * @param date milliseconds since the epoch
	 */
	public void setDate(Long date) {
		// Unboxes the Long, so a null argument throws NullPointerException.
		this.date = new Date(date);
	}

	/**
	 * Parses created_at from the XML status feed; text that does not parse leaves the date unset.
	 */
	public void setDate(String date) {
		// A new formatter on each call, with Locale.US so that English day and month names parse
		// on any device.
		setDate(date, new SimpleDateFormat(CREATED_AT_FORMAT, Locale.US));
	}

	/**
	 * Parses the text with the given format; text that does not parse leaves the date unset.
	 */
	public void setDate(String date, SimpleDateFormat format) {
		try {
			// SimpleDateFormat.parse reads from the start of the text and ignores any text left
			// over, so only text that fails at the start reaches the catch.
			this.date = format.parse(date);
		} catch (ParseException e) {
			this.date = null;
		}
	}

	public Date getDateObject() {
		return date;
	}

	public String getFullDate() {
		// Uses the one static formatter, and a date must have been set for this to give text.
		return FULL_DATE_OUTPUT_FORMAT.format(date);
	}

	/**
	 * How long ago the tweet was made, e.g. "5 min".
	 */
	public String getTime() {
		return new TwitterLikeDate(date).getTwitterLikeDate();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The message with every http or https link taken out.
	 */
	public String getMessageWithoutUrls() {
		return message.replaceAll("\\s*https?://\\S+", "").trim();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	/**
	 * Stores the list passed in, not a copy.
	 */
	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}
}
