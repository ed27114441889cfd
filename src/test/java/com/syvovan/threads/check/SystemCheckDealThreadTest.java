/*
 * Starts one SystemCheckDealThread for the whole class, over users and black-listed mobiles loaded
 * into CacheCenter, and routes single messages through it. route enqueues a message, then polls
 * the submit, reject and manual-check queues until one yields, which shows where the thread sent
 * it. All tests share that one running thread.
 */
package com.syvovan.threads.check;

import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.dataCenter.DataCenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Black lists, repeats and unchecked users in the system check thread. */
public class SystemCheckDealThreadTest extends TestBase {

	@BeforeClass
	public static void startThread() {
		// There is one black_mobile row of each type the loads below read: type 3 with no user or
		// channel, type 1 for u1, and type 2 for channel 7.
		truncate("user_info", "user_check_mode", "black_mobile");
		update("insert into user_info (user_sn, user_id) values (1, 'u1'), (2, 'u2')");
		update("insert into black_mobile (type, user_id, td_code, mobile) values (3, null, null, '13900000001'),"
				+ " (1, 'u1', null, '13900000002'), (2, null, '7', '13900000003')");
		// The caches read the tables only when loaded, so these loads must come after the inserts
		// and before the thread starts.
		CacheCenter.load_user_info();
		CacheCenter.load_user_check_mode();
		CacheCenter.load_globle_black_mobile();
		CacheCenter.load_user_black_mobile();
		CacheCenter.load_td_black_mobile();
		bean(SystemCheckDealThread.class).start();
	}

	@AfterClass
	public static void stopThread() {
		bean(SystemCheckDealThread.class).doStop();
	}

	/** Hands the message to the system check; returns the queue it reached. */
	public static String route(SmsMessage sms) {
		DataCenter.addSystemCheckMessage(sms);
		String[] queue = new String[1];
		// The one-element array lets the lambda hand out its result. A message that has reached no
		// queue yet keeps the wait going.
		waitFor("system check of " + sms, () -> {
			queue[0] = DataCenter.getSubmitMessage() != null ? "submit" : DataCenter.getRejectMessage() != null ? "reject"
					: DataCenter.getManualCheckMessage() != null ? "manual" : null;
			return queue[0] != null;
		});
		return queue[0];
	}

	static SmsMessage msg(int userSn, int ywCode, String mobile, String content) {
		SmsMessage sms = new SmsMessage();
		sms.setUser_sn(userSn);
		sms.setYw_code(ywCode);
		sms.setMobile(mobile);
		sms.setMsg_content(content);
		sms.setComplete_content(content);
		// Status 8 is set so that the assertions can see the thread overwrite it with 1 or 2.
		sms.setStatus(8);
		return sms;
	}

	@Test
	public void uncheckedUserGoesToSubmit() {
		SmsMessage sms = msg(1, 7, "13700000001", "你好");
		assertEquals("submit", route(sms));
		assertEquals(1, sms.getStatus());
		assertEquals("7eca689f0d3389d9dea66ae112e5cfd7", sms.getExtraField("md5_index"));
		SmsMessage empty = msg(1, 7, "13700000002", "");
		assertEquals("submit", route(empty));
		assertEquals(1, empty.getStatus());
	}

	@Test
	public void blackMobilesAndRepeatsAreRejected() {
		for (String mobile : new String[] { "13900000001", "13900000002", "13900000003" }) {
			SmsMessage sms = msg(1, 7, mobile, "你好");
			assertEquals(mobile, "reject", route(sms));
			assertEquals(2, sms.getStatus());
			assertEquals(10, sms.getResponse());
			assertEquals("黑名单号码", sms.getFail_desc());
		}
		// u1's list and channel 7's list do not reach user 2 on channel 8
		assertEquals("submit", route(msg(2, 8, "13900000002", "你好")));
		assertEquals("submit", route(msg(2, 8, "13900000003", "你好")));

		// The first send of a content to a mobile passes, and the same user resending it is
		// rejected with response 11. Another user sending the same content passes, so repeats are
		// judged per user.
		assertEquals("submit", route(msg(1, 7, "13700000003", "重复")));
		SmsMessage again = msg(1, 7, "13700000003", "重复");
		assertEquals("reject", route(again));
		assertEquals(11, again.getResponse());
		assertEquals("submit", route(msg(2, 7, "13700000003", "重复")));
	}
}
