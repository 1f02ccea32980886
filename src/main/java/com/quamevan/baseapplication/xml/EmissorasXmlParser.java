/*
 * Reads the list of stations from a compiled XML resource, with no network access, matching
 * element names in any case. ID starts a new Emissora, TITLE is stored as its frequency and
 * SUBTITLE as its name. STREAMING sets the HLS stream URL and appends the station, so each record
 * must open with ID and close with STREAMING. Any failure is logged as a warning and yields null
 * rather than a partial list.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Log;

import com.quamevan.baseapplication.model.Emissora;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class EmissorasXmlParser {
	private static final String LOG_TAG = "EmissorasXmlParser";

	private static final String ID 		= "ID";
	private static final String STATE 	= "STATE";
	private static final String TITLE 	= "TITLE";
	private static final String SUBTITLE= "SUBTITLE";
	private static final String LATITUDE= "LATITUDE";
	private static final String LONGITUDE="LONGITUDE";
	private static final String STREAMING="STREAMING";
	
	/*
		Método para fazer o parser do xml de emissoras
	 */
	public static ArrayList<Emissora> parse(Context context, Integer xmlRes) {
		ArrayList<Emissora> listEmissoras = null;
		try {
			listEmissoras = new ArrayList<Emissora>();
			Emissora emissora = null;
			
			String currentKey = "";
			// A null xmlRes fails while unboxing here, inside the try, so it too ends in null.
			XmlPullParser parser = context.getResources().getXml(xmlRes);
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					currentKey = parser.getName();
					if (currentKey.equalsIgnoreCase(ID)) {
						emissora = new Emissora();
						emissora.setId(Integer.valueOf(parser.nextText()));
					} else if (currentKey.equalsIgnoreCase(STATE)) {
						emissora.setLocationState(parser.nextText());
					} else if (currentKey.equalsIgnoreCase(TITLE)) {
						emissora.setFrequency(parser.nextText());
					} else if (currentKey.equalsIgnoreCase(SUBTITLE)) {
						emissora.setName(parser.nextText());
					} else if (currentKey.equalsIgnoreCase(LATITUDE)) {
						// Coordinates go through Double.valueOf, so text like "-23.5" works while
						// an empty or comma-decimal value throws NumberFormatException.
						emissora.setLatitude(Double.valueOf(parser.nextText()));
					} else if (currentKey.equalsIgnoreCase(LONGITUDE)) {
						emissora.setLongitude(Double.valueOf(parser.nextText()));
					} else if (currentKey.equalsIgnoreCase(STREAMING)) {
						emissora.setUrlStreamingHls(parser.nextText());
						listEmissoras.add(emissora);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Erro ao fazer o parser do xml de emmissoras: ", e);
			listEmissoras = null;
		}
		
		return listEmissoras;
	}

}
