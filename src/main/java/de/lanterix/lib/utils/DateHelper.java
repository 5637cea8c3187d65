/*
 * Formats and parses dates with fixed or caller-given patterns and returns an empty string for a
 * null date; it also classifies a past time relative to now. formatTimeSmart compares the counts
 * of whole local days, hours and minutes since the epoch. The three getTotalCountOf methods get
 * these counts by adding the time zone offset before integer division.
 */
package de.lanterix.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper-Methoden für den Umgang mit Datum und Zeit
 *
 */
public class DateHelper {

	/**
	 * There is one formatter per fixed pattern, shared by every call of its format method; each
	 * uses the default locale and time zone.
	 */
	private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("dd.MM.yyyy");
	private static SimpleDateFormat DATETIMEFORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static SimpleDateFormat TIMEFORMAT = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat TIMEFORMATLONG = new SimpleDateFormat("HH:mm:ss");

	public static String format(Date date, String parseFormat) {

		SimpleDateFormat sdf = new SimpleDateFormat(parseFormat);
		return sdf.format(date);

	}

	public static String formatDate(Date date) {
		return date != null ? DATEFORMAT.format(date) : "";
	}

	public static String formatDateTime(Date date) {
		return date != null ? DATETIMEFORMAT.format(date) : "";
	}

	public static String formatTime(Date date) {
		return date != null ? TIMEFORMAT.format(date) : "";
	}

	public static String formatTimeLong(Date date) {
		return date != null ? TIMEFORMATLONG.format(date) : "";
	}

	public static SmartTimeResult formatTimeSmart(Date date) {

		Date currentDate = new Date();
		currentDate.setTime(System.currentTimeMillis());
		int days = getTotalCountOfDays(date);
		int minutes = getTotalCountOfMinutes(date);
		int hours = getTotalCountOfHours(date);
		int currentDays = getTotalCountOfDays(currentDate);
		int currentMinutes = getTotalCountOfMinutes(currentDate);
		int currentHours = getTotalCountOfHours(currentDate);

		SmartTimeResult str = new SmartTimeResult();

		// Only one field of the result is set: minutes within the same clock hour, hours within
		// the same day, days for the two previous days, and date otherwise. Hours are compared as
		// whole buckets, so 10:59 against 11:01 gives hours = 1.
		if (days == currentDays) {
			if (hours == currentHours) {
				Integer mfr = currentMinutes - minutes;
				// A time later in the current hour counts as zero minutes.
				if (mfr < 1)
					mfr = 0;
				str.minutes = mfr;
			} else {
				str.hours = currentHours - hours;
			}
		} else {
			if (days == currentDays - 1) {
				str.days = 1;
			} else if (days == currentDays - 2) {
				str.days = 2;
			} else {
				str.date = date;
			}
		}
		return str;
	}

	public static int getTotalCountOfMinutes(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long t = cal.getTimeInMillis();
		return (int) ((t + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / (60 * 1000));
	}

	public static int getTotalCountOfHours(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long t = cal.getTimeInMillis();
		return (int) ((t + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / (60 * 60 * 1000));
	}

	public static int getTotalCountOfDays(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long t = cal.getTimeInMillis();
		// Example at UTC+1: local 00:30 on the second epoch day is 84,600,000 ms UTC. Adding
		// 3,600,000 gives 88,200,000, and dividing by 86,400,000 gives day 1 instead of 0.
		return (int) ((t + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / (24 * 60 * 60 * 1000));
	}

	public static long getCurrentUnixTimestampInSeconds() {
		return getCurrentUnixTimestampInMilliseconds() / 1000;
	}
	
	public static long getCurrentUnixTimestampInMilliseconds() {
		return System.currentTimeMillis();
	}

	public static Date stringToDate(String datum, String parsePattern) {
		Date date = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat(
					parsePattern);
			date = df.parse(datum);
		} catch (ParseException e) {

			// If the input cannot be parsed, date stays null and the caller receives null.
			e.printStackTrace();
		}
		return date;
	}

}
