/*
 * Feeds three messages through DataCenter's manual-check queue and runs ManualCheckToDBThread
 * until submit_message_check_group has two rows. Each message becomes a submit_message_check row
 * at status 0 with check_user system, and the messages are grouped into one group row per
 * md5_index.
 */
package com.syvovan.threads.check;

import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.DataCenter;

import java.util.Arrays;

import org.junit.Test;

/** The manual-check queue into submit_message_check and submit_message_check_group. */
public class ManualCheckToDBThreadTest extends TestBase {

	/**
	 * Every message has user 1, yw_code 7 and fail_desc already set; mass_id is added to the extra
	 * fields only when non-null.
	 */
	private static SmsMessage msg(String mobile, String content, String md5, Integer massId) {
		SmsMessage sms = new SmsMessage();
		sms.setUser_sn(1);
		sms.setYw_code(7);
		sms.setMobile(mobile);
		sms.setMsg_content(content);
		sms.setComplete_content(content);
		sms.setFail_desc("人工审核");
		sms.addExtraField("md5_index", md5);
		if (massId != null) {
			sms.addExtraField("mass_id", massId);
		}
		return sms;
	}

	@Test
	public void reviewedMessagesAreStoredAndGroupedByContent() {
		truncate("submit_message_check", "submit_message_check_group");
		// The quote checks that content is stored verbatim. The two md5a messages share one group
		// row with count 2, while md5b's single message, carrying mass_id 5, ends with count 5.
		DataCenter.addManualCheckMessage(msg("13700000001", "审核'内容", "md5a", null));
		DataCenter.addManualCheckMessage(msg("13700000002", "审核'内容", "md5a", null));
		DataCenter.addManualCheckMessage(msg("13700000003", "", "md5b", 5));
		ManualCheckToDBThread thread = bean(ManualCheckToDBThread.class);
		thread.start();
		waitFor("group rows", () -> count("submit_message_check_group") == 2);
		thread.doStop();

		assertEquals("[[13700000001, 0, 审核'内容, md5a, 人工审核, system], [13700000002, 0, 审核'内容, md5a, 人工审核, system],"
				+ " [13700000003, 0, , md5b, 人工审核, system]]",
				Arrays.deepToString(rows("select mobile, status, content, md5_index, fail_desc, check_user from submit_message_check order by mobile")
				.toArray()));
		assertEquals("[[md5a, 审核'内容, 2, 0, 7], [md5b, , 5, 0, 7]]",
				Arrays.deepToString(rows("select md5_index, content, count, status, td_code from submit_message_check_group order by md5_index").toArray()));
	}
}
