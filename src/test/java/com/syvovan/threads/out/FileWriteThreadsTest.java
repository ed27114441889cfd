/*
 * Fills the submit, reject and submit-history queues and checks that each writer thread writes its
 * messages as .sms files, one per yw_code and user_sn, each with a row in its file table.
 * checkFiles drives a started writer and reads the files back with FileUtil before deleting them.
 * The submit-history writer works only when bi_file_switch is "1".
 */
package com.syvovan.threads.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.syvovan.utils.DateUtil;
import com.syvovan.utils.FileUtil;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.dataCenter.DataCenter;
import com.selbelio.dataCenter.DataCenterProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** The submit, reject and submit history queues become .sms files and file rows. */
public class FileWriteThreadsTest extends TestBase {

	/**
	 * Three messages for user_sn 325: two with yw_code 1, one of them with empty content, and one
	 * with yw_code 2, so two files of 2 and 1 messages are expected.
	 */
	static List<SmsMessage> messages() {
		List<SmsMessage> list = new ArrayList<SmsMessage>();
		for (int i = 0; i < 3; i++) {
			SmsMessage sms = new SmsMessage();
			sms.setUser_sn(325);
			sms.setYw_code(i == 2 ? 2 : 1);
			sms.setMobile("1380000000" + i);
			// an empty content is written like any other
			sms.setMsg_content(i == 1 ? "" : "hello");
			list.add(sms);
		}
		return list;
	}

	/** One file per yw_code and user_sn, each with its row; the files are deleted. */
	static void checkFiles(FileWriteThread thread, String table, String path, int file_type) {
		truncate(table);
		thread.start();
		waitFor("2 rows in " + table, () -> count(table) == 2);
		thread.doStop();
		// Ordered by yw_code, row i has yw_code i+1 and mobile_count 2-i: the yw_code 1 file holds
		// 2 messages, the yw_code 2 file holds 1.
		List<String[]> rows = rows("select file_name, yw_code, mobile_count, file_type, status from " + table + " order by yw_code");
		for (int i = 0; i < 2; i++) {
			assertEquals(String.valueOf(i + 1), rows.get(i)[1]);
			assertEquals(String.valueOf(2 - i), rows.get(i)[2]);
			assertEquals(String.valueOf(file_type), rows.get(i)[3]);
			assertEquals("0", rows.get(i)[4]);
			File file = new File(((Properties) ctx.getBean("config")).getProperty(path), rows.get(i)[0]);
			List<SmsMessage> written = FileUtil.readOneListFromFile(file.getPath());
			assertEquals(2 - i, written.size());
			assertEquals(i + 1, written.get(0).getYw_code());
			assertTrue(file.delete());
		}
	}

	@Test
	public void writesTheSubmitQueue() {
		DataCenter.addSubmitMessage(messages());
		checkFiles(bean(SubmitFileWriteThread.class), "file_info_submit", "submit_file_path", 1);
	}

	@Test
	public void stopWritesTheListOfAKeyNeverWritten() {
		truncate("file_info_submit");
		SubmitFileWriteThread thread = ctx.getAutowireCapableBeanFactory().createBean(SubmitFileWriteThread.class);
		// The map key joins yw_code and user_sn as "1_325". The thread is never started, so the
		// row must come from doStop alone.
		thread.smsMap.put("1_325", new ArrayList<SmsMessage>(messages().subList(0, 2)));
		thread.doStop();
		String[] row = rows("select file_name, mobile_count from file_info_submit").get(0);
		assertEquals("2", row[1]);
		assertTrue(new File(((Properties) ctx.getBean("config")).getProperty("submit_file_path"), row[0]).delete());
	}

	@Test
	public void writesTheRejectQueue() {
		DataCenter.addRejectMessage(messages());
		checkFiles(bean(RejectFileWriteThread.class), "file_info_send", "sent_file_path", 2);
	}

	@Test
	public void writesTheSubmitHistoryQueueWhenBiFilesAreOn() {
		truncate("file_transback_info");
		// With bi_file_switch "0" the proxy refuses the list and returns false; with "1" it
		// accepts it.
		CacheCenter.gateConfig.put("bi_file_switch", "0");
		assertFalse(DataCenterProxy.addSubmitHistoryQueue(messages()));
		CacheCenter.gateConfig.put("bi_file_switch", "1");
		assertTrue(DataCenterProxy.addSubmitHistoryQueue(messages().subList(0, 2)));
		BiFileWriteThread thread = bean(BiFileWriteThread.class);
		thread.start();
		waitFor("a file_transback_info row", () -> count("file_transback_info") == 1);
		thread.doStop();
		String[] row = rows("select file_name, mobile_count, status from file_transback_info").get(0);
		File file = new File(row[0]);
		// The file lies in a folder named for the current date under bi.file_path, and file_name
		// holds its full path.
		assertEquals(new File(((Properties) ctx.getBean("config")).getProperty("bi.file_path"), DateUtil.currentDate()).getAbsolutePath(),
				file.getParent());
		assertEquals("2", row[1]);
		assertEquals("0", row[2]);
		assertEquals(2, FileUtil.readOneListFromFile(row[0]).size());
		assertTrue(file.delete());
	}
}
