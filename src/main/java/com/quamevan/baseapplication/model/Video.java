/*
 * Holds one video. The formatted getters trim the title and description and turn null into "", so
 * a view can show them directly.
 */
package com.quamevan.baseapplication.model;

/**
 * One video. The formatted getters give the text for display, "" when it is missing.
 */
public class Video {

	private String id;
	/**
	 * Has only a setter here.
	 */
	private String channel;
	private String title;
	private String description;
	private String thumb;
	private String midiaUrl;

	public Video() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleFormatted() {
		// E.g. "  Live show \n" gives "Live show", and null gives "".
		return title != null ? title.trim() : "";
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionFormatted() {
		return description != null ? description.trim() : "";
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getMidiaUrl() {
		return midiaUrl;
	}

	public void setMidiaUrl(String midiaUrl) {
		this.midiaUrl = midiaUrl;
	}
}
