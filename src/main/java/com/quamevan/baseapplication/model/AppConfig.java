/*
 * Plain holder for the remote configuration, filled through its setters and read through the
 * getters. It does no checking, so each value is null until it is set.
 */
package com.quamevan.baseapplication.model;

import java.util.Map;

/**
 * The remote config: the values of each region, keyed by region name, and the regions feed with
 * its key.
 */
public class AppConfig {

	/**
	 * Both maps are stored as passed, so a caller that changes them changes the config too.
	 */
	private Map<String, Map<String, String>> regions;
	private String urlRegions;
	private String urlRegionsJawsKey;

	public AppConfig() {
	}

	public Map<String, Map<String, String>> getRegions() {
		return regions;
	}

	public void setRegions(Map<String, Map<String, String>> regions) {
		this.regions = regions;
	}

	public String getUrlRegions() {
		return urlRegions;
	}

	public void setUrlRegions(String urlRegions) {
		this.urlRegions = urlRegions;
	}

	public String getUrlRegionsJawsKey() {
		return urlRegionsJawsKey;
	}

	public void setUrlRegionsJawsKey(String urlRegionsJawsKey) {
		this.urlRegionsJawsKey = urlRegionsJawsKey;
	}
}
