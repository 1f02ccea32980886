/*
 * Bean for one news item. Only the title has a getter, every other field is write-only here, and
 * all fields start null.
 */
package com.quamevan.baseapplication.model;

/**
 * One news item. The title stays null until it is set.
 */
public class News {

	private String id;
	private String date;
	private String title;
	private String friendlyTitle;
	private String time;
	private String datePublished;
	private String origem;
	/**
	 * Width and height are kept as the text they arrive as, not parsed to numbers.
	 */
	private String width;
	private String height;
	private String photoUrl;
	private String html;

	public News() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFriendlyTitle(String friendlyTitle) {
		this.friendlyTitle = friendlyTitle;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDatePublished(String datePublished) {
		this.datePublished = datePublished;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setHtml(String html) {
		this.html = html;
	}
}
