/*
 * Decides a message from content that was already reviewed: the message's md5_index is compared
 * with the cached review entries of its channel. A hit copies a pass or a rejection onto the
 * message, so later checks can stop.
 */
package com.selbelio.check;

import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.form.CheckCacheForm;

import java.util.Map;
import java.util.Set;

/**
 * 用已审核内容的缓存判定短信
 */
public class MessageCheckUtil {

	/**
	 * 在短信通道的缓存中找相同内容 (md5_index) 的审核结果. 找到通过的: 状态 1 和审核人; 找到驳回的: 状态 2, 回执取 codeName.
	 * 
	 * @return 找到结果为 0 (不再往下校验), 没有找到为 1
	 */
	public static int checkFromMap(SmsMessage sms, Map<Integer, Set<CheckCacheForm>> map, ErrCode.codeName codeName) {
		if (map == null || map.get(sms.getYw_code()) == null) {
			return 1;
		}
		Object md5_index = sms.getExtraField("md5_index");
		for (CheckCacheForm each : map.get(sms.getYw_code())) {
			// A hit needs a non-null stored hash equal to the message's md5_index field, so a
			// message without that field never matches.
			if (each.getMd5_msg_content() != null && each.getMd5_msg_content().equals(md5_index)) {
				// Only status 1 counts as a pass. Any other stored status is handled as a
				// rejection, using the error code the caller passed in.
				if (each.getStatus() == 1) {
					sms.setStatus(1);
					sms.addExtraField("check_user", each.getCheck_user());
				} else {
					ErrCode err = CacheCenter.getErrCode(codeName);
					sms.setStatus(2);
					sms.setResponse(err.getResponse());
					sms.setFail_desc(err.getFail_desc());
				}
				// The first match in the set's iteration order decides, and later entries with the
				// same hash are not looked at.
				return 0;
			}
		}
		return 1;
	}
}
