/*
 * Runs as a background thread that polls the file_info_send table and reads the submit-response
 * file named by each record. Each message is sorted by response and status. Successes go to the
 * submit cache table. Failures are given error fields and times, then sent to the submit history
 * queue, the history table and the report table. Only after all four writes does it delete the
 * record and move the file with FileUtil.removeFileToDeal. It polls every 100 ms until doStop
 * clears isRunnable.
 */
package com.syvovan.threads.in;

import com.syvovan.dao.CommonDAO;
import com.syvovan.dao.FileDAO;
import com.syvovan.form.ErrCode;
import com.syvovan.form.FileInfo;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.syvovan.tool.monitor.ObjectMonitor;
import com.syvovan.utils.DateUtil;
import com.syvovan.utils.FileUtil;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.dataCenter.DataCenterProxy;
import com.selbelio.utils.ConcatUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DealSubmitRespFileToCatch extends Thread implements Stoppable {

	private Log log = CommonLogFactory.getLog(this.getClass());

	/**
	 * Volatile so that doStop, called from another thread, stops the loop; checkIsStarted reads
	 * the same flag.
	 */
	private volatile boolean isRunnable = false;

	@Value("#{config.sent_file_path}")
	private String sent_file_path;

	@Resource
	private FileDAO fileDAO;

	@Resource
	private CommonDAO commonDAO;

	/**
	 * Unlike the other save threads, the table name here is fixed in code rather than read from
	 * config.
	 */
	private String tableName = "file_info_send";

	public DealSubmitRespFileToCatch() {
		this.isRunnable = true;
	}

	public void run() {
		log.info(" dealSubmitRespFileToCatch is start ...");
		while (this.isRunnable) {

			List<FileInfo> file_list = fileDAO.selectFileTable(tableName);

			if (file_list != null && file_list.size() > 0) {
				for (FileInfo fileInfo : file_list) {
					// 一个文件出错只记日志, 线程接着处理其余文件; 记录还在表中的文件下一轮再处理
					try {
						// 读文件接表
						String file_path = sent_file_path + "/" + fileInfo.getFile_name();

						List<SmsMessage> message_list = FileUtil.readOneListFromFile(file_path);

						List<SmsMessage> submit_fail = new ArrayList<>();
						List<SmsMessage> report_fail = new ArrayList<>();
						List<SmsMessage> submit_sucess = new ArrayList<>();

						for (SmsMessage each : message_list) {
							ObjectMonitor.doMonitor(each);

							int status = each.getStatus();
							int response = each.getResponse();
							String mobile = each.getMobile();

							// 提交件的手机号码做处理
							if (mobile != null && mobile.startsWith("86")) {
								mobile = mobile.substring(2);
							}
							each.setMobile(mobile);

							// 保存成功件
							if (response == 1000 && status == 1) {
								submit_sucess.add(each);
								continue;
							}

							// 准备失败件的报告表
							each.setErr(String.valueOf(each.getResponse()));
							each.setStat(CacheCenter.getErrCode(ErrCode.codeName.submitNoResponse).getStat());
							addTime(each);
							// toReportForm returns a list, so its rows are appended to the report
							// batch.
							report_fail.addAll(each.toReportForm(each.getStatus()));

							// 对于接口来源的消息不加失败原因，对于报文来源消息加失败原因
							if (fileInfo.getFile_type() != 2) {
								String fail_desc = each.getFail_desc();
								// A response equal to the submitNoResponse code's response appends
								// that code's description; any other failing response appends the
								// submitErr description.
								if (each.getResponse() == CacheCenter.getErrCode(ErrCode.codeName.submitNoResponse).getResponse()) {
									each.setFail_desc(ConcatUtil.concat(fail_desc, CacheCenter.getErrCode(ErrCode.codeName.submitNoResponse).getFail_desc()));
								} else {
									each.setFail_desc(ConcatUtil.concat(fail_desc, CacheCenter.getErrCode(ErrCode.codeName.submitErr).getFail_desc()));
								}
							}

							// 准备失败件的历史表
							submit_fail.add(each);
						}

						// 保存成功件
						commonDAO.insertSubmitCatchByBatch(submit_sucess);

						// 加入提交历史队列
						DataCenterProxy.addSubmitHistoryQueue(submit_fail);

						// 保存失败件
						commonDAO.insertHistoryByBatch(submit_fail);

						// 保存失败件的报告表
						commonDAO.insertReportByBatch(report_fail);

						// 删除表记录
						fileDAO.deleteFileRecordFormTable(fileInfo.getFile_sn(), tableName);

						// 删除到deal目录
						FileUtil.removeFileToDeal(sent_file_path, fileInfo.getFile_name());
					} catch (Exception e) {
						log.error("处理回执文件异常：" + fileInfo, e);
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
	 * Fills only a null or empty insert or update time with the current time, so times already in
	 * the file are kept.
	 */
	private void addTime(SmsMessage each) {

		if (each.getInsert_time() == null || "".equals(each.getInsert_time())) {
			each.setInsert_time(DateUtil.currentTime());
		}

		if (each.getUpdate_time() == null || "".equals(each.getUpdate_time())) {
			each.setUpdate_time(DateUtil.currentTime());
		}
	}

	/**
	 * Reports the stop flag, which is true from construction until doStop, not whether run has
	 * begun.
	 */
	public boolean checkIsStarted() {
		return this.isRunnable;
	}

	@Override
	public boolean doStop() {
		this.isRunnable = false;
		this.interrupt();
		return true;
	}
}
