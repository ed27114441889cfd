/*
 * Passes a message only if its complete content matches the whitelist patterns stored for its
 * yw_code, or if that code has no non-empty whitelist. On a miss it sets status 2, sets the
 * whiteFilterReject response and fail description, and returns 0. Otherwise it sets status 1 and
 * returns 1.
 */
package com.selbelio.check;

import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.CacheCenter;

import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class ImpDoCheck_White implements IDoCheck {
	@Override
	public int doCheck(SmsMessage sms) {
		int result = 0;
		int status = 0;

		// 外部白名单过滤
		String completeContent = sms.getComplete_content();
		// The whitelist map is keyed by the yw_code as a string.
		Set<Pattern[]> whiteSet = CacheCenter.td_white_list.get(String.valueOf(sms.getYw_code()));
		if (whiteSet != null && whiteSet.size() > 0) {
			// A null return means no whitelist pattern matched.
			String hittedWords = SmsFilter.filterContentBySplitRgex(completeContent, whiteSet);
			if (hittedWords == null) {
				// 不匹配外部白名单
				result = 0;
				status = 2;
				sms.setResponse(CacheCenter.getErrCode(ErrCode.codeName.whiteFilterReject).getResponse());
				sms.setFail_desc(CacheCenter.getErrCode(ErrCode.codeName.whiteFilterReject).getFail_desc());
			} else {
				result = 1;
				status = 1;
			}
		} else {
			result = 1;
			status = 1;
		}
		sms.setStatus(status);
		return result;
	}
}
