/*
 * Checks that the report-save thread turns each status report in the files named by
 * file_info_report into a receive_report_info row, with any leading 86 removed from the mobile.
 * Every file row moves to history, including a row naming no file and a row whose file is absent.
 * The file that was read ends up in the _Deal folder.
 */
package com.syvovan.threads.in;

import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.assertMovedToDeal;
import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.column;
import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.put;
import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;

import java.util.Arrays;

import org.junit.Test;

/** Status-report files → receive_report_info without the "86" prefix. */
public class DealReportSaveThreadTest extends TestBase {

	/**
	 * Builds a yw_code 3 report whose sub_sn is derived from tmpMsgId, e.g. "t5" gives "s-t5", so
	 * each row can be traced back to its report.
	 */
	static SmsMessage report(String mobile, String tmpMsgId, String failDesc, String err) {
		SmsMessage sms = new SmsMessage();
		sms.setYw_code(3);
		sms.setMobile(mobile);
		sms.setSp_number("1069");
		sms.setTmp_msg_id(tmpMsgId);
		sms.setFail_desc(failDesc);
		sms.setErr(err);
		sms.setArr_time("2026-01-01 10:00:00");
		sms.setSub_sn("s-" + tmpMsgId);
		return sms;
	}

	@Test
	public void reportFilesBecomeReportRows() throws Exception {
		truncate("file_info_report", "file_info_report_history", "receive_report_info");
		String dir = "data/report_file_path/";
		put(dir, "file_info_report", null, 0, (SmsMessage[]) null); // a row naming no file fails: the thread goes on
		// The first mobile carries the 86 prefix and is expected stripped; the second has none and
		// is kept as is.
		put(dir, "file_info_report", "rep15.sms", 0, report("8613800000005", "t5", "DELIVRD", "000"), report("13800000006", "t6", "EXPIRED", "5"));
		put(dir, "file_info_report", "missing15.sms", 0, (SmsMessage[]) null);
		DealReportSaveThread thread = bean(DealReportSaveThread.class);
		thread.start();
		waitFor("the file rows to history", () -> count("file_info_report_history") == 3);
		thread.doStop();
		assertEquals(0, count("file_info_report"));
		// Both rows are expected with status 0 and the yw_code of their report.
		assertEquals(Arrays.asList("13800000005|t5|DELIVRD|000|s-t5|0|3", "13800000006|t6|EXPIRED|5|s-t6|0|3"),
				column("select mobile, tmp_msg_id, fail_desc, err, sub_sn, status, yw_code from receive_report_info order by mobile"));
		assertMovedToDeal(dir, "rep15.sms");
	}
}
