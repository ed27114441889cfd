/*
 * Formats the current time for logs and file names. A new formatter is created on each call, so no
 * formatter is shared between threads.
 */
package com.syvovan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间字符串和文件名. 文件名前缀为 yyyyMMddHHmmss 加六位序号 (100000 到 999998 循环), 进程内不重复.
 */
public class DateUtil {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static int seq = 100000;
	private static String lastSecond = "";

	public static String currentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String currentTimeToMs() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date());
	}

	public static String currentDate() {
		return daysAgo(0);
	}

	public static String daysAgo(int days) {
		// days * DAY uses long arithmetic; daysAgo(1) gives yesterday's yyyyMMdd, counting back in
		// whole 24-hour steps from now.
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - days * DAY));
	}

	/**
	 * 同一秒内序号递增; 序号用尽回到 100000 时等到下一秒, 保证不重复
	 */
	public static synchronized String getFilePrefix() {
		String second = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		if (seq == 999999) {
			seq = 100000;
			while (second.equals(lastSecond)) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				second = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			}
		}
		lastSecond = second;
		// Example: seq 999998 returns the second plus 999998 and leaves seq at 999999, so the next
		// call resets seq to 100000 and waits for a new second.
		return second + (seq++);
	}

	public static String getFileName() {
		return getFilePrefix() + ".sms";
	}
}
