/*
 * Seeds four check rows and four group rows carrying decisions, runs DealGroupMsgThread until
 * mass_cache_check has three rows, and checks all four tables. A group row at status 1 or 2 sets
 * status, response, fail_desc and check_user on each check row with its md5_index. It then moves
 * to the history table and gets a mass_cache_check row. The status 0 group row stays, and its
 * check row is untouched.
 */
package com.syvovan.threads.deal;

import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;

import java.util.Arrays;

import org.junit.Test;

/** Group decisions an operator set go to the check rows, the group history and the mass cache. */
public class DealGroupMsgThreadTest extends TestBase {

	@Test
	public void decisionsReachTheCheckRowsAndMove() {
		truncate("submit_message_check", "submit_message_check_group", "submit_message_check_group_history", "mass_cache_check");
		// All four check rows start at status 0 with check_user system, so every change seen later
		// comes from the group rows.
		update("insert into submit_message_check (mobile, md5_index, status, response, check_user) values"
				+ " ('13700000001', 'md5a', 0, 0, 'system'), ('13700000002', 'md5a', 0, 0, 'system'),"
				+ " ('13700000003', 'md5b', 0, 0, 'system'), ('13700000004', 'md5c', 0, 0, 'system')");
		// md5d has no check row and no content: it still moves
		update("insert into submit_message_check_group (user_sn, content, md5_index, td_code, count, status, check_user, fail_desc) values"
				+ " (1, '内容a', 'md5a', 7, 2, 1, 'op', null), (1, '内容b', 'md5b', 7, 1, 2, 'op', '内容违规'),"
				+ " (1, '内容c', 'md5c', 7, 1, 0, 'system', null), (1, null, 'md5d', 8, 1, 1, 'op', null)");
		DealGroupMsgThread thread = bean(DealGroupMsgThread.class);
		thread.start();
		// There is one cache row per decided group, md5d included, although it has no check row;
		// md5c stays at status 0.
		waitFor("mass cache rows", () -> count("mass_cache_check") == 3);
		thread.shutDown();

		assertEquals("[[13700000001, 1, 0, null, op], [13700000002, 1, 0, null, op],"
				+ " [13700000003, 2, 15, 内容违规, op], [13700000004, 0, 0, null, system]]",
				Arrays.deepToString(rows("select mobile, status, response, fail_desc, check_user from submit_message_check order by mobile")
				.toArray()));
		assertEquals("[[md5c, 0]]", Arrays.deepToString(rows("select md5_index, status from submit_message_check_group").toArray()));
		assertEquals("[[md5a, 内容a, 2, 1, 0, op], [md5b, 内容b, 1, 2, 15, op], [md5d, null, 1, 1, 0, op]]",
				Arrays.deepToString(rows("select md5_index, content, count, status, response, check_user from submit_message_check_group_history order by md5_index")
				.toArray()));
		assertEquals("[[7, md5a, 内容a, 1, op], [7, md5b, 内容b, 2, op], [8, md5d, null, 1, op]]",
				Arrays.deepToString(rows("select td_code, md5_msg_content, msg_content, status, check_user from mass_cache_check order by md5_msg_content")
				.toArray()));
	}
}
