/*
 * Runs SystemCheckDealThread against seeded database tables, one check type at a time. Each test
 * rewrites user_check_mode for users 1 and 2, reloads the caches it touches and sends messages. It
 * then asserts the queue, status, response and failure text each message ends with. The thread and
 * its caches are shared by every test in the class, so rows one test leaves in a table stay
 * visible to later tests unless that table is truncated.
 */
package com.selbelio.check;

import static com.syvovan.threads.check.SystemCheckDealThreadTest.route;
import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;
import com.syvovan.threads.check.SystemCheckDealThread;
import com.selbelio.dataCenter.CacheCenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each IDoCheck named in user_check_mode, run by the system check thread. */
public class ImpDoCheckTest extends TestBase {

	/**
	 * Incremented for every message, so within this class no two messages share a mobile and equal
	 * content is not caught as a repeat.
	 */
	private static long mobile = 13700000000L;

	@BeforeClass
	public static void startThread() {
		truncate("user_info", "user_check_mode", "keyword_info", "white_list", "cache_check", "mass_cache_check");
		update("insert into user_info (user_sn, user_id, max_mass_num) values (1, 'u1', 2), (2, 'u2', 2)");
		CacheCenter.load_user_info();
		bean(CheckCache.class).loadData();
		bean(ImpDoCheck_mass.class).loadData();
		// The caches are loaded before the thread starts, so its first messages already see the
		// seeded users.
		bean(SystemCheckDealThread.class).start();
	}

	@AfterClass
	public static void stopThread() {
		bean(SystemCheckDealThread.class).doStop();
	}

	/** Gives users 1 and 2 these checks, in this order. */
	private static void modes(String... types) {
		update("delete from user_check_mode");
		for (int i = 0; i < types.length; i++) {
			// check_order follows the argument order, so modes("manual", "reject") runs manual
			// first.
			update("insert into user_check_mode (user_sn, check_type, check_order) values (1, ?, ?), (2, ?, ?)", types[i], i, types[i], i);
		}
		CacheCenter.load_user_check_mode();
	}

	private static SmsMessage msg(int ywCode, String content) {
		SmsMessage sms = new SmsMessage();
		sms.setUser_sn(1);
		sms.setYw_code(ywCode);
		sms.setMobile(String.valueOf(++mobile));
		sms.setMsg_content(content);
		sms.setComplete_content(content);
		// Status 8 is neither 0 nor 2, so a message that no check touches goes to submit with
		// status 1.
		sms.setStatus(8);
		return sms;
	}

	private static void assertRouted(String queue, int status, int response, String failDesc, SmsMessage sms) {
		// route comes from SystemCheckDealThreadTest; the field checks that follow read the same
		// instance after it returns.
		assertEquals(sms.toString(), queue, route(sms));
		assertEquals(status, sms.getStatus());
		assertEquals(response, sms.getResponse());
		assertEquals(failDesc, sms.getFail_desc());
	}

	@Test
	public void whiteListOfTheChannel() {
		modes("White");
		update("insert into white_list (type, td_code, word) values (1, '5', ?)", "验证码\\d+");
		CacheCenter.load_td_white_list();
		assertRouted("submit", 1, 0, null, msg(5, "您的验证码1234"));
		assertRouted("reject", 2, 12, "不匹配通道白名单", msg(5, "hello"));
		// Channel 6 has no white-list entry, so it passes.
		assertRouted("submit", 1, 0, null, msg(6, "hello"));
	}

	@Test
	public void basicThenAccountKeywords() {
		modes("keyword");
		truncate("keyword_info");
		update("insert into keyword_info (level, word, user_id) values (0, '发票', null), (7, '贷款&利息', 'u1')");
		bean(KeywordService.class).loadKeywordData();
		CacheCenter.load_account_keyword_list();
		// signs between the letters do not hide a keyword
		assertRouted("reject", 2, 13, "含基本关键字[发票]", msg(1, "代开发+票"));
		// The keyword is bound to u1, so user 2 sending the same text is submitted.
		assertRouted("reject", 2, 14, "含账号关键字[贷款&利息]", msg(1, "低息贷款, 利息低"));
		SmsMessage other = msg(1, "低息贷款, 利息低");
		other.setUser_sn(2);
		assertRouted("submit", 1, 0, null, other);
		// Empty content matches no keyword.
		assertRouted("submit", 1, 0, null, msg(1, ""));
	}

