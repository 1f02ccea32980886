/*
 * Formats the time elapsed since a stored Date as a count and a short unit label; the Date
 * defaults to now when none is given.
 */
package com.quamevan.baseapplication.util;

import java.util.Date;

public class TwitterLikeDate {

	private Date date;
	
	public TwitterLikeDate() {
		this(new Date());
	}
	
	public TwitterLikeDate(Date date) {
		this.date = date;
	}
	
	public String getTwitterLikeDate() {
		Date now = new Date();
		long ago = date.getTime();
				
		long diff=(now.getTime()-ago)/1000;
		String unit = "s";
		int timeDiff = (int) diff;
		// Each branch needs strictly more than its threshold, so the largest unit exceeded wins
		// and the count is truncated: a 90000-second gap passes the day test and yields "1 d",
		// while exactly 60 seconds stays "60 s". Months are 28-day blocks, and a future date gives
		// negative seconds.
		if (diff > (60L * 60 * 24 * 365)) {
			unit = "a";
			timeDiff = (int) (diff / (60L * 60 * 24 * 365));
		}
		else if (diff > (60L * 60 * 24 * 28)) {
			unit = "m";
			timeDiff = (int) (diff / (60L * 60 * 24 * 28));
		}
		else if (diff > (60L * 60 * 24 * 7)) {
			unit = "sem";
			timeDiff = (int) (diff / (60L * 60 * 24 * 7));
		}
		else if (diff > (60L * 60 * 24)) {
			unit = "d";
			timeDiff = (int) (diff / (60L * 60 * 24));
		}
		else if (diff > (60L * 60)) {
			unit = "h";
			timeDiff = (int) (diff / (60L * 60));
		}
		else if (diff > 60L) {
			unit = "min";
			timeDiff = (int) (diff / 60L);
		}
		 
		return timeDiff + " " + unit;
	}
}
