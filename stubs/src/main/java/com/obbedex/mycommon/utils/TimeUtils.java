// Stand-in for the maker's framework: time constants and local-time helpers on epoch milliseconds.
package com.obbedex.mycommon.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	public static final int DAY_SECONDS = 86400;
	public static final int SECONDS_HOUR = 3600;

	public static final long SECOND = 1000L;
	public static final long MIN = 60 * SECOND;
	public static final long HOUR = 60 * MIN;
	public static final long DAY = 24 * HOUR;

	public static long getBeginOfDay(long time) {
		return dayStart(time).getTimeInMillis();
	}

	public static long getTodayBegin(long time) {
		return getBeginOfDay(time);
	}

	/** 23:59:59.999 of the day of time. */
	public static long getTodayEnd(long time) {
		Calendar c = dayStart(time);
		c.add(Calendar.DATE, 1);
		return c.getTimeInMillis() - 1;
	}

	public static int getHourTime(long time) {
		return calendar(time).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinTime(long time) {
		return calendar(time).get(Calendar.MINUTE);
	}

	public static String formatYMDHMSTime(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	public static String formatYMDHMTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String formatYMDTime(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String formatHMSTime(long time) {
		return format("HH:mm:ss", time);
	}

	/** Parses "yyyy-MM-dd HH:mm"; anything after the minutes (e.g. ":01" seconds) is ignored. */
	public static long getYMDHMTime(String text) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text.trim()).getTime();
	}

	/** Parses "yyyy-MM-dd"; anything after the day is ignored. */
	public static long getYMDTime(String text) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim()).getTime();
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	private static Calendar calendar(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	private static Calendar dayStart(long time) {
		Calendar c = calendar(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