	@Test
	public void specialThenManualKeywordsGoToReview() {
		modes("manualKeyWord");
		truncate("keyword_info");
		update("insert into keyword_info (level, word) values (3, '赌博'), (2, '股票')");
		bean(KeywordService.class).loadKeywordData();
		// Both words are present, and the special keyword is the one reported.
		assertRouted("manual", 0, 17, "含特殊关键字[赌博]", msg(1, "股票和赌博"));
		assertRouted("manual", 0, 18, "含审核关键字[股票]", msg(1, "推荐股票"));
		assertRouted("submit", 1, 0, null, msg(1, "你好"));
	}

	@Test
	public void massOverTheUsersNumber() {
		modes("mass");
		assertRouted("submit", 1, 0, null, msg(1, "群发内容A"));
		SmsMessage second = msg(1, "群发内容A");
		// Equal content from user 1 reaches max_mass_num 2 with this second message.
		assertRouted("manual", 0, 0, "群发2条, 转人工审核", second);
		assertEquals(2, second.getExtraField("mass_id"));
		// strict_yw channels are rejected
		assertRouted("submit", 1, 0, null, msg(999, "群发内容B"));
		assertRouted("reject", 2, 19, "群发超限驳回", msg(999, "群发内容B"));
		// a channel whose code is only a part of a strict one goes to review
		assertRouted("submit", 1, 0, null, msg(99, "群发内容C"));
		assertRouted("manual", 0, 0, "群发2条, 转人工审核", msg(99, "群发内容C"));
		// an earlier group decision in the mass cache is applied
		update("insert into mass_cache_check (td_code, md5_msg_content, status, check_user) values ('1', ?, 1, 'op')",
				second.getExtraField("md5_index"));
		// Reloaded so the new mass_cache_check row is used; its md5 matches third's because second
		// had the same text.
		bean(ImpDoCheck_mass.class).loadData();
		SmsMessage third = msg(1, "群发内容A");
		assertRouted("submit", 1, 0, null, third);
		// The checker named in the group decision is copied onto the message.
		assertEquals("op", third.getExtraField("check_user"));
	}

	@Test
	public void cacheCheckDecision() {
		modes("cache");
		SmsMessage first = msg(1, "审核过的内容");
		assertRouted("submit", 1, 0, null, first);
		SmsMessage mass = msg(1, "群发审核过的内容");
		assertRouted("submit", 1, 0, null, mass);
		// Both rows are for td_code '1', so the same text sent on yw_code 2 is still submitted.
		update("insert into cache_check (td_code, md5_msg_content, status, check_user) values ('1', ?, 2, 'op')", first.getExtraField("md5_index"));
		// the mass cache's decisions count too
		update("insert into mass_cache_check (td_code, md5_msg_content, status, check_user) values ('1', ?, 2, 'op')", mass.getExtraField("md5_index"));
		// Reloaded so the rows just inserted are used.
		bean(CheckCache.class).loadData();
		assertRouted("reject", 2, 16, "审核缓存驳回", msg(1, "审核过的内容"));
		assertRouted("reject", 2, 16, "审核缓存驳回", msg(1, "群发审核过的内容"));
		assertRouted("submit", 1, 0, null, msg(2, "审核过的内容"));
	}

	@Test
	public void manualAndRejectStopTheChain() {
		modes("manual", "reject");
		assertRouted("manual", 0, 0, "人工审核", msg(1, "你好"));
		modes("reject", "manual");
		// Whichever of manual and reject comes first decides the route.
		assertRouted("reject", 2, 22, "子号码过多驳回", msg(1, "你好"));
	}
}
