/*
 * Drives the three long-message threads against the database. Parts queued through DataCenter are
 * written into submit_message_long by the insert thread. Complete groups there are spliced, handed
 * to the system-check queue, and their rows moved to submit_message_long_cache. Parts older than
 * 1450 minutes are moved to the cache and queued as rejects. Each test truncates the tables it
 * reads, seeds rows with insertPart or raw SQL, starts a bean-built thread, polls with waitFor
 * until the expected row counts appear, then stops the thread and checks contents.
 */
package com.syvovan.threads.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.DataCenter;
import com.selbelio.utils.LongMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Long-message parts are stored, spliced, and expired. */
public class LongMsgThreadsTest extends TestBase {

	/**
	 * Inserts one stored part for user_sn 325 with status 8 and charge_count 1. msg_id is built
	 * from the part number, so part 2 gets "id2"; that is why the merged message below expects
	 * "id1,id2,id3,".
	 */
	static void insertPart(String mobile, int yw_code, String sp_number, int sub_msg_id, int pktotal, int pknumber, String content) {
		update("insert into submit_message_long (user_sn, sp_number, mobile, msg_content, msg_id, yw_code, status, insert_time,"
				+ " pknumber, pktotal, sub_msg_id, charge_count) values (325, ?, ?, ?, ?, ?, 8, now(), ?, ?, ?, 1)",
				sp_number, mobile, content, "id" + pknumber, yw_code, pknumber, pktotal, sub_msg_id);
	}

	@Test
	public void storesEachPart() throws Exception {
		truncate("submit_message_long");
		// a part still waiting under the id a test part carries
		update("insert into submit_message_long (submit_sn, msg_content) values (3, 'waiting')");
		// submit_sn runs from 2 to 4, so part 2 carries the same submit_sn 3 as the seeded waiting
		// row; the expected count of 4 shows both rows are kept.
		for (int i = 1; i <= 3; i++) {
			SmsMessage part = new SmsMessage();
			part.setSubmit_sn(i + 1);
			part.setMobile("13800000003");
			part.setPktotal(3);
			part.setPknumber(i);
			part.setStatus(8);
			// quotes and an empty content are stored as they are
			part.setMsg_content(new String[] { "it's ", "\"x\" ", "" }[i - 1]);
			part.setSrc_number("106550000001");
			// src_yw_code travels as an extra field and is expected back in its own column of the
			// stored row.
			part.addExtraField("src_yw_code", 256);
			DataCenter.addInsertDBLongMessage(part);
		}
		LongMsgInsertDBThread thread = bean(LongMsgInsertDBThread.class);
		thread.start();
		waitFor("3 parts stored beside the waiting one", () -> count("submit_message_long") == 4);
		thread.doStop();
		// The pknumber > 0 filter leaves out the seeded waiting row, so index 0 to 2 are parts 1
		// to 3.
		List<String[]> rows = rows("select msg_content, status, src_number, src_yw_code from submit_message_long where pknumber > 0 order by pknumber");
		assertEquals("it's ", rows.get(0)[0]);
		assertEquals("\"x\" ", rows.get(1)[0]);
		assertEquals("", rows.get(2)[0]);
		// Status, src_number and src_yw_code are checked on the part with empty content, to show
		// that an empty part is stored whole.
		assertEquals("8", rows.get(2)[1]);
		assertEquals("106550000001", rows.get(2)[2]);
		assertEquals("256", rows.get(2)[3]);
	}

