/*
 * Checks the receive thread. Each file_info row moves to file_info_history. Its .sms file, a
 * stream of serialized SmsMessage objects, is read and moved from receive_file_path to
 * receive_deal_file_path. Whole messages, including a single-part one with pktotal 1, go to the
 * system-check queue; parts of a 3-part message go to the long-message insert queue. Each message
 * is expected switched by the active td_switch_info rule and stamped with status 8 and its
 * original sp_number and yw_code. A file cut short is expected to queue nothing and stay in place.
 */
package com.syvovan.threads.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.dataCenter.DataCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** A file_info row and its .sms file → history, deal folder, each message switched and handed on. */
public class RecvFilesDealThreadTest extends TestBase {

	/**
	 * Builds a message for user_sn 325, yw_code 256 and sp_number 106550000001, the values the
	 * switch rules below match on.
	 */
	static SmsMessage sms(String mobile, String content, int pktotal, int pknumber) {
		SmsMessage sms = new SmsMessage();
		sms.setUser_sn(325);
		sms.setYw_code(256);
		sms.setSp_number("106550000001");
		sms.setMobile(mobile);
		sms.setMsg_content(content);
		sms.setPktotal(pktotal);
		sms.setPknumber(pknumber);
		return sms;
	}

	@Test
	public void takesTheFileAndHandsOnEachMessage() throws Exception {
		truncate("file_info", "file_info_history", "td_switch_info");
		// the first rule is off, the second applies
		update("insert into td_switch_info (user_sn, ori_yw_code, ori_sp_number, dest_yw_code, dest_sp_number, status)"
				+ " values (325, 256, '10655', 2, '10691', 1), (325, 256, '10655', 1, '10690', 0)");
		// Refreshes CacheCenter from the two rows just inserted.
		CacheCenter.load_td_switch_info();
		Properties config = (Properties) ctx.getBean("config");
		File in = new File(config.getProperty("receive_file_path"), "RecvFilesDealThreadTest.sms");
		File dealt = new File(config.getProperty("receive_deal_file_path"), in.getName());
		in.getParentFile().mkdirs();
		// Objects go one by one into a single stream, not as one list as in the gateway files.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(in))) {
			oos.writeObject(sms("13800000001", "hello", 0, 0));
			oos.writeObject(sms("13800000002", "", 1, 1));
			for (int i = 1; i <= 3; i++) {
				oos.writeObject(sms("13800000003", "part" + i, 3, i));
			}
		}
		// a row whose file is missing goes to history too, and the next row is still taken
		update("insert into file_info values (null, 1, 'missing.sms', 1, 0, 1, now(), now(), 0)");
		update("insert into file_info values (null, 1, ?, 1, 0, 5, now(), now(), 0)", in.getName());
		RecvFilesDealThread thread = bean(RecvFilesDealThread.class);
		thread.start();
		List<SmsMessage> checks = new ArrayList<SmsMessage>();
		List<SmsMessage> parts = new ArrayList<SmsMessage>();
		// Drains both queues on every poll: 2 whole messages and 3 parts.
		waitFor("5 messages handed on", () -> {
			for (SmsMessage sms; (sms = DataCenter.getSystemCheckMessage()) != null;) {
				checks.add(sms);
			}
			for (SmsMessage sms; (sms = DataCenter.getInsertDBLongMessage()) != null;) {
				parts.add(sms);
			}
			return checks.size() == 2 && parts.size() == 3;
		});
		thread.doStop();
		assertEquals(0, count("file_info"));
		assertEquals(2, count("file_info_history"));
		// The file is gone from the receive folder and found in the deal folder.
		assertFalse(in.exists());
		assertTrue(dealt.delete());
		assertEquals("hello", checks.get(0).getComplete_content());
		assertEquals("", checks.get(1).getComplete_content());
		// Every one of the five messages is expected switched by the status 0 rule: yw_code 256
		// becomes 1, and the 10655 prefix of 106550000001 becomes 10690, giving 106900000001. The
		// status 1 rule is not applied.
		checks.addAll(parts);
		for (SmsMessage sms : checks) {
			assertEquals(8, sms.getStatus());
			assertEquals(1, sms.getYw_code());
			assertEquals("106900000001", sms.getSp_number());
			assertEquals("106550000001", sms.getSrc_number());
			assertEquals(256, sms.getExtraField("src_yw_code"));
		}
	}

	@Test
	public void aTruncatedFileHandsOnNothingAndStaysInPlace() throws Exception {
		truncate("file_info", "file_info_history");
		File in = new File(((Properties) ctx.getBean("config")).getProperty("receive_file_path"), "truncated.sms");
		in.getParentFile().mkdirs();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
			oos.writeObject(sms("13800000004", "one", 0, 0));
			oos.writeObject(sms("13800000005", "two", 0, 0));
		}
		// Drops the last 10 bytes, so the second object cannot be read whole; even the first is
		// expected not to be queued.
		Files.write(in.toPath(), Arrays.copyOf(bytes.toByteArray(), bytes.size() - 10));
		update("insert into file_info values (null, 1, ?, 1, 0, 2, now(), now(), 0)", in.getName());
		RecvFilesDealThread thread = ctx.getAutowireCapableBeanFactory().createBean(RecvFilesDealThread.class);
		thread.start();
		waitFor("the row to history", () -> count("file_info_history") == 1);
		thread.doStop();
		// Joining makes sure the thread has finished before the queue is checked for nothing.
		thread.join();
		assertNull(DataCenter.getSystemCheckMessage());
		// The cut file is expected to stay in receive_file_path, so the test deletes it.
		assertTrue(in.delete());
	}
}
