/*
 * Feeds FilterCenter groups of messages and checks which md5_index groups land in
 * submit_message_check_group, and with what counts.
 */
package com.selbelio.Filter;

import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.selbelio.dao.ServerDAO;

import java.util.Arrays;

import net.sf.ehcache.CacheManager;

import org.junit.Test;

/** Each batch_number-th (10, gateConfig.properties) status-1 message of one md5_index goes to the group table. */
public class FilterCenterTest extends TestBase {

	/**
	 * Every message uses user 1 and yw_code 7, which appear in the row as user_sn and td_code.
	 */
	private static void filter(int times, int status, String md5, String content) {
		for (int i = 0; i < times; i++) {
			SmsMessage sms = new SmsMessage();
			sms.setUser_sn(1);
			sms.setYw_code(7);
			sms.setStatus(status);
			sms.setComplete_content(content);
			sms.addExtraField("md5_index", md5);
			FilterCenter.doSomeFilter(sms);
		}
	}

	@Test
	public void everyBatchNumberthMessageGoesToTheGroupTable() {
		truncate("submit_message_check_group");
		// the context's mass check holds the one CacheManager's cache "0", which the filter adds anew
		CacheManager.getInstance().removeCache("0");
		FilterCenter.init(bean(ServerDAO.class));
		// 25 messages cross the batch size twice, so the row ends with count 20. Status-2 messages
		// and the 9 of md5c add no row, while empty content still counts.
		filter(25, 1, "md5a", "群发内容");
		filter(10, 2, "md5b", "驳回的");
		filter(9, 1, "md5c", "不够一批");
		filter(10, 1, "md5e", "");
		// Polls until both expected rows exist before stopping the filter.
		waitFor("group rows", () -> rows("select count from submit_message_check_group"
				+ " where md5_index = 'md5a' and count = 20 or md5_index = 'md5e' and count = 10").size() == 2);
		FilterCenter.doStop();
		assertEquals("[[md5a, 群发内容, 20, 10, 7, 1], [md5e, , 10, 10, 7, 1]]", Arrays.deepToString(rows(
				"select md5_index, content, count, status, td_code, user_sn from submit_message_check_group order by md5_index").toArray()));
	}
}
