/*
 * Checks that the deliver-save thread reads the files named in file_info_deliver and writes each
 * message as a receive_deliver row. Every file row is expected to move to
 * file_info_deliver_history, and the file that was read moves to the _Deal folder. Three rows are
 * queued: one naming no file, one whose file holds two messages, and one whose file is absent. The
 * thread has to get through all three.
 */
package com.syvovan.threads.in;

import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.assertMovedToDeal;
import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.column;
import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.put;
import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;

import java.util.Arrays;

import org.junit.Test;

/** Deliver (reply) files → receive_deliver rows. */
public class DealDeliverSaveThreadTest extends TestBase {

	@Test
	public void deliverFilesBecomeDeliverRows() throws Exception {
		truncate("file_info_deliver", "file_info_deliver_history", "receive_deliver");
		String dir = "data/deliver_file_path/";
		SmsMessage mo = new SmsMessage();
		mo.setSp_number("106912");
		mo.setMobile("13800000007");
		mo.setMsg_content("TD");
		mo.setLong_msg_count(2);
		mo.setLong_msg_id(9);
		mo.setLong_msg_sub_sn(1);
		mo.setMsg_format(8);
		SmsMessage empty = new SmsMessage();
		empty.setMobile("13800000008");
		put(dir, "file_info_deliver", null, 0, (SmsMessage[]) null); // a row naming no file fails: the thread goes on
		put(dir, "file_info_deliver", "mo18.sms", 0, mo, empty);
		put(dir, "file_info_deliver", "missing18.sms", 0, (SmsMessage[]) null);
		DealDeliverSaveThread thread = bean(DealDeliverSaveThread.class);
		thread.start();
		// All three rows reach history, including the two with no readable file.
		waitFor("the file rows to history", () -> count("file_info_deliver_history") == 3);
		thread.doStop();
		assertEquals(0, count("file_info_deliver"));
		// Fields left unset on the second message come back as "null" for strings and 0 for
		// numbers. Status is 0 for both rows.
		assertEquals(Arrays.asList("106912|13800000007|TD|0|2|9|1|8", "null|13800000008|null|0|0|0|0|0"), column(
				"select sp_number, mobile, msg_content, status, long_msg_count, long_msg_id, long_msg_sub_sn, msg_format from receive_deliver order by mobile"));
		assertEquals(0, count("receive_deliver where insert_time is null"));
		assertMovedToDeal(dir, "mo18.sms");
	}
}
