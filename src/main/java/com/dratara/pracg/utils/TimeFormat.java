/*
 * Turns a timestamp into a short relative label in Chinese: seconds, minutes or hours ago for
 * anything under a day, otherwise a local yyyy-MM-dd date. One overload parses a UTC text
 * timestamp and the other takes a Date, and both use the same thresholds.
 */
package com.dratara.pracg.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormat {

	public static String format(String updatedAt) {
		String value = updatedAt.replace("T", " ");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date;
		Date curdate;
		Calendar c;
		Calendar curC;
		// This value is returned unchanged when parsing fails or when the time is not in the past.
		value = "1秒前";
		try {
			// The 'T' separator becomes a space so the pattern matches; parse reads from the start
			// of the text and ignores anything after the seconds.
			date = format.parse(updatedAt.replace("T", " "));
			curdate = new Date();
			c = Calendar.getInstance();
			curC = Calendar.getInstance();
			c.setTime(date);
			curC.setTime(curdate);
			long be = curdate.getTime() - date.getTime();
			if (be > 86400000) {
				SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd");
				localFormater.setTimeZone(TimeZone.getDefault());
				value = localFormater.format(date.getTime());
			} else if (be > 3600000) {
				// Integer division rounds down, so 7,500,000 ms gives 2小时前.
				value = (int) be / 3600000 + "小时前";
			} else if (be > 60000) {
				value = (int) be / 60000 + "分钟前";
			} else if (be > 0) {
				if (be < 1000) {
					value = "1秒前";
				} else {
					value = (int) be / 1000 + "秒前";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return value;
	}

	public static String format(Date updatedAt) {
		Date date = updatedAt;
		Date curdate;
		Calendar c;
		Calendar curC;
		// Stays empty for a time at or after now.
		String value = "";
		curdate = new Date();
		c = Calendar.getInstance();
		curC = Calendar.getInstance();
		c.setTime(date);
		curC.setTime(curdate);
		long be = curdate.getTime() - date.getTime();
		if (be > 86400000) {
			SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd");
			localFormater.setTimeZone(TimeZone.getDefault());
			value = localFormater.format(date.getTime());
		} else if (be > 3600000) {
			value = (int) be / 3600000 + "小时前";
		} else if (be > 60000) {
			value = (int) be / 60000 + "分钟前";
		} else if (be > 0) {
			if (be < 1000) {
				value = "1秒前";
			} else {
				value = (int) be / 1000 + "秒前";
			}
		}

		return value;
	}

}
