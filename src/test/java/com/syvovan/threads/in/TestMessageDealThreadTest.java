package com.syvovan.threads.in;

import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.syvovan.test.TestMessageProductor;
import com.selbelio.dataCenter.DataCenter;

import org.junit.Test;

/** submit_message_test rows → handed on, copied to submit_message_test_cache, deleted. */
public class TestMessageDealThreadTest extends TestBase {

	@Test
	public void handsOnCopiesAndDeletesEachRow() throws Exception {
		truncate("submit_message_test", "submit_message_test_cache");
		// the row TestMessageProductor.main writes, by the same positional insert (its own context
		// cannot be built a second time in this JVM)
		SmsMessage sms = new SmsMessage();
		TestMessageProductor.setValues(sms, 0);
		update("insert into submit_message_test values (null, ?, 'user_id', ?, ?, ?, ?, ?, 0, 0, now(), now(), ?, ?, ?,"
				+ " 0.05, 8, 'check_user', 1, now(), null, null, 0, '', 'md5_index', '', '0')", sms.getUser_sn(), sms.getSp_number(),
				sms.getMobile(), sms.getMsg_content(), sms.getMsg_id(), sms.getYw_code(), sms.getPknumber(), sms.getPktotal(), sms.getSub_msg_id());
		// a part of a long message, with an empty content
		update("insert into submit_message_test (user_sn, sp_number, mobile, msg_content, yw_code, insert_time, pknumber, pktotal)"
				+ " values (325, '106550000001', '13800000002', '', 256, now(), 1, 2)");
		TestMessageDealThread thread = bean(TestMessageDealThread.class);
		thread.start();
		waitFor("both rows in the cache", () -> count("submit_message_test_cache") == 2);
		waitFor("both rows deleted", () -> count("submit_message_test") == 0);
		thread.doStop();
		SmsMessage checked = DataCenter.getSystemCheckMessage();
		SmsMessage part = DataCenter.getInsertDBLongMessage();
		assertEquals("13800001111", checked.getMobile());
		assertEquals(8, checked.getStatus());
		assertEquals("user_id", checked.getExtraField("user_id"));
		assertEquals("", part.getComplete_content());
		assertEquals(8, part.getStatus());
	}
}
