/*
 * Rejects every message outright with status 2 and the ChildCountReject response and failure text,
 * always returning 0.
 */
package com.selbelio.check;

import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.CacheCenter;

import org.springframework.stereotype.Component;

/***
 * 儿子数太多，直接打回
 */
@Component
public class ImpDoCheck_reject implements IDoCheck {

	@Override
	public int doCheck(SmsMessage sms) {
		sms.setStatus(2);
		sms.setResponse(CacheCenter.getErrCode(ErrCode.codeName.ChildCountReject).getResponse());
		sms.setFail_desc(CacheCenter.getErrCode(ErrCode.codeName.ChildCountReject).getFail_desc());
		return 0;
	}

}
