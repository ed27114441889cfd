/*
 * Seeds submit_message_check with four reviewed rows and runs CheckedMsgDealThread until three
 * rows reach submit_message_check_cache, then inspects DataCenter's queues and both tables. Rows
 * at status 1 go to the submit queue in submit_sn order. The row at status 2 goes to the reject
 * queue with its response and fail_desc. The row at status 0 stays in submit_message_check and is
 * never cached.
 */
package com.syvovan.threads.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.DataCenter;

import java.util.Arrays;

import org.junit.Test;

/** Checked rows at 1 to the submit queue, at 2 to the reject queue, all to submit_message_check_cache. */
public class CheckedMsgDealThreadTest extends TestBase {

	@Test
	public void checkedRowsAreQueuedAndMoved() {
		truncate("submit_message_check", "submit_message_check_cache");
		// the second passed row has an empty content
		update("insert into submit_message_check (submit_sn, user_sn, mobile, msg_content, content, yw_code, status, response,"
				+ " fail_desc, md5_index, check_user, insert_time) values"
				+ " (11, 1, '13700000001', '好', '好', 7, 1, 0, null, 'md5a', 'op', now()),"
				+ " (12, 1, '13700000002', '', '', 7, 1, 0, null, 'md5e', 'op', now()),"
				+ " (13, 1, '13700000003', '坏', '坏', 7, 2, 15, '内容违规', 'md5b', 'op', now()),"
				+ " (14, 1, '13700000004', '等', '等', 7, 0, 0, '人工审核', 'md5c', 'system', now())");
		CheckedMsgDealThread thread = bean(CheckedMsgDealThread.class);
		thread.start();
		// The count is three, not four, because the status 0 row is left in place; waiting for
		// four would time out.
		waitFor("check cache rows", () -> count("submit_message_check_cache") == 3);
		thread.doStop();

		SmsMessage passed = DataCenter.getSubmitMessage();
		assertEquals("13700000001 1 好 op md5a", passed.getMobile() + " " + passed.getStatus() + " " + passed.getComplete_content()
				+ " " + passed.getExtraField("check_user") + " " + passed.getExtraField("md5_index"));
		// The passed row with empty content is still queued, with an empty complete_content. The
		// null that follows shows exactly two messages reached the submit queue.
		assertEquals("", DataCenter.getSubmitMessage().getComplete_content());
		assertNull(DataCenter.getSubmitMessage());
		SmsMessage rejected = DataCenter.getRejectMessage();
		assertEquals("13700000003 2 15 内容违规", rejected.getMobile() + " " + rejected.getStatus() + " " + rejected.getResponse()
				+ " " + rejected.getFail_desc());
		assertNull(DataCenter.getRejectMessage());
		assertEquals("[[14]]", Arrays.deepToString(rows("select submit_sn from submit_message_check").toArray()));
		assertEquals("[[11, 1, md5a, op], [12, 1, md5e, op], [13, 2, md5b, op]]", Arrays.deepToString(
				rows("select submit_sn, status, md5_index, check_user from submit_message_check_cache order by submit_sn").toArray()));
	}
}
