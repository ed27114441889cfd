/*
 * Checks that the "monitor" log gets an entry for a message handed in only while ObjectMonitor is
 * set up from config/monitor.properties. Before initObjectMonitor and after destoryObjectMonitor,
 * doMonitor must log nothing.
 */
package com.syvovan.tool.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.DataCenter;
import com.selbelio.dataCenter.DataEnqueueUtil;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** With config/monitor.properties, each message handed in is logged on the "monitor" log. */
public class ObjectMonitorTest {

	@Test
	public void logsOnlyBetweenInitAndDestroy() throws Exception {
		StringWriter log = new StringWriter();
		Logger.getLogger("monitor").addAppender(new WriterAppender(new SimpleLayout(), log));
		SmsMessage sms = new SmsMessage();
		sms.setMobile("13500000001");
		sms.setSp_number("1065");
		ObjectMonitor.doMonitor(sms);
		// Before init nothing is logged.
		assertEquals("", log.toString());

		ObjectMonitor.initObjectMonitor("config/monitor.properties");
		// Besides being logged, the message is queued for the system check; it is taken off just
		// below so other tests don't find it.
		DataEnqueueUtil.InitAndHandOutSms(sms);
		assertTrue(log.toString(), log.toString().contains("mobile = 13500000001"));
		DataCenter.getSystemCheckMessage();

		ObjectMonitor.destoryObjectMonitor();
		int length = log.toString().length();
		ObjectMonitor.doMonitor(sms);
		// After destroy the log length must not grow.
		assertEquals(length, log.toString().length());
	}
}
