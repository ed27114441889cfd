/*
 * Background thread that clears out timed-out transferred files. Each pass asks the DAO for
 * timed-out records with getTimeOutList(7, 1000), deletes each record's file from disk, and then
 * deletes those rows by file_sn in one statement. After a non-empty batch it also removes empty
 * subfolders of FILE_PATH whose names sort before DateUtil.daysAgo(10). While records keep coming
 * it loops with no pause. It sleeps 10 minutes when none are found or after an exception.
 */
package com.syvovan.threads.deal;

import com.syvovan.form.TransFile;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.syvovan.utils.DateUtil;
import com.selbelio.dao.FileTransBackDAO;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class BiFileTimeOutThread extends Thread implements Stoppable {

	private Log log = CommonLogFactory.getLog(this.getClass());

	/**
	 * Set true in the constructor and cleared only by doStop.
	 */
	private volatile boolean isRunnable = false;

	@Resource
	private FileTransBackDAO dao;

	@Value("#{config['bi.file_path']}")
	private String FILE_PATH;

	private static final int TIME_OUT_DAYS = 7;

	public BiFileTimeOutThread() {
		super();
		isRunnable = true;

	}

	@Override
	public void run() {
		log.info("BIFileTimeOutThread is start ... ");
		while (isRunnable) {
			try {
				// 获取超时文件信息
				List<TransFile> catchList = dao.getTimeOutList(TIME_OUT_DAYS, 1000);
				List<Integer> file_sn_list = new ArrayList<Integer>();
				if (catchList != null && catchList.size() > 0) {
					// 将文件删除，并删除数据库对应记录
					for (TransFile file : catchList) {
						file_sn_list.add(file.getFile_sn());
						// A failed file delete is only logged; its row is still removed with the
						// rest of the batch.
						if (!(new File(file.getFile_name()).delete())) {
							log.info("file delete err:" + file.getFile_name());
						}

					}
					// The list here holds at least one sn, so the IN clause is never empty.
					dao.executeUpdate("delete from file_transback_info"
							+ " where file_sn in( " + StringUtils.join(file_sn_list.toArray(), ",") + " )");

					// 删除历史文件
					File oldFolder = new File(FILE_PATH);
					String[] old_list = oldFolder.list(new OldFileFilter());
					for (String str : old_list) {
						File tmp = new File(FILE_PATH + "/" + str);
						// A plain file lists as null and is skipped, so only empty directories are
						// removed.
						if (tmp.exists() && tmp.list() != null && tmp.list().length == 0) {
							tmp.delete();
						}
					}
				}

				else {
					// 600000 ms is 10 minutes.
					sleep(600000);
				}
			} catch (Exception e) {
				log.error("DealCatchTimeOutThread Exception:", e);
				e.printStackTrace();
				try {
					sleep(600000);
				} catch (InterruptedException e1) {
				}
			}
		}
		log.info("DealCatchTimeOutThread is terminal ... ");
	}

	class OldFileFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			// Names are compared as strings, so a folder is accepted when its name sorts before
			// the string daysAgo(10) returns.
			if (name.compareTo(DateUtil.daysAgo(10)) < 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns true from construction on, before start() is called, until doStop.
	 */
	public boolean checkIsStarted() {
		return isRunnable;
	}

	@Override
	public boolean doStop() {
		isRunnable = false;
		// An interrupt during the idle sleep lands in the catch, which sleeps another 10 minutes
		// before the loop sees the cleared flag.
		interrupt();
		return true;
	}

	public static void main(String[] args) {
		System.out.println(DateUtil.daysAgo(10));
		BiFileTimeOutThread t = new BiFileTimeOutThread();
		t.start();
	}

}
