package com.syvovan.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvovan.threads.deal.BiFileTimeOutThread;
import com.syvovan.utils.DateUtil;
import com.selbelio.form.SmsReportForm;
import com.selbelio.utils.ReportService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

/** Job 28: the tools that need no database. */
public class DevToolsTest {

	@Test
	public void reportServiceReadsTheFormsOfAReportFile() throws Exception {
		File file = File.createTempFile("report", ".sms");
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
			for (String mobile : new String[] { "13700000001", "13700000002" }) {
				SmsReportForm form = new SmsReportForm();
				form.setMobile(mobile);
				oos.writeObject(form);
			}
		}
		List<SmsReportForm> forms = new ReportService().readSmsMessage(file.getPath());
		assertEquals(2, forms.size());
		assertEquals("13700000002", forms.get(1).getMobile());
		file.delete();
	}

	@Test
	public void biFileTimeOutThreadPrintsTheTenDayCutOff() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			BiFileTimeOutThread.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().startsWith(DateUtil.daysAgo(10)));
	}
}
