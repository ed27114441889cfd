/*
 * Prepares an incoming message and routes it to a DataCenter queue by its segment count.
 */
package com.selbelio.dataCenter;

import com.syvovan.form.SmsMessage;
import com.syvovan.tool.monitor.ObjectMonitor;
import com.syvovan.utils.DateUtil;
import com.selbelio.utils.TdSwitchUtil;

public class DataEnqueueUtil {

	/**
	 * Applies the td switch handling, resets status and response, copies the content and stamps
	 * the check time before the monitor sees the message.
	 */
	private static void beforeHandle(SmsMessage eachMsg) {
		TdSwitchUtil.dealTdSwitch(eachMsg);
		eachMsg.setStatus(8);
		eachMsg.setResponse(0);
		eachMsg.setComplete_content(eachMsg.getMsg_content());
		eachMsg.setMsg_wordCheckTime(DateUtil.currentTimeToMs());
		ObjectMonitor.doMonitor(eachMsg);
	}

	public static void InitAndHandOutSms(SmsMessage eachMsg) {
		if (eachMsg != null) {
			beforeHandle(eachMsg);
			// A pktotal of 0 or 1 is treated as a single message; larger values go to the
			// long-message insert queue.
			if (eachMsg.getPktotal() <= 1) {
				DataCenter.addSystemCheckMessage(eachMsg);
			} else {
				DataCenter.addInsertDBLongMessage(eachMsg);
			}
		}

	}

}
