/*
 * Feeds the send-response thread .sms files registered in file_info_send and checks where each
 * message lands. Response 1000 successes go to submit_message_send_catch. Failures go to
 * submit_message_send_history, with one report_message row per msg_id. The file row goes to
 * file_info_send_history. One thread runs for the whole class, so the tests share it and each
 * truncates only what it checks. The static helpers put, assertMovedToDeal and column are reused
 * by the deliver and report tests.
 */
package com.syvovan.threads.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.syvovan.threads.out.RejectFileWriteThread;
import com.selbelio.dataCenter.DataCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Gateway responses and the files of rejected messages → catch, or history and report_message. */
public class DealSubmitRespFileToCatchTest extends TestBase {

	static final String DIR = "data/sent_file_path/";
	/**
	 * Started once in begin and stopped in end; tests queue rows for this running thread instead
	 * of starting their own.
	 */
	static DealSubmitRespFileToCatch thread;

	@BeforeClass
	public static void begin() {
		truncate("file_info_send", "file_info_send_history", "submit_message_send_catch", "submit_message_send_history", "report_message");
		thread = bean(DealSubmitRespFileToCatch.class);
		thread.start();
	}

	@AfterClass
	public static void end() {
		thread.doStop();
	}

	/**
	 * Builds a message for user_sn 7, yw_code 3 and content "hello"; only mobile, msg_id, status,
	 * response and fail_desc vary.
	 */
	static SmsMessage sms(String mobile, String msgId, int status, int response, String failDesc) {
		SmsMessage sms = new SmsMessage();
		sms.setUser_sn(7);
		sms.setYw_code(3);
		sms.setMobile(mobile);
		sms.setMsg_id(msgId);
		sms.setStatus(status);
		sms.setResponse(response);
		sms.setFail_desc(failDesc);
		sms.setMsg_content("hello");
		return sms;
	}

	/** A gateway file of messages in dir and its row (file_type) in table; null messages: the file is missing. */
	public static void put(String dir, String table, String name, int fileType, SmsMessage... messages) throws Exception {
		// With a null array no file is written, so the row names a file that is absent; with a
		// null name as well, the row names no file at all.
		if (messages != null) {
			new File(dir).mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir + name))) {
				// The messages are written as one serialized ArrayList object.
				out.writeObject(new ArrayList<SmsMessage>(Arrays.asList(messages)));
			}
		}
		// Each row starts with status 0 and mobile_count 1, whatever the number of messages in the
		// file.
		update("insert into " + table + " (yw_code, file_name, file_type, mobile_count, status, create_time) values (3, ?, ?, 1, 0, now())", name, fileType);
	}

	static void assertMovedToDeal(String dir, String name) {
		// Derives the deal folder by dropping dir's last character and adding "_Deal/", e.g.
		// data/sent_file_path/ gives data/sent_file_path_Deal/, so dir must end with a slash. The
		// file is deleted there, so later runs start empty.
		File deal = new File(dir.substring(0, dir.length() - 1) + "_Deal/" + name);
		waitFor(deal + " moved", deal::exists);
		assertTrue(deal.delete());
		assertTrue(!new File(dir + name).exists());
	}

	public static List<String> column(String sql) {
		List<String> result = new ArrayList<String>();
		for (String[] row : rows(sql)) {
			// Joins a row's columns with "|" so a whole row can be compared as one string.
			result.add(String.join("|", row));
		}
		return result;
	}

	@Test
	public void successesToCatchFailuresToHistoryAndReports() throws Exception {
		// The 86 prefix on this mobile is expected stripped in the catch row.
		SmsMessage sent = sms("8613800000001", "a", 1, 1000, null);
		sent.setMsg_sendTime("2026-01-01 09:00:00");
		put(DIR, "file_info_send", "resp14.sms", 0, sent,
				sms("13800000002", "b,c", 2, 24, null), sms("13800000003", "d", 2, 5, "busy"));
		waitFor("file row to history", () -> count("file_info_send_history") == 1);
		assertEquals(0, count("file_info_send"));
		assertEquals(Arrays.asList("13800000001|1|1000|a|2026-01-01 09:00:00"),
				column("select mobile, status, response, msg_id, msg_sendTime from submit_message_send_catch"));
		// Response 24 with no fail_desc gets a fixed text. The existing fail_desc "busy" gets a
		// fixed text appended after " --> ". err copies response in both rows.
		assertEquals(Arrays.asList("13800000002|24|网关提交无响应|24", "13800000003|5|busy --> 网关提交失败|5"),
				column("select mobile, response, fail_desc, err from submit_message_send_history order by mobile"));
		assertEquals(Arrays.asList("b|UNDELIV|2", "c|UNDELIV|2", "d|UNDELIV|2"), column("select msg_id, fail_desc, stat from report_message order by msg_id"));
		assertMovedToDeal(DIR, "resp14.sms");
	}

	@Test
	public void aRowNamingNoFileDoesNotStopTheThread() throws Exception {
		truncate("file_info_send_history", "submit_message_send_catch");
		put(DIR, "file_info_send", null, 0, (SmsMessage[]) null);
		put(DIR, "file_info_send", "next14.sms", 0, sms("13800000009", "f", 1, 1000, null));
		waitFor("the next file taken", () -> count("submit_message_send_catch") == 1);
		assertMovedToDeal(DIR, "next14.sms");
		// Clears the tables again, since the class shares one thread and database.
		truncate("file_info_send_history", "submit_message_send_catch");
	}

	@Test
	public void rejectFilesKeepTheirReasonAndAMissingFileOnlyMovesItsRow() throws Exception {
		truncate("file_info_send_history", "submit_message_send_history", "report_message");
		put(DIR, "file_info_send", "missing14.sms", 0, (SmsMessage[]) null);
		RejectFileWriteThread writer = bean(RejectFileWriteThread.class);
		writer.start();
		// The reject writer turns this reject into a file and a file_info_send row of file_type 2,
		// which the shared thread then reads back.
		DataCenter.addRejectMessage(new ArrayList<SmsMessage>(Arrays.asList(sms("13800000004", "e", 2, 10, "黑名单号码"))));
		// Two history rows are expected: the missing file's row and the reject file's row.
		waitFor("reject file read back", () -> count("submit_message_send_history") == 1 && count("file_info_send_history") == 2);
		writer.doStop();
		assertEquals(Arrays.asList("2", "0"), column("select file_type from file_info_send_history order by file_type desc"));
		// The reject keeps its own fail_desc unchanged, unlike the gateway failures above.
		assertArrayEquals(new String[] { "13800000004", "10", "黑名单号码" }, rows("select mobile, response, fail_desc from submit_message_send_history").get(0));
		assertEquals(Arrays.asList("e|UNDELIV"), column("select msg_id, fail_desc from report_message"));
		// A rejected message must not show up in the catch table.
		assertEquals(0, count("submit_message_send_catch where mobile = '13800000004'"));
		assertMovedToDeal(DIR, rows("select file_name from file_info_send_history where file_type = 2").get(0)[0]);
	}
}
