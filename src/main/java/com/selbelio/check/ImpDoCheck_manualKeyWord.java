/*
 * Checks the raw complete content, not normalized, first against special keywords and then against
 * common keywords. The common keywords are checked only when no special keyword hit. Either hit
 * sets status 0 (not 2 as in the basic keyword check) and returns 0. It sets the matching response
 * and a fail description with "$" replaced by the match minus its first character. With no hit the
 * status is 1 and the result is 1.
 */
package com.selbelio.check;

import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.CacheCenter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImpDoCheck_manualKeyWord implements IDoCheck {
	@Autowired
	private KeywordService keywordService;

	@Override
	public int doCheck(SmsMessage sms) {
		// 检测特殊关键字
		String content = sms.getComplete_content();
		int status = 1;
		int result = 1;
		String special_keyword = SmsFilter.filterContentBySplitRgex(content, keywordService.getKeywords(KeywordService.SPICAL_KEYWORD));
		if (special_keyword != null) {
			status = 0;
			result = 0;
			// 命中特殊关键字拒绝提交回执信息
			sms.setResponse(CacheCenter.getErrCode(ErrCode.codeName.specialKeyWordReject).getResponse());
			// For example, a match of "Xword" puts "word" into the fail description.
			sms.setFail_desc(CacheCenter.getErrCode(ErrCode.codeName.specialKeyWordReject).getFail_desc()
					.replace("$", special_keyword.substring(1)));
		} else {
			// 检测人工审核关键字
			String manual_keyword = SmsFilter.filterContentBySplitRgex(content, keywordService.getKeywords(KeywordService.COMMON_KEYWORD));
			if (manual_keyword != null) {
				status = 0;
				result = 0;
				// 命中人工审核关键字拒绝提交回执信息
				sms.setResponse(CacheCenter.getErrCode(ErrCode.codeName.manualKeyWordReject).getResponse());
				sms.setFail_desc(CacheCenter.getErrCode(ErrCode.codeName.manualKeyWordReject).getFail_desc()
						.replace("$", manual_keyword.substring(1)));
			}
		}
		sms.setStatus(status);
		return result;
	}
}
