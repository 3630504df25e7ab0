package com.dralatix.utility;

import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.tools.log.QL;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time formatting. Dates are stored as "yyyy-MM-dd", times of day as "H:mm:ss" and
 * moments as Unix time in seconds. Dates and moments are read and shown in the event's time zone,
 * kept in the "globalTimeZone" preference; without one the device's zone is used.
 */
public class DateTimeExtensions {

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String TIME_PATTERN = "H:mm:ss";
	private static final String DISPLAY_TIME_PATTERN = "h:mm a";

	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long WEEK = 7 * DAY;

	private DateTimeExtensions() {
	}

	/**
	 * Stores the time zone the server reports (e.g. "America/Toronto") as the event's zone.
	 */
	public static void setGlobalTimeZone(String timeZoneId) {
		if (!TextUtils.isEmpty(timeZoneId)) {
			QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, QMSharedPreferenceUtility.SP_TIME_ZONE_FROM_QUICKSTART, timeZoneId);
			QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, QMSharedPreferenceUtility.SP_TIMEZONE, timeZoneId);
		}
	}

	public static TimeZone getCurrentTimeZone() {
		String timeZoneId = QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, QMSharedPreferenceUtility.SP_TIMEZONE);
		if (TextUtils.isEmpty(timeZoneId)) {
			return TimeZone.getDefault();
		}
		return TimeZone.getTimeZone(timeZoneId);
	}

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getCurrentDateString() {
		return getFormat(DATE_PATTERN).format(new Date());
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * "14:05:00" gives "2:05 PM". Text that is not a time is returned unchanged.
	 */
	public static String formatTime(String time) {
		return convertDateStringFormat(time, TIME_PATTERN, DISPLAY_TIME_PATTERN);
	}

	/**
	 * Unix seconds as "h:mm a".
	 */
	public static String formatTime(long seconds) {
		return formatTime(seconds, DISPLAY_TIME_PATTERN);
	}

	public static String formatTime(long seconds, String pattern) {
		return formatTime(new Date(seconds * 1000), pattern);
	}

	public static String formatTime(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return getFormat(pattern).format(date);
	}

	/**
	 * "2014-03-07" with "EEEE MMMM d" gives "Friday March 7".
	 */
	public static String formatDateString(String date, String pattern) {
		return convertDateStringFormat(date, DATE_PATTERN, pattern);
	}

	/**
	 * Empty text gives "", and text that does not match fromPattern is returned unchanged.
	 */
	public static String convertDateStringFormat(String text, String fromPattern, String toPattern) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		try {
			return getFormat(toPattern).format(getFormat(fromPattern).parse(text));
		} catch (ParseException e) {
			QL.tag(DateTimeExtensions.class.getName()).d("Could not read \"" + text + "\" as " + fromPattern);
			return text;
		}
	}

	/**
	 * The moment of a time of day (read with timePattern) on a "yyyy-MM-dd" date, in Unix seconds;
	 * 0 when either cannot be read. A time without seconds ("14:05") reads as "14:05:00".
	 */
	public static long convertToUnixTimestamp(String time, String date, String timePattern) {
		if (TextUtils.isEmpty(time) || TextUtils.isEmpty(date)) {
			return 0;
		}
		if (time.indexOf(':') == time.lastIndexOf(':')) {
			time += ":00";
		}
		try {
			return getFormat(DATE_PATTERN + " " + timePattern).parse(date + " " + time).getTime() / 1000;
		} catch (ParseException e) {
			QL.tag(DateTimeExtensions.class.getName()).d("Could not read \"" + date + " " + time + "\"");
			return 0;
		}
	}

	/**
	 * A duration in seconds as "m:ss", or "h:mm:ss" from an hour on: 75 gives "1:15".
	 */
	public static String getTimeString(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}

	/**
	 * Two "yyyy-MM-dd" dates as one range: "Mar 5 - 7, 2014", "Mar 30 - Apr 2, 2014" or
	 * "Dec 30, 2013 - Jan 2, 2014"; one date alone when both are the same or the end is empty.
	 * Throws NumberFormatException for a start date it cannot read.
	 */
	public static String mergeDateString(String startDate, String endDate) {
		int[] start = splitDate(startDate);
		String[] months = new DateFormatSymbols().getShortMonths();
		String startText = months[start[1] - 1] + " " + start[2];
		if (TextUtils.isEmpty(endDate) || endDate.equals(startDate)) {
			return startText + ", " + start[0];
		}
		int[] end = splitDate(endDate);
		if (start[0] != end[0]) {
			return startText + ", " + start[0] + " - " + months[end[1] - 1] + " " + end[2] + ", " + end[0];
		}
		if (start[1] != end[1]) {
			return startText + " - " + months[end[1] - 1] + " " + end[2] + ", " + end[0];
		}
		return startText + " - " + end[2] + ", " + end[0];
	}

	private static int[] splitDate(String date) {
		String[] parts = date.split("-");
		if (parts.length != 3) {
			throw new NumberFormatException("Not a yyyy-MM-dd date: " + date);
		}
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()) };
	}

	/**
	 * How long ago a moment (Unix seconds) was: "5 minutes ago", up to "6 days ago"; older or
	 * future moments are shown as a date with the pattern.
	 */
	public static String showDelayedTimeFromDateTime(long seconds, String pattern) {
		return showDelay(seconds, pattern, WEEK);
	}

	/**
	 * As showDelayedTimeFromDateTime, but only within a day; older moments are shown as a date.
	 */
	public static String showDelayedTimeFromDateTimeForActivityFeed(long seconds, String pattern) {
		return showDelay(seconds, pattern, DAY);
	}

	/**
	 * An event from start to end (Unix seconds): "Happening now" while it runs, "Starting soon"
	 * within the hour before it, "Starts 2:00 PM" later the same day, otherwise its date.
	 */
	public static String showDelayedTimeFromDateTimeForPopularEvents(long start, long end, String pattern) {
		long now = System.currentTimeMillis() / 1000;
		if (now >= start && now <= end) {
			return L.getString(L.LABEL_HAPPENING_NOW, "Happening now");
		}
		if (start > now && start - now <= HOUR) {
			return L.getString(L.LABEL_STARTING_SOON, "Starting soon");
		}
		if (start > now && formatTime(start, DATE_PATTERN).equals(getCurrentDateString())) {
			return L.getString(L.LABEL_STARTS, "Starts") + " " + formatTime(start);
		}
		return formatTime(start, pattern);
	}

	private static String showDelay(long seconds, String pattern, long limit) {
		long delay = System.currentTimeMillis() / 1000 - seconds;
		if (delay < 0 || delay >= limit) {
			return formatTime(seconds, pattern);
		}
		if (delay < MINUTE) {
			return agoText(delay, L.LABEL_SECOND_AGO, L.LABEL_SECONDS_AGO, "second");
		}
		if (delay < HOUR) {
			return agoText(delay / MINUTE, L.LABEL_MINUTE_AGO, L.LABEL_MINUTES_AGO, "minute");
		}
		if (delay < DAY) {
			return agoText(delay / HOUR, L.LABEL_HOUR_AGO, L.LABEL_HOURS_AGO, "hour");
		}
		return agoText(delay / DAY, L.LABEL_DAY_AGO, L.LABEL_DAYS_AGO, "day");
	}

	private static String agoText(long count, L singular, L plural, String unit) {
		if (count == 1) {
			return L.format(L.getString(singular, "{0} " + unit + " ago"), String.valueOf(count));
		}
		return L.format(L.getString(plural, "{0} " + unit + "s ago"), String.valueOf(count));
	}

	private static SimpleDateFormat getFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		format.setTimeZone(getCurrentTimeZone());
		return format;
	}
}
