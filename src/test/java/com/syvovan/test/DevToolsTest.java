/*
 * Runs two tools directly, with no Spring context: ReportService reads back serialized report
 * forms, and BiFileTimeOutThread's main prints its cut-off date.
 */
package com.syvovan.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvovan.TestBase;
import com.syvovan.threads.deal.BiFileTimeOutThread;
import com.syvovan.utils.DateUtil;
import com.selbelio.form.SmsReportForm;
import com.selbelio.utils.ReportService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Test;

/** The tools that need no database. */
public class DevToolsTest {

	@Test
	public void reportServiceReadsTheFormsOfAReportFile() throws Exception {
		File file = File.createTempFile("report", ".sms");
		// The file is just a sequence of Java-serialized SmsReportForm objects, and the check on
		// the second mobile shows that writing order is kept.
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
		String printed = TestBase.printedBy(() -> BiFileTimeOutThread.main(new String[0]));
		// Only the start of the output is compared, so anything main prints after the ten-day date
		// does not matter.
		assertTrue(printed, printed.startsWith(DateUtil.daysAgo(10)));
	}
}
