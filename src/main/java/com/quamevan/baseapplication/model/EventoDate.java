/*
 * Groups one day's events. setDate parses the feed text into a Date, getDay, getMonth and getYear
 * read its parts through a Calendar, and getDateFormatted writes it back out. The eventos list is
 * created with the object and handed out directly, so callers add events to it in place.
 */
package com.quamevan.baseapplication.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One day of the events feed with its events. The feed gives the day as yyyy-MM-dd, and
 * getDateFormatted gives it back in that form for the detail URL.
 */
public class EventoDate implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	private Date date;
	private ArrayList<Evento> eventos = new ArrayList<Evento>();

	public EventoDate() {
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Parses the feed's date text; text that does not parse leaves the date unset.
	 */
	public void setDate(String date) {
		try {
			// Parsed in the device's default time zone with Locale.US, so "2015-03-02" becomes
			// midnight of that day in local time.
			this.date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			this.date = null;
		}
	}

	public String getDateFormatted() {
		// Uses the same pattern and zone as setDate, so a parsed "2015-03-02" comes back
		// unchanged. A date must have been set first.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	public ArrayList<Evento> getEventos() {
		return eventos;
	}

	public int getDay() {
		return getCalendar().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * January is 1.
	 */
	public int getMonth() {
		// Calendar.MONTH counts from 0, hence the +1.
		return getCalendar().get(Calendar.MONTH) + 1;
	}

	public int getYear() {
		return getCalendar().get(Calendar.YEAR);
	}

	private Calendar getCalendar() {
		// Calendar.getInstance uses the default zone, matching the parse, so the fields give the
		// same day the feed named.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
