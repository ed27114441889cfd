/*
 * Matches reports to rows in submit_message_send_catch by mobile and tmp_msg_id, running
 * DealReportThread until the catch table is empty and one report is left. Each matched pair
 * becomes a history row plus one report_message row per comma-separated msg_id. The unmatched
 * 11-minute-old report leaves receive_report_info, while the 1-minute-old one stays.
 */
package com.syvovan.threads.deal;

import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.column;
import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;

import java.util.Arrays;

import org.junit.Test;

/** Reports matched to catch rows by mobile and tmp_msg_id; old unmatched reports dropped. */
public class DealReportThreadTest extends TestBase {

	static void sent(String mobile, String tmpMsgId, String msgId, String failDesc) {
		update("insert into submit_message_send_catch (user_sn, mobile, tmp_msg_id, msg_id, fail_desc, status, response, msg_sendTime, insert_time)"
				+ " values (7, ?, ?, ?, ?, 1, 1000, '2026-01-01 09:00:00,000', now())", mobile, tmpMsgId, msgId, failDesc);
	}

	static void report(String mobile, String tmpMsgId, String failDesc, String err, int minutesAgo) {
		update("insert into receive_report_info (mobile, tmp_msg_id, fail_desc, err, status, insert_time) values (?, ?, ?, ?, 0, now() - interval ? minute)",
				mobile, tmpMsgId, failDesc, err, minutesAgo);
	}

	@Test
	public void matchedReportsToHistoryAndReportMessage() {
		truncate("submit_message_send_catch", "receive_report_info", "receive_report_info_cache", "submit_message_send_history", "report_message");
		// m1,m2 holds two msg_ids, which later become two report_message rows with the same status
		// and send time.
		sent("13800000011", "t1", "m1,m2", "x");
		sent("13800000012", "t2", "m3", null);
		report("13800000011", "t1", "DELIVRD", "000", 0);
		// EXPIRED gives response 2 in history, but its report_message row reads UNDELIV. DELIVRD
		// gives response 0, and the existing fail_desc x is kept with ' --> DELIVRD' appended.
		report("13800000012", "t2", "EXPIRED", "5", 0);
		report("13800000013", "t3", "DELIVRD", "0", 11);
		report("13800000014", "t4", "DELIVRD", "0", 1);
		DealReportThread thread = bean(DealReportThread.class);
		thread.start();
		waitFor("catch matched, old report dropped", () -> count("submit_message_send_catch") == 0 && count("receive_report_info") == 1);
		thread.doStop();
		assertEquals(Arrays.asList("13800000011|m1,m2|0|x --> DELIVRD|000", "13800000012|m3|2|EXPIRED|5"),
				column("select mobile, msg_id, response, fail_desc, err from submit_message_send_history order by mobile"));
		// submit_time in report_message is the catch row's msg_sendTime, copied as text.
		assertEquals(Arrays.asList("m1|DELIVRD|0|2026-01-01 09:00:00,000", "m2|DELIVRD|0|2026-01-01 09:00:00,000", "m3|UNDELIV|0|2026-01-01 09:00:00,000"),
				column("select msg_id, fail_desc, status, submit_time from report_message order by msg_id"));
		// The cache holds both matched reports and the dropped old one, but not the recent
		// unmatched t4.
		assertEquals(Arrays.asList("t1", "t2", "t3"), column("select tmp_msg_id from receive_report_info_cache order by tmp_msg_id"));
		assertEquals("t4", rows("select tmp_msg_id from receive_report_info").get(0)[0]);
	}
}
