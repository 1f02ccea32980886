/*
 * Builds an AppConfig from a configuration XML read either from a URL or from a raw resource. Both
 * entry points share parseFile, log any exception and return null for it. parseFile collects two
 * URL strings and a map of regions, keyed by each region's name attribute, where each region maps
 * a child element name to its text.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import com.quamevan.baseapplication.model.AppConfig;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigXmlParser {
	private static final String TAG = "ConfigXmlParser";
	
	/*
		Método para fazer o parser do xml de configuração do app
	 */
	public static AppConfig parse(String url) {
		AppConfig appConfig = null;
		InputStream stream = null;
		try {
			stream = HttpManager.loadUrl(url);
			appConfig = parseFile(stream);
		} catch(Exception e) {
			Log.e(TAG, e.toString());
			appConfig = null;
		} finally {
			IOUtilities.closeStream(stream);
		}
		
		return appConfig;
	}
	
	/*
	 * @param context
	 * @param xmlRes raw resource holding the config xml
	 */
	public static AppConfig parse(Context context, int xmlRes) {
		AppConfig appConfig = null;
		try {
			Resources resources = context.getResources();
			InputStream stream = resources.openRawResource(xmlRes);
			appConfig = parseFile(stream);
			IOUtilities.closeStream(stream);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			appConfig = null;
		}

		return appConfig;
	}
	
	/*
	 * @param file InputStream from a raw resource or HttpManager
	 */
	private static AppConfig parseFile(InputStream file) throws XmlPullParserException, IOException  {
			AppConfig appConfig = null;
			Map<String, Map<String, String>> regions = null;
			Map<String, String> region = null;
			String currentKey = "";
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(file, null);
			int eventType = parser.getEventType();
			String attributeName = null;
			String urlRegions = null;
			String urlJaws = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					currentKey = parser.getName();
					// A config start tag creates the regions map, so it must come before any
					// region end tag or the put there throws.
					if (currentKey.equalsIgnoreCase("config")) {
						regions = new HashMap<String, Map<String, String>>();
					} else if (currentKey.equalsIgnoreCase("url_regions")) {
						urlRegions = parser.nextText();
					} else if (currentKey.equalsIgnoreCase("url_regions_jaws_key")) {
						urlJaws = parser.nextText();
					} else if (currentKey.equalsIgnoreCase("region")) {
						region = new HashMap<String, String>();
						// A region without a name attribute is stored under a null key, and a
						// later region with the same name replaces the earlier one.
						attributeName = parser.getAttributeValue(null, "name");
					} else {
						// Every other start tag writes its text into the current region, so such
						// elements must sit inside a region and hold only text. One placed before
						// the first region throws on the null map, and one with child elements
						// makes nextText throw.
						region.put(currentKey, parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equalsIgnoreCase("region")) {
						regions.put(attributeName, region);
					}
				}
				eventType = parser.next();
			}

			// The config is built even without a config element, in which case regions stays null.
			appConfig = new AppConfig();
			appConfig.setRegions(regions);
			appConfig.setUrlRegions(urlRegions);
			appConfig.setUrlRegionsJawsKey(urlJaws);
			return appConfig;
	}

}
