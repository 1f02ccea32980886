/*
 * Holds one station's details, each field set only by its setter or by the JSON reader. Being
 * Serializable, an instance can be put into a Bundle or Intent.
 */
package com.quamevan.baseapplication.model;

import java.io.Serializable;

/**
 * A station or region. Gson fills the fields straight from the regions JSON, so each field name
 * is the JSON key.
 */
public class Emissora implements Serializable {

	/**
	 * Fixed at 1 so that copies serialized earlier still read back. Changing it makes stored
	 * copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String frequency;
	private String urlStreamingHls;
	private String noArUrl;
	/**
	 * A boxed Double rather than double, so a missing coordinate stays null instead of becoming
	 * 0.0.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * Has only a setter here.
	 */
	private String locationState;

	public Emissora() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getUrlStreamingHls() {
		return urlStreamingHls;
	}

	public void setUrlStreamingHls(String urlStreamingHls) {
		this.urlStreamingHls = urlStreamingHls;
	}

	public String getNoArUrl() {
		return noArUrl;
	}

	public void setNoArUrl(String noArUrl) {
		this.noArUrl = noArUrl;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLocationState(String locationState) {
		this.locationState = locationState;
	}
}
