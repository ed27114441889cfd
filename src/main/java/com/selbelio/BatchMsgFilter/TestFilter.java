/*
 * Feeds one message with key "content1" to EhcacheBatchMsgFilter 13 times and prints each result.
 * doStart reads gateConfig.properties from the working directory, so that file needs a numeric
 * batch_number. With batch_number 10, only the tenth call prints a form, with count 10; every
 * other call prints null.
 */
package com.selbelio.BatchMsgFilter;

import com.syvovan.form.SmsMessage;
import com.selbelio.form.GroupCheckForm;

public class TestFilter {
	public static void main(String[] args) {
		IFilter filter = new EhcacheBatchMsgFilter();
		filter.doStart();
		SmsMessage message = buildMessage();
		int looperNumber = 13;
		for (int i = 0; i < looperNumber; i++) {
			GroupCheckForm object = (GroupCheckForm) filter.doFilter(message);
			System.out.println(object);
			if (object != null) {
				System.out.println(object.getContent());
				System.out.println(object.getCount());
				System.out.println(object.getStatus());
				System.out.println(object.getUser_sn());
				System.out.println(object.getTd_code());
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		filter.doStop();
	}

	public static SmsMessage buildMessage() {
		SmsMessage result = new SmsMessage();
		result.setComplete_content("content1");
		result.setUser_sn(99);
		// Sets the key the filter counts by, so all 13 calls hit one counter.
		result.addExtraField("md5_index", "content1");
		return result;
	}
}
