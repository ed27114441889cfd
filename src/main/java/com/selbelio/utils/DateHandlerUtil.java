/*
 * Formats the current instant in the Asia/Shanghai zone, whatever the JVM's default zone is.
 */
package com.selbelio.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHandlerUtil {

	public static String getCurrentTime(String model) {
		// A new SimpleDateFormat per call means no formatter is shared between threads, since
		// SimpleDateFormat is not thread-safe. An invalid pattern throws IllegalArgumentException.
		SimpleDateFormat dateFormat = new SimpleDateFormat(model);
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		// With pattern "yyyyMMdd", a call returns eight digits for today's Shanghai date.
		return dateFormat.format(new Date());
	}

	public static void main(String[] args) {
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		String time = dateFormat.format(now);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
	}
}
