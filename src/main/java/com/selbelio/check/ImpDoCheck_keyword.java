/*
 * Rejects content that hits a basic keyword first, and after that an account keyword looked up by
 * user_id. Content is normalized by SmsFilter.handle before matching. Either hit sets status 2 and
 * returns 0. It fills in the response and fail description, with "$" replaced by the matched
 * string minus its first character. Without a hit the status is 1 and the result is 1. Account
 * keywords are checked only when no basic keyword hit and the account list exists.
 */
package com.selbelio.check;

import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.CacheCenter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImpDoCheck_keyword implements IDoCheck {
	@Autowired
	private KeywordService keywordService;

	@Override
	public int doCheck(SmsMessage sms) {
		/* 基本关键字的检测 */
		int result = 1;
		int status = 1;
		String content = sms.getComplete_content();
		// Null content skips normalization and is passed on as null.
		if (null != content)
			content = SmsFilter.handle(content);
		String keyword = SmsFilter.filterContentBySplitRgex(content, keywordService.getKeywords(KeywordService.BASIC_KEYWORD));
		if (keyword != null) {
			result = 0;
			status = 2;
			// 命中基本关键字拒绝提交回执信息
			sms.setResponse(CacheCenter.getErrCode(ErrCode.codeName.basicKeyWordReject).getResponse());
			// The first character of the match is dropped before it replaces "$". For example, a
			// match of "Xword" inserts "word".
			sms.setFail_desc(CacheCenter.getErrCode(ErrCode.codeName.basicKeyWordReject).getFail_desc()
					.replace("$", keyword.substring(1)));
		} else if (CacheCenter.account_keyword_list != null) {
			// 账号级关键字检测
			String account_keyword = SmsFilter.filterContentBySplitRgex(content,
					CacheCenter.account_keyword_list.get(CacheCenter.user_info.get(sms.getUser_sn()).getUser_id()));
			if (account_keyword != null) {
				result = 0;
				status = 2;
				sms.setResponse(CacheCenter.getErrCode(ErrCode.codeName.accountKeyWordReject).getResponse());
				sms.setFail_desc(CacheCenter.getErrCode(ErrCode.codeName.accountKeyWordReject).getFail_desc()
						.replace("$", account_keyword.substring(1)));
			}
		}
		sms.setStatus(status);
		return result;
	}
}
