/*
 * File helpers for stored message batches. readOneListFromFile reads a single serialized object
 * and casts it to a list of messages; any read or cast failure is printed and returns an empty
 * list. removeFileToDeal moves a processed file into a sibling folder whose name ends in "_Deal".
 */
package com.syvovan.utils;

import com.syvovan.form.SmsMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	@SuppressWarnings("unchecked")
	public static List<SmsMessage> readOneListFromFile(String filePath) {
		File file = new File(filePath);
		List<SmsMessage> list = new ArrayList<SmsMessage>();
		if (null != file) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				// The cast is unchecked, so the list's element types are not verified here.
				list = (List<SmsMessage>) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether or not reading succeeded, and close errors are
				// ignored.
				try {
					if (null != ois) {
						ois.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return list;
	}

	public static void removeFileToDeal(String url, String fileName) {
		// The last character of url is dropped before "_Deal/" is appended: "data/in/" and "a.txt"
		// move data/in/a.txt to "data/in_Deal/a.txt".
		File destFile = new File(url.substring(0, url.length() - 1) + "_Deal/" + fileName);
		// Creates the "_Deal" folder, and any missing parents, so the rename has a target
		// directory.
		destFile.getParentFile().mkdirs();
		new File(url, fileName).renameTo(destFile);
	}

}