	@Test
	public void splicesCompleteGroupsOnly() throws Exception {
		truncate("submit_message_long", "submit_message_long_cache");
		// ids of parts spliced before
		update("insert into submit_message_long_cache (submit_sn, msg_content) values (1, 'spliced before'), (4, 'spliced before')");
		// yw_code 1 is gate_config's ex_yw_code: merged into one message
		insertPart("13800000003", 1, "106550000001", 7, 3, 2, "b-");
		// Parts go in out of order (2, 1, 3); the expected merged text a-b-c shows the splice
		// orders parts by pknumber, not by insert order.
		insertPart("13800000003", 1, "106550000001", 7, 3, 1, "a-");
		insertPart("13800000003", 1, "106550000001", 7, 3, 3, "c");
		// another channel: each part goes on with the whole content; a sp_number padded with NULs
		// belongs to the same group
		insertPart("13800000004", 256, "106550000001", 8, 2, 1, "x-");
		insertPart("13800000004", 256, "106550000001\0\0", 8, 2, 2, "y");
		// an incomplete group waits
		insertPart("13800000005", 256, "106550000001", 9, 3, 1, "wait");
		// Merge or pass-through depends on LongMessageHandler.ex_yw_code_set, so the thread is
		// started only once "1" has been loaded into it.
		waitFor("ex_yw_code loaded", () -> LongMessageHandler.ex_yw_code_set.contains("1"));
		LongMsgSpliceThread thread = bean(LongMsgSpliceThread.class);
		thread.start();
		List<SmsMessage> checks = new ArrayList<SmsMessage>();
		// Drains the system-check queue on every poll. The cache should hold 7 rows: the 2 seeded
		// ones plus the 3 and 2 parts of the complete groups, while the single part of the waiting
		// group stays.
		waitFor("3 messages to the system check", () -> {
			for (SmsMessage sms; (sms = DataCenter.getSystemCheckMessage()) != null;) {
				checks.add(sms);
			}
			return checks.size() == 3 && count("submit_message_long_cache") == 7;
		});
		thread.doStop();
		// Joining makes sure the thread has finished before the remaining row is read.
		thread.join();
		// Orders by mobile first, then part number. compareTo is scaled by 10 so it outweighs the
		// part difference, e.g. ...03 against ...04 gives -10 plus at most 1, so the merged
		// message comes first, then the two ...04 parts.
		checks.sort((a, b) -> a.getMobile().compareTo(b.getMobile()) * 10 + a.getPknumber() - b.getPknumber());
		SmsMessage merged = checks.get(0);
		assertEquals("a-b-c", merged.getMsg_content());
		assertEquals("a-b-c", merged.getComplete_content());
		assertEquals("id1,id2,id3,", merged.getMsg_id());
		// The merged message carries pktotal 0 and charge_count 3, one per part.
		assertEquals(0, merged.getPktotal());
		assertEquals(3, merged.getCharge_count());
		// On the other channel each part keeps its own msg_content but carries the whole group
		// text as complete_content.
		assertEquals("x-", checks.get(1).getMsg_content());
		assertEquals("x-y", checks.get(1).getComplete_content());
		assertEquals("x-y", checks.get(2).getComplete_content());
		// The incomplete group's single part stays in submit_message_long.
		assertEquals("wait", rows("select msg_content from submit_message_long").get(0)[0]);
		assertEquals(1, count("submit_message_long"));
	}

	@Test
	public void rejectsPartsOlderThan1450Minutes() throws Exception {
		truncate("submit_message_long", "submit_message_long_cache");
		insertPart("13800000005", 256, "106550000001", 9, 3, 1, "old");
		insertPart("13800000005", 256, "106550000001", 9, 3, 2, "young");
		// filter_flag left empty
		update("update submit_message_long set insert_time = now() - interval 1451 minute, filter_flag = null where pknumber = 1");
		DealLongMsgTimeOutThread thread = bean(DealLongMsgTimeOutThread.class);
		thread.start();
		waitFor("the old part moved", () -> count("submit_message_long_cache") == 1 && count("submit_message_long") == 1);
		thread.doStop();
		// The reject is expected with response 23 and the fixed fail_desc below; the null from the
		// second getRejectMessage shows exactly one reject was queued.
		SmsMessage rejected = DataCenter.getRejectMessage();
		assertEquals("old", rejected.getMsg_content());
		assertEquals(23, rejected.getResponse());
		assertEquals("长短信拼接超时", rejected.getFail_desc());
		assertNull(DataCenter.getRejectMessage());
		assertEquals("old", rows("select msg_content from submit_message_long_cache").get(0)[0]);
		assertEquals("young", rows("select msg_content from submit_message_long").get(0)[0]);
	}
}
