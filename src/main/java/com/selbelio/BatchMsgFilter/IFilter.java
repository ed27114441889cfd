/*
 * Lifecycle contract: doStart before filtering, doFilter per message, doStop last.
 */
package com.selbelio.BatchMsgFilter;

import com.syvovan.form.SmsMessage;

public interface IFilter {
	public void doStart();

	public void doStop();

	public Object doFilter(SmsMessage message);
}
