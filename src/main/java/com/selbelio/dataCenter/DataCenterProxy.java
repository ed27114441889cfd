/*
 * Forwards submit-history entries to DataCenter only when gateConfig's bi_file_switch is "1";
 * otherwise it returns false without queuing. gateConfig must already be loaded, because it is
 * read without a null check.
 */
package com.selbelio.dataCenter;

import com.syvovan.form.SmsMessage;

import java.util.List;

public class DataCenterProxy {

	public static boolean addSubmitHistoryQueue(List<SmsMessage> smsList) {
		String bi_switch = CacheCenter.gateConfig.get("bi_file_switch");
		if (bi_switch != null && bi_switch.equals("1")) {
			return DataCenter.addSubmitHistoryQueue(smsList);
		} else {
			return false;
		}
	}

	public static boolean addSubmitHistoryQueue(SmsMessage smsMessage) {
		String bi_switch = CacheCenter.gateConfig.get("bi_file_switch");
		if (bi_switch != null && bi_switch.equals("1")) {
			return DataCenter.addSubmitHistoryQueue(smsMessage);
		} else {
			return false;
		}
	}
}
