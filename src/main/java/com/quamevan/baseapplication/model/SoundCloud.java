/*
 * Bare holder for one track; SoundCloudAdapter shows its title field.
 */
package com.quamevan.baseapplication.model;

/**
 * One SoundCloud track, read through its fields.
 */
public class SoundCloud {

	public String id;
	public String title;
	public String stream_url;
	public boolean streamable;
}
