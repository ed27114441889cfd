/*
 * Runs as a background thread that polls the report file table and reads each listed file's
 * SmsMessage list from report_file_path. It strips a leading 86 from every mobile number before
 * inserting the list with commonDAO.insertReceiveReport. It then deletes the table record and
 * moves the file with FileUtil.removeFileToDeal. Polling repeats every 100 ms until doStop clears
 * isRunnable.
 */
package com.syvovan.threads.in;

import com.syvovan.dao.CommonDAO;
import com.syvovan.dao.FileDAO;
import com.syvovan.form.FileInfo;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.syvovan.utils.FileUtil;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DealReportSaveThread extends Thread implements Stoppable {

	private Log log = CommonLogFactory.getLog(this.getClass());

	/**
	 * Set true by the constructor and cleared by doStop from another thread; volatile so the loop
	 * sees the change.
	 */
	private volatile boolean isRunnable = false;

	@Value("#{config.report_file_path}")
	private String report_file_path;

	@Value("#{config.report_file_table}")
	private String tableName;

	@Resource
	private FileDAO fileDAO;

	@Resource
	private CommonDAO commonDAO;

	public DealReportSaveThread() {
		this.isRunnable = true;
	}

	public void run() {
		log.info("DealReportSaveThread is start ...");
		while (this.isRunnable) {

			List<FileInfo> file_list = fileDAO.selectFileTable(tableName);

			if (file_list != null && file_list.size() > 0) {
				for (FileInfo fileForm : file_list) {
					// 一个文件出错只记日志, 线程接着处理其余文件; 记录还在表中的文件下一轮再处理
					try {
						// 读取文件
						String file_path = report_file_path + fileForm.getFile_name();

						// report_file_path must end with a separator because the file name is
						// appended without one.
						List<SmsMessage> message_list = FileUtil.readOneListFromFile(file_path);

						// 处理86前缀
						dealMobilefor86(message_list);

						// 写入报告表
						commonDAO.insertReceiveReport(message_list);

						// 删除文件表记录
						fileDAO.deleteFileRecordFormTable(fileForm.getFile_sn(), tableName);

						// 删除到deal目录
						FileUtil.removeFileToDeal(report_file_path, fileForm.getFile_name());
					} catch (Exception e) {
						// The record is still in the table, so the same file is read again on the
						// next poll.
						log.error("处理状态报告文件异常：" + fileForm, e);
					}
				}
			}

			try {
				this.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Edits each message in place rather than building a new list. The insert that follows
	 * therefore stores the stripped numbers.
	 */
	private void dealMobilefor86(List<SmsMessage> list) {
		if (list == null || list.size() == 0) {
			return;
		}

		for (SmsMessage each : list) {
			String mobile = each.getMobile();
			// Any number that starts with 86 loses those two characters, e.g. 8612345678901
			// becomes 12345678901, and a bare "86" becomes empty. Null numbers and numbers without
			// the prefix are written back unchanged.
			if (mobile != null && mobile.startsWith("86")) {
				mobile = mobile.substring(2);
			}
			each.setMobile(mobile);
		}

	}

	@Override
	public boolean doStop() {
		// Clearing the flag before interrupting ensures the woken thread leaves the loop.
		this.isRunnable = false;
		this.interrupt();
		return true;
	}

}
