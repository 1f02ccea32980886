/*
 * Bean for one blog entry, read by BlogAdapter for its title and image; every field is null until
 * its setter runs.
 */
package com.quamevan.baseapplication.model;

/**
 * One blog entry. The url stays null until it is set.
 */
public class Blog {

	private String title;
	private String url;
	private String image;

	public Blog() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
