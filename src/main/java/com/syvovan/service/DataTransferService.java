/*
 * Moves pending files listed in file_transback_info into an inbox directory on a background
 * thread. doInit reads the settings, doStart launches the worker, and doStop clears the flag and
 * interrupts the worker. Each pass handles at most 100 rows and records a final status for each
 * one. The worker sleeps only after a pass finds nothing, so a backlog drains without pauses.
 */
package com.syvovan.service;

import com.syvovan.form.TransFile;
import com.syvovan.log.CommonLogFactory;
import com.selbelio.dao.FileTransBackDAO;
import com.selbelio.utils.FileStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

/**
 * 公共数据转移: 把 file_transback_info 中待传的 BI 文件复制到 BI 服务器的收件目录, 并更新其状态.
 * dataTransferConfig.xml (java.util.Properties 的 XML 格式) 给出收件目录 inbox 和轮询间隔 interval (毫秒).
 */
@Service
public class DataTransferService {

	private Log log = CommonLogFactory.getLog(this.getClass());

	@Resource
	private FileTransBackDAO fileTransBackDAO;

	private String inbox;
	private long interval;
	private Thread worker;
	private volatile boolean isRunnable = false;

	public void doInit(String configPath) {
		Properties prop = new Properties();
		try {
			InputStream in = new FileInputStream(configPath);
			try {
				// If reading fails, the error is only logged. prop then stays empty, so inbox
				// becomes null and interval falls back to 1000 ms.
				prop.loadFromXML(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.error("read " + configPath + " exception", e);
		}
		inbox = prop.getProperty("inbox");
		interval = Long.parseLong(prop.getProperty("interval", "1000"));
	}

	public void doStart() {
		isRunnable = true;
		worker = new Thread("DataTransferService") {
			@Override
			public void run() {
				log.info("DataTransferService is start ... inbox = " + inbox);
				while (isRunnable) {
					try {
						// Sleeps only on an empty batch. An interrupt from doStop ends the sleep,
						// and the loop then sees isRunnable false.
						if (transferOnce() == 0) {
							sleep(interval);
						}
					} catch (InterruptedException e) {
					} catch (Exception e) {
						log.error("DataTransferService exception", e);
					}
				}
			}
		};
		worker.start();
	}

	public void doStop() {
		isRunnable = false;
		if (worker != null) {
			worker.interrupt();
		}
	}

	/**
	 * 传一批文件, 返回这批的行数
	 */
	private int transferOnce() {
		List<TransFile> files = fileTransBackDAO.getFilesByStatus(FileStatus.FileInit, 100);
		for (TransFile each : files) {
			// Marked as in transit before copying. If the process dies before the final update,
			// the row keeps this status and the FileInit query does not pick it up again.
			fileTransBackDAO.updateStatus(each.getFile_sn(), FileStatus.FileBeingTransing);
			File file = new File(each.getFile_name());
			int status = FileStatus.FileTransFinished;
			if (!file.exists()) {
				status = FileStatus.FileNotExit;
			} else {
				try {
					File dest = new File(inbox, file.getName());
					dest.getParentFile().mkdirs();
					// REPLACE_EXISTING overwrites an earlier file with the same name in the inbox.
					Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception e) {
					log.error("transfer " + file + " exception", e);
					status = FileStatus.FileTransErr;
				}
			}
			fileTransBackDAO.updateStatus(each.getFile_sn(), status);
		}
		return files.size();
	}
}
