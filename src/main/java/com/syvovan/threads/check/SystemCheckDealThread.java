/*
 * Runs as a worker thread that takes messages from DataCenter's system-check queue and decides
 * where each one goes. check adds md5_index, then tries the black lists, the repeat filter and the
 * user's configured checks, in that order; each stage is reached only if the earlier ones passed.
 * dispatch then routes on the status the message ends with. Messages are changed in place, so the
 * next queue receives the same object that was checked.
 */
package com.syvovan.threads.check;

import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.syvovan.form.UserInfo;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.repeatFilter.EhcacheRepeatMsgFilter;
import com.syvovan.threads.Stoppable;
import com.selbelio.check.IDoCheck;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.dataCenter.DataCenter;
import com.selbelio.form.UserCheckType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统自检: 从自检队列取短信, 过黑名单、重复过滤和用户的校验方式, 然后按状态分发:
 * 2 拒绝队列, 0 人工审核队列, 其余状态置 1 进提交队列.
 */
@Service
public class SystemCheckDealThread extends Thread implements Stoppable {

	private Log log = CommonLogFactory.getLog(this.getClass());

	private volatile boolean isRunnable = false;

	/** 所有校验, 以 bean 名 (impDoCheck_<check_type>) 为键 */
	@Autowired
	private Map<String, IDoCheck> checks;

	public SystemCheckDealThread() {
		isRunnable = true;
	}

	@Override
	public void run() {
		log.info("SystemCheckDealThread is start ...");
		while (isRunnable) {
			SmsMessage sms = DataCenter.getSystemCheckMessage();
			// An empty queue is polled again after 50 ms, and doStop's interrupt cuts that wait
			// short.
			if (sms == null) {
				try {
					sleep(50);
				} catch (InterruptedException e) {
				}
				continue;
			}
			try {
				// If check throws, dispatch is skipped and the message is only logged, so it
				// reaches no queue.
				check(sms);
				dispatch(sms);
			} catch (Exception e) {
				log.error("system check exception: " + sms, e);
			}
		}
		log.info("SystemCheckDealThread is terminal ...");
	}

	private void check(SmsMessage sms) throws Exception {
		String content = sms.getComplete_content() == null ? "" : sms.getComplete_content();
		StringBuilder md5 = new StringBuilder();
		// Lowercase hex MD5 of the UTF-8 text, 32 characters long, so the same text from any user
		// gives the same md5_index.
		for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02x", b));
		}
		sms.addExtraField("md5_index", md5.toString());

		if (isBlackMobile(sms)) {
			reject(sms, ErrCode.codeName.blackMobileReject);
		} else if (EhcacheRepeatMsgFilter.doFilter(sms)) {
			reject(sms, ErrCode.codeName.repeatReject);
		} else {
			List<UserCheckType> modes = CacheCenter.user_check_mode.get(sms.getUser_sn());
			if (modes != null) {
				for (UserCheckType mode : modes) {
					IDoCheck check = checks.get("impDoCheck_" + mode.getCheck_type());
					if (check == null) {
						log.error("unknown check_type " + mode.getCheck_type() + " of user_sn " + sms.getUser_sn());
					} else if (check.doCheck(sms) == 0) {
						break;
					}
				}
			}
		}
	}

	private boolean isBlackMobile(SmsMessage sms) {
		UserInfo user = CacheCenter.user_info.get(sms.getUser_sn());
		// Example: yw_code 7 is looked up in td_black_mobile under "7". A null map or a missing
		// key counts as not listed.
		return contains(CacheCenter.globle_black_mobile, "globle", sms.getMobile())
				|| (user != null && contains(CacheCenter.user_black_mobile, user.getUser_id(), sms.getMobile()))
				|| contains(CacheCenter.td_black_mobile, String.valueOf(sms.getYw_code()), sms.getMobile());
	}

	private boolean contains(Map<String, Set<String>> map, String key, String mobile) {
		Set<String> mobiles = map == null ? null : map.get(key);
		return mobiles != null && mobiles.contains(mobile);
	}

	private void reject(SmsMessage sms, ErrCode.codeName codeName) {
		ErrCode err = CacheCenter.getErrCode(codeName);
		sms.setStatus(2);
		sms.setResponse(err.getResponse());
		sms.setFail_desc(err.getFail_desc());
	}

	private void dispatch(SmsMessage sms) {
		if (sms.getStatus() == 2) {
			DataCenter.addRejectMessage(Collections.singletonList(sms));
		} else if (sms.getStatus() == 0) {
			DataCenter.addManualCheckMessage(sms);
		} else {
			// Any status other than 0 or 2 is rewritten to 1 here. A message that arrived with
			// status 0 or 2 and passed every check keeps that route.
			sms.setStatus(1);
			DataCenter.addSubmitMessage(Collections.singletonList(sms));
		}
	}

	@Override
	public boolean doStop() {
		isRunnable = false;
		// The interrupt wakes the 50 ms sleep. A Thread can be started only once, so a stopped
		// instance cannot run again.
		interrupt();
		return true;
	}
}
