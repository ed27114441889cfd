/*
 * Runs receiveFileProductor's main, which leaves one receive file and one file_info row, then
 * reads the file back with FileReader and checks its message count against the row's mobile_count
 * of 12.
 */
package com.syvovan.test;

import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.syvovan.form.SmsMessage;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** receiveFileProductor writes a receive file and its file_info row; FileReader reads it back. */
public class ReceiveFileProductorTest {

	@Test
	public void writesAFileThatFileReaderReads() {
		TestBase.truncate("file_info");
		receiveFileProductor.main(new String[0]);
		List<String[]> row = TestBase.rows("select file_name, mobile_count, file_type, status from file_info");
		assertEquals(1, row.size());
		assertEquals("12", row.get(0)[1]);
		// The file is found under the fixed G:/test/receive_file_path folder, using the file_name
		// stored in the row.
		File file = new File("G:/test/receive_file_path/" + row.get(0)[0]);
		List<SmsMessage> messages = FileReader.readSmsMessage(file.getPath());
		assertEquals(12, messages.size());
		assertEquals(3, messages.get(0).getPktotal());
		file.delete();
		TestBase.truncate("file_info");
	}
}
