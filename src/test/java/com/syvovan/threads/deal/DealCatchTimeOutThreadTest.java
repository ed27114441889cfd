/*
 * Inserts three catch rows aged 4, 5 and 2 days and runs DealCatchTimeOutThread until two have
 * moved to submit_message_send_history and only the 2-day row stays.
 */
package com.syvovan.threads.deal;

import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.column;
import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;

import java.util.Arrays;

import org.junit.Test;

/** Catch rows older than 3 days → history with response 800 and UNKNOW. */
public class DealCatchTimeOutThreadTest extends TestBase {

	@Test
	public void oldCatchRowsGoToHistoryAsUnknown() {
		truncate("submit_message_send_catch", "submit_message_send_history");
		String sql = "insert into submit_message_send_catch (user_sn, mobile, msg_id, fail_desc, status, response, check_user, insert_time)"
				+ " values (7, ?, ?, ?, 1, 1000, ?, now() - interval ? day)";
		update(sql, "13800000021", "m21", null, null, 4);
		// A row that already has a fail_desc keeps it with ' --> UNKNOW' appended; a row without
		// one gets plain UNKNOW. check_user is carried over as inserted.
		update(sql, "13800000022", "m22", "x", "op", 5);
		update(sql, "13800000023", "m23", null, null, 2);
		// dest_flag and msg_reportTime are set on one row so the last assertion can show they
		// reach history unchanged.
		update("update submit_message_send_catch set dest_flag = 'd', msg_reportTime = '2026-01-01 09:05:00' where mobile = '13800000022'");
		DealCatchTimeOutThread thread = bean(DealCatchTimeOutThread.class);
		thread.start();
		waitFor("old rows moved", () -> count("submit_message_send_history") == 2 && count("submit_message_send_catch") == 1);
		thread.doStop();
		// Both response and err become 800, while status stays 1.
		assertEquals(Arrays.asList("13800000021|m21|800|800|UNKNOW|1|", "13800000022|m22|800|800|x --> UNKNOW|1|op"),
				column("select mobile, msg_id, response, err, fail_desc, status, check_user from submit_message_send_history order by mobile"));
		assertEquals(Arrays.asList("13800000023"), column("select mobile from submit_message_send_catch"));
		assertEquals(Arrays.asList("d|2026-01-01 09:05:00"), column("select dest_flag, msg_reportTime from submit_message_send_history where mobile = '13800000022'"));
	}
}
