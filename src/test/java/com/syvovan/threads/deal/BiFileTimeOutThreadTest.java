/*
 * Builds folders under data/bi_file_path named by DateUtil.daysAgo, plus file_transback_info rows
 * aged by insert_time. Runs BiFileTimeOutThread until the old folders are gone, then checks what
 * survived. Rows older than 7 days are deleted together with their files, and empty date folders
 * older than 10 days are removed.
 */
package com.syvovan.threads.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvovan.TestBase;
import com.syvovan.utils.DateUtil;

import java.io.File;

import org.junit.Test;

/** BI files and rows older than 7 days deleted, empty date folders older than 10 days removed. */
public class BiFileTimeOutThreadTest extends TestBase {

	static File file(int daysAgo, String name) throws Exception {
		File file = new File("data/bi_file_path/" + DateUtil.daysAgo(daysAgo) + "/" + name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	static void row(File file, int daysAgo) {
		update("insert into file_transback_info (file_name, mobile_count, status, file_type, insert_time) values (?, 1, 2, 0, now() - interval ? day)",
				file.getAbsolutePath(), daysAgo);
	}

	@Test
	public void oldFilesRowsAndEmptyFoldersGo() throws Exception {
		truncate("file_transback_info");
		File old = file(12, "old.txt");
		File recent = file(1, "recent.txt");
		// kept sits in a 13-day-old folder but has no row, so the thread leaves both the file and
		// its folder.
		File kept = file(13, "kept.txt");
		File empty = file(11, "x").getParentFile();
		new File(empty, "x").delete();
		File emptyRecent = file(2, "y").getParentFile();
		new File(emptyRecent, "y").delete();
		row(old, 8);
		// This row's file never existed, yet the row is still deleted, which leaves exactly one
		// row.
		row(new File(old.getParentFile(), "missing.txt"), 9);
		row(recent, 1);
		BiFileTimeOutThread thread = bean(BiFileTimeOutThread.class);
		thread.start();
		waitFor("old date folders removed", () -> !old.getParentFile().exists() && !empty.exists());
		thread.doStop();
		assertEquals(1, count("file_transback_info"));
		assertEquals(recent.getAbsolutePath(), rows("select file_name from file_transback_info").get(0)[0]);
		assertTrue(kept.exists() && recent.exists() && emptyRecent.exists());
		assertTrue(kept.delete() && kept.getParentFile().delete() && recent.delete() && recent.getParentFile().delete() && emptyRecent.delete());
		assertFalse(old.exists());
	}
}
