/*
 * Holds one audio item's fields, most with paired getters and setters; channel and description
 * have only setters here.
 */
package com.quamevan.baseapplication.model;

import java.util.Date;

/**
 * One on-demand audio.
 */
public class Audio {

	private String id;
	private String title;
	private String midiaUrl;
	private String channel;
	private String description;
	/**
	 * Set only by the Date overload of setDate. The String overload leaves it untouched and fills
	 * dateText instead, so the two may disagree.
	 */
	private Date date;
	private String dateText;

	public Audio() {
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Keeps the feed's text as it is.
	 */
	public void setDate(String dateText) {
		this.dateText = dateText;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMidiaUrl() {
		return midiaUrl;
	}

	public void setMidiaUrl(String midiaUrl) {
		this.midiaUrl = midiaUrl;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
