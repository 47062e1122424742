package com.lemon.sz.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dates, screen size, network state and the like.
 */
public class Tools {

	/** The current time as yyyy-MM-dd HH:mm:ss. */
	public static String getDateYYYYMMDDHHMMSS() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
