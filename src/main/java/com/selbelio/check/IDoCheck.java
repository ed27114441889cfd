/*
 * One check step on a message, returning an int verdict.
 */
package com.selbelio.check;

import com.syvovan.form.SmsMessage;

public interface IDoCheck {
	public int doCheck(SmsMessage sms);
}
