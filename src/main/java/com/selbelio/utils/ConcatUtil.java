/*
 * Appends a new result to an existing description, joined by " --> ".
 */
package com.selbelio.utils;

public class ConcatUtil {
	private static final String JOIN = " --> ";

	public static synchronized String concat(String fail_desc, String suffix) {
		if (null == suffix || suffix.trim().equals("")) {
			System.err.println("审核结果为空!!");
		}
		// Blank or null fail_desc returns suffix unchanged, even when it is null. Given "a" and
		// "b", the result is "a --> b"; a null suffix after a non-blank fail_desc is appended as
		// the text null.
		if (null == fail_desc || fail_desc.trim().equals("")) {
			return suffix;
		} else {
			return new StringBuilder(fail_desc).append(JOIN).append(suffix).toString();
		}
	}
}
