/*
 * Tests DealDeliverThread in two ways. The first test loads users, a td_switch_info mapping and
 * five replies, runs the bean until receive_deliver is empty, and checks deliver_message,
 * receive_deliver_history and black_mobile. It then starts SystemCheckDealThread to show that the
 * new black-list row rejects a later send. The second test autowires a fresh thread over a reply
 * that fails on every pass and counts NullPointerException traces on standard error.
 */
package com.syvovan.threads.deal;

import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.syvovan.threads.check.SystemCheckDealThread;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.dataCenter.DataCenter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/** Replies matched to customers by the longest sp_number prefix; unsubscribes black-listed. */
public class DealDeliverThreadTest extends TestBase {

	@Test
	public void repliesGoToTheirCustomersAndUnsubscribesToTheBlackList() {
		truncate("user_info", "td_switch_info", "receive_deliver", "receive_deliver_history", "deliver_message", "black_mobile");
		// u2's sp_number 106912 is a longer prefix of 10691234 than u1's 1069, so that reply goes
		// to u2.
		update("insert into user_info (user_sn, user_id, sp_number, is_add_msg) values (1, 'u1', '1069', 0), (2, 'u2', '106912', -1)");
		// 106501 matches no sp_number directly. td_switch_info maps its 1065 prefix back to 1069,
		// so it goes to u1 as 106901.
		update("insert into td_switch_info (ori_sp_number, dest_sp_number) values ('1069', '1065')");
		CacheCenter.load_td_switch_info();
		String sql = "insert into receive_deliver (sp_number, mobile, msg_content, status, insert_time) values (?, ?, ?, 0, now())";
		update(sql, "10691234", "13800000031", "hi");
		update(sql, "106501", "13800000032", "td");
		update(sql, "10691299", "13800000033", "TD");
		// 999 matches no customer, so it gets a history row with user_sn 0 and status 2 and no
		// deliver_message row.
		update(sql, "999", "13800000034", "TD");
		update(sql, "1069", "13800000035", "");
		DealDeliverThread thread = bean(DealDeliverThread.class);
		thread.start();
		waitFor("replies moved", () -> count("receive_deliver") == 0);
		thread.doShutDown();
		assertEquals(Arrays.asList("2|u2|10691234|13800000031|hi", "1|u1|106901|13800000032|td", "2|u2|10691299|13800000033|TD", "1|u1|1069|13800000035|"),
				column("select user_sn, user_id, sp_number, mobile, msg_content from deliver_message order by mobile"));
		assertEquals(Arrays.asList("13800000031|2|0", "13800000032|1|0", "13800000033|2|0", "13800000034|0|2", "13800000035|1|0"),
				column("select mobile, user_sn, status from receive_deliver_history order by mobile"));
		// Of the replies, only 13800000032's ends up in black_mobile, as a type 3 row added by
		// system.
		assertEquals(Arrays.asList("3|13800000032|system"), column("select type, mobile, added_by from black_mobile"));

		// The global list is reloaded so the cache holds the row just added before the system
		// check runs.
		CacheCenter.load_globle_black_mobile();
		SystemCheckDealThread check = bean(SystemCheckDealThread.class);
		check.start();
		SmsMessage sms = new SmsMessage();
		sms.setUser_sn(1);
		sms.setMobile("13800000032");
		sms.setComplete_content("hello");
		DataCenter.addSystemCheckMessage(sms);
		SmsMessage[] rejected = new SmsMessage[1];
		waitFor("system check rejects the black mobile", () -> (rejected[0] = DataCenter.getRejectMessage()) != null);
		check.doStop();
		assertEquals(CacheCenter.getErrCode(com.syvovan.form.ErrCode.codeName.blackMobileReject).getResponse(), rejected[0].getResponse());
	}

	@Test
	public void aPassThatKeepsFailingIsRetriedAfterAPause() throws Exception {
		truncate("user_info", "receive_deliver");
		update("insert into user_info (user_sn, user_id, sp_number) values (1, 'u1', '1069')");
		// a reply without sp_number fails every pass
		update("insert into receive_deliver (mobile, msg_content, status, insert_time) values ('13800000036', 'hi', 0, now())");
		DealDeliverThread thread = new DealDeliverThread();
		ctx.getAutowireCapableBeanFactory().autowireBean(thread);
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			thread.start();
			// Two seconds with at most three failure traces shows that passes after a failure are
			// spaced out, not run back to back.
			Thread.sleep(2000);
			thread.doShutDown();
			thread.join();
		} finally {
			System.setErr(err);
			truncate("receive_deliver");
		}
		// With limit -1, split keeps trailing empty pieces, so the piece count minus one equals
		// the number of occurrences; two traces give three pieces.
		int failures = printed.toString().split("NullPointerException", -1).length - 1;
		assertTrue(failures + " failed passes in 2 s", failures <= 3);
	}
}
