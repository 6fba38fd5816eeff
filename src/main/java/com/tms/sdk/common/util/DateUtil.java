/*
 * Converts between Date values and the SDK's fixed-width digit strings, with a fresh
 * SimpleDateFormat in Locale.US for each call. All parsing goes through one helper, so every
 * parsing method throws IllegalArgumentException on malformed input. isDoNotDisturb works on Date
 * values alone and uses no pattern.
 */
package com.tms.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates as the SDK stores them: yyyyMMddHHmmss (now), yyyyMMdd (day), HHmmss (time of day).
 */
public class DateUtil {
	private static final String DATE = "yyyyMMddHHmmss";
	private static final String DAY = "yyyyMMdd";

	/**
	 * A new formatter per call means no SimpleDateFormat is shared, since that class is not
	 * thread-safe. Locale.US keeps the digits ASCII and the AM/PM marker in English.
	 */
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static Date parse(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(date);
		} catch (ParseException e) {
			// The exception is unchecked, so callers need no throws clause. SimpleDateFormat is
			// lenient by default, so an out-of-range field such as month 13 rolls over instead of
			// failing.
			throw new IllegalArgumentException(e);
		}
	}

	public static String getNowDate() {
		return format(DATE, new Date());
	}

	public static String getNowDateMo() {
		return format(DAY, new Date());
	}

	/** Whole days from one yyyyMMdd day to another. */
	public static long diffOfDate(String from, String to) {
		// Both days parse at local midnight and the difference is truncated: days three apart give
		// 3, and a to before from gives a negative count.
		return TimeUnit.MILLISECONDS.toDays(parse(DAY, to).getTime() - parse(DAY, from).getTime());
	}

	public static String getTomorrowDate(String day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse(DAY, day));
		// Calendar rolls the month and year, so the last day of a month yields the first day of
		// the next.
		calendar.add(Calendar.DATE, 1);
		return format(DAY, calendar.getTime());
	}

	/** Minutes from one HHmmss time to another on the given day. */
	public static long diffOfTime(String prevTime, String time, String date) {
		// Both times share the same date, so prevTime "093000" and time "101500" give 45. Leftover
		// seconds are dropped, so "100000" to "100130" gives 1.
		long diff = parse(DATE, date + time).getTime() - parse(DATE, date + prevTime).getTime();
		return TimeUnit.MILLISECONDS.toMinutes(diff);
	}

	/** True only when day a is after day b (both yyyyMMdd). */
	public static boolean isDateAfter(String a, String b) {
		// Equal days give false.
		return parse(DAY, a).after(parse(DAY, b));
	}

	public static String getMillisecondsToDate(long millis) {
		return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
	}

	public static String convertDate(String date, String fromPattern, String toPattern) {
		return format(toPattern, parse(fromPattern, date));
	}

	/** The time shown in a custom notification layout. */
	public static String getNotificationWhenTime() {
		// With Locale.US this pattern gives text such as "PM 3:05".
		return format("a h:mm", new Date());
	}

	/** True when now lies between begin and end; a range whose end is before its begin crosses midnight. */
	public static boolean isDoNotDisturb(Date begin, Date end, Date now) {
		if (end.before(begin)) {
			// Across midnight, begin 22:00 and end 07:00 include 23:00 and 06:00 but not 12:00;
			// begin itself counts, end does not.
			return !now.before(begin) || now.before(end);
		}
		// When begin equals end the range is empty, so the result is always false.
		return !now.before(begin) && now.before(end);
	}
}
