package com.calnotro.framework.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. All methods are static; the public constructor lets templates use an instance.
 */
public class DateUtil {
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	public DateUtil() {
	}

	/**
	 * Same day at 00:00:00.000 in the default time zone.
	 */
	private static Calendar cleanCalendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Midnight of the given day.
	 */
	public static Date getCleanDay(Date date) {
		return cleanCalendar(date).getTime();
	}

	/**
	 * Monday, midnight, of the week of the given day.
	 */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = cleanCalendar(date);
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); +5 mod 7 counts days since Monday: Monday 2
		// gives 0, Sunday 1 gives 6, Saturday 7 gives 5.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// A negative day count rolls back across month and year boundaries.
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTime();
	}

	public static Date getFirstDayOfWeek() {
		return getFirstDayOfWeek(new Date());
	}

	public static Date getFirstDayOfMonth(Date date) {
		Calendar c = cleanCalendar(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	public static Date getFirstDayOfMonth() {
		return getFirstDayOfMonth(new Date());
	}

	/**
	 * 1 Jan, Apr, Jul or Oct, midnight, of the season of the given day.
	 */
	public static Date getFirstDayOfSeason(Date date) {
		Calendar c = cleanCalendar(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Months are 0-based: May (4) / 3 * 3 = 3, which is April.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		return c.getTime();
	}

	public static Date getFirstDayOfSeason() {
		return getFirstDayOfSeason(new Date());
	}

	public static Date getFirstDayOfYear(Date date) {
		Calendar c = cleanCalendar(date);
		c.set(Calendar.DAY_OF_YEAR, 1);
		return c.getTime();
	}

	public static Date getFirstDayOfYear() {
		return getFirstDayOfYear(new Date());
	}

	public static Date getDateAfterMonths(Date date, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar clamps the day: the 31st of January plus one month gives the last day of
		// February.
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}

	public static Date getDateAfterYears(Date date, int years) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// The 29th of February plus one year gives the 28th of February.
		c.add(Calendar.YEAR, years);
		return c.getTime();
	}

	public static Date getDateAfterMs(Date date, long ms) {
		return new Date(date.getTime() + ms);
	}

	/**
	 * end - start in milliseconds.
	 */
	public static long getIntervalMs(Date start, Date end) {
		// Negative when end is before start.
		return end.getTime() - start.getTime();
	}

	/**
	 * True when date is earlier than base.
	 */
	public static boolean before(Date base, Date date) {
		// False when either date is null.
		return base != null && date != null && date.before(base);
	}

	/**
	 * True when date is later than base.
	 */
	public static boolean after(Date base, Date date) {
		return base != null && date != null && date.after(base);
	}

	/**
	 * start <= date < end
	 */
	public static boolean inPeriod(Date start, Date end, Date date) {
		// A null date gives false; start and end must not be null.
		return date != null && !date.before(start) && date.before(end);
	}

	public static String formatDate(Date date, String pattern) {
		if (date == null)
			return "";
		// SimpleDateFormat keeps state while formatting, so one is made per call rather than
		// shared.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parseDate(String date) {
		return parseDate(date, DEFAULT_PATTERN);
	}

	/**
	 * Null when the whole text does not match the pattern.
	 */
	public static Date parseDate(String date, String pattern) {
		if (date == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing: a 30th of February or a month 13 gives null instead of rolling over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = format.parse(date, pos);
		// Text left over after a valid date also gives null.
		if (d == null || pos.getIndex() != date.length())
			return null;
		return d;
	}
}
