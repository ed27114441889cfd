/*
 * Runs TestMessageProductor's main on an emptied submit_message_test and checks that exactly one
 * row lands, with the expected mobile; the table is emptied again afterwards.
 */
package com.syvovan.test;

import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;

import java.util.List;

import org.junit.Test;

/** TestMessageProductor's positional insert fits submit_message_test. */
public class TestMessageProductorTest {

	@Test
	public void insertsOneTestMessage() {
		TestBase.truncate("submit_message_test");
		TestMessageProductor.main(new String[0]);
		List<String[]> row = TestBase.rows("select user_sn, mobile, pktotal, msg_format from submit_message_test");
		assertEquals(1, row.size());
		assertEquals("13800001111", row.get(0)[1]);
		TestBase.truncate("submit_message_test");
	}
}
