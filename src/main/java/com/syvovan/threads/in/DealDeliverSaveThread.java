/*
 * Runs as a background thread that polls the deliver file table, reads each listed file's
 * SmsMessage list from deliver_file_path and inserts it with commonDAO.insertReceiveDeliver. After
 * the insert it deletes the table record and moves the file with FileUtil.removeFileToDeal. The
 * loop repeats every 100 ms until doStop clears isRunnable.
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
public class DealDeliverSaveThread extends Thread implements Stoppable {

	private Log log = CommonLogFactory.getLog(this.getClass());

	/**
	 * Set true by the constructor and cleared by doStop from another thread; volatile so the
	 * running loop sees the change.
	 */
	private volatile boolean isRunnable = false;

	@Value("#{config.deliver_file_path}")
	private String deliver_file_path;

	@Value("#{config.deliver_file_table}")
	private String tableName;

	@Resource
	private FileDAO fileDAO;

	@Resource
	private CommonDAO commonDAO;

	public DealDeliverSaveThread() {
		this.isRunnable = true;
	}

	public void run() {
		log.info("DealDeliverSaveThread is start ...");
		while (this.isRunnable) {

			List<FileInfo> file_list = fileDAO.selectFileTable(tableName);

			if (file_list != null && file_list.size() > 0) {
				for (FileInfo fileForm : file_list) {
					// 一个文件出错只记日志, 线程接着处理其余文件; 记录还在表中的文件下一轮再处理
					try {
						// The file name is appended directly, so deliver_file_path must already
						// end with a separator.
						String file_path = deliver_file_path + fileForm.getFile_name();

						List<SmsMessage> message_list = FileUtil.readOneListFromFile(file_path);

						commonDAO.insertReceiveDeliver(message_list);

						// The record is deleted only after the insert returns, so a failure while
						// reading or inserting leaves the record for the next poll.
						fileDAO.deleteFileRecordFormTable(fileForm.getFile_sn(), tableName);

						FileUtil.removeFileToDeal(deliver_file_path, fileForm.getFile_name());
					} catch (Exception e) {
						log.error("处理上行文件异常：" + fileForm, e);
					}
				}
			}

			try {
				// An interrupt from doStop cuts this pause short; the loop then sees the cleared
				// flag and ends.
				this.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean doStop() {
		// The flag is cleared before the interrupt, so the woken thread finds it false when it
		// checks the loop condition.
		this.isRunnable = false;
		this.interrupt();
		return true;
	}

}
