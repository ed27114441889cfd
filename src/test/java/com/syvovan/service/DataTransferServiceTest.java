/*
 * Runs DataTransferService against two file_transback_info rows at FileInit: one names a
 * three-byte file on disk and one names a path that does not exist. After doInit and doStart, the
 * test waits until no row is at FileInit or FileBeingTransing and stops the service. It then
 * checks each row's final status and the bytes copied into data/bi_inbox.
 */
package com.syvovan.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.selbelio.dao.FileTransBackDAO;
import com.selbelio.utils.FileStatus;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** BI files at FileInit are copied to the BI inbox; a missing file reads FileNotExit. */
public class DataTransferServiceTest extends TestBase {

	@Test
	public void copiesEachFileToTheInbox() throws Exception {
		// The status checks below read the two rows as file_sn 1 and 2 in insert order, which
		// relies on the table starting empty.
		truncate("file_transback_info");
		File file = new File("data/bi_file_path/transfer-test/transfer-test.sms");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		FileTransBackDAO dao = bean(FileTransBackDAO.class);
		dao.insertIntoFileTransBack(file.getAbsolutePath(), 3, FileStatus.FileInit, 0);
		dao.insertIntoFileTransBack(new File("data/bi_file_path/gone.sms").getAbsolutePath(), 1, FileStatus.FileInit, 0);

		DataTransferService service = bean(DataTransferService.class);
		service.doInit("dataTransferConfig.xml");
		service.doStart();
		// Both rows must leave the pending and in-transfer states, the missing file included;
		// otherwise the wait times out.
		waitFor("both rows done", () -> rows("select * from file_transback_info where status in (?, ?)",
				FileStatus.FileInit, FileStatus.FileBeingTransing).isEmpty());
		service.doStop();

		assertEquals(String.valueOf(FileStatus.FileTransFinished), rows("select status from file_transback_info where file_sn = 1").get(0)[0]);
		assertEquals(String.valueOf(FileStatus.FileNotExit), rows("select status from file_transback_info where file_sn = 2").get(0)[0]);
		File copy = new File("data/bi_inbox/transfer-test.sms");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));
		copy.delete();
		file.delete();
		file.getParentFile().delete();
	}
}
