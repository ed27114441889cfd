/*
 * Delegates to CheckCache.validate; unlike the other checks, it sets no status itself.
 */
package com.selbelio.check;

import com.syvovan.form.SmsMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImpDoCheck_cache implements IDoCheck {
	@Autowired
	private CheckCache checkCacheService;

	@Override
	public int doCheck(SmsMessage sms) {
		return checkCacheService.validate(sms);
	}
}
