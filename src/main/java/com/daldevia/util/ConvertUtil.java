package com.daldevia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns values sent by the service into the form the screens show.
 */
public class ConvertUtil {

	/**
	 * The service sends amounts as whole fen (1/100 yuan); the screens show yuan, e.g. 1250
	 * gives 12.5, shown as "￥12.50".
	 * 
	 * @param price
	 *            amount in fen
	 * @return amount in yuan
	 */
	public static double getPrice(int price) {
		// Dividing by 100.0, not 100, keeps the fen. Integer division would turn 1250 into 12, not
		// 12.5.
		return price / 100.0;
	}

	/**
	 * 日期，例如 2014-10-08 (used for the fruit bar articles)
	 * 
	 * @param strDate
	 *            date as the service sends it
	 * @return the day, or the text unchanged when it is no date
	 */
	public static String getDate(String strDate) {
		return formatDate(strDate, "yyyy-MM-dd");
	}

	/**
	 * 日期时间，例如 2014-10-08 12:30 (used for the order time)
	 * 
	 * @param strDate
	 *            date as the service sends it
	 * @return day and time, or the text unchanged when it is no date
	 */
	public static String getDateTime(String strDate) {
		return formatDate(strDate, "yyyy-MM-dd HH:mm");
	}

	/**
	 * A null date shows as empty text, and text that is no date shows as it came, so a bad value
	 * never hides the field.
	 */
	private static String formatDate(String strDate, String pattern) {
		if (strDate == null) {
			return "";
		}
		Date date = parseDate(strDate);
		if (date == null) {
			return strDate;
		}
		// A new SimpleDateFormat on each call, because that class is not thread-safe and cannot be
		// shared.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * Reads the two forms a date comes in: the JSON date of the service, "/Date(1412742600000+0800)/"
	 * (milliseconds since 1970 UTC, the zone part only tells the server's zone), and the plain
	 * text "2014-10-08 12:30:00" or "2014-10-08T12:30:00" (local time).
	 */
	private static Date parseDate(String strDate) {
		String text = strDate.trim();
		int start = text.indexOf("/Date(");
		if (start >= 0) {
			// 6 is the length of "/Date(", so pos is the first character of the number.
			int pos = start + 6;
			int end = pos;
			// A leading minus is kept for times before 1970. The digits stop at the "+0800" zone
			// part, which is dropped.
			if (end < text.length() && text.charAt(end) == '-') {
				end++;
			}
			while (end < text.length() && Character.isDigit(text.charAt(end))) {
				end++;
			}
			try {
				// No digits at all leaves an empty substring, which fails to parse and gives null.
				return new Date(Long.parseLong(text.substring(pos, end)));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// "2014-10-08T12:30:00" becomes "2014-10-08 12:30:00", so the same patterns read the ISO
		// form.
		text = text.replace('T', ' ');
		// Longest pattern first, because parse stops where its pattern ends. "yyyy-MM-dd" would
		// also accept "2014-10-08 12:30" and lose the time.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
