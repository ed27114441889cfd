/*
 * Rejects every message outright: it sets status 0 and the manualReject fail description, and
 * returns 0. The response is left unchanged.
 */
package com.selbelio.check;

import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.CacheCenter;

import org.springframework.stereotype.Component;

@Component
public class ImpDoCheck_manual implements IDoCheck {
	@Override
	public int doCheck(SmsMessage sms) {
		sms.setStatus(0);
		sms.setFail_desc(CacheCenter.getErrCode(ErrCode.codeName.manualReject).getFail_desc());
		return 0;
	}
}
