/*
 * Background thread that moves timed-out cached SMS messages into history. Each pass reads them
 * with selectCatchTimeOut and appends "UNKNOW" to each message's fail description. It fills in a
 * blank insert or update time, writes the batch to history and deletes the cache rows by
 * submit_sn. Finally it hands the list to DataCenterProxy's submit history queue. After a
 * non-empty batch it loops at once. It sleeps 5 s when idle and 1 s after an exception. The
 * constructor sets the run flag, and doStop clears it.
 */
package com.syvovan.threads.deal;

import com.syvovan.dao.CommonDAO;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.syvovan.utils.DateUtil;
import com.selbelio.dataCenter.DataCenterProxy;
import com.selbelio.utils.ConcatUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

@Service
public class DealCatchTimeOutThread extends Thread implements Stoppable {

	private Log log = CommonLogFactory.getLog(this.getClass());

	private volatile boolean isRunnable = false;

	@Resource
	private CommonDAO commonDAO;

	public DealCatchTimeOutThread() {
		super();
		isRunnable = true;
	}

	@Override
	public void run() {
		log.info("DealCatchTimeOutThread is start ... ");
		while (isRunnable) {
			try {
				// 获取超时的缓存短信
				List<SmsMessage> catchList = commonDAO.selectCatchTimeOut();
				List<Integer> catch_sn_list = new ArrayList<Integer>();
				// A null result throws here, which the catch turns into a 1 s pause.
				if (catchList.size() > 0) {
					// 写入历史记录，并删除缓存库对应记录

					for (SmsMessage catchMessage : catchList) {
						// Every selected message's submit_sn is collected, so the delete covers
						// the whole batch.
						catch_sn_list.add(catchMessage.getSubmit_sn());
						catchMessage.setFail_desc(ConcatUtil.concat(catchMessage.getFail_desc(), "UNKNOW"));
						addTime(catchMessage);
					}
					// History is written before the cache rows are deleted, and queued only after
					// both. If either step throws, nothing is queued and the same rows are selected
					// again on the next pass.
					commonDAO.insertHistoryByBatch(catchList);
					commonDAO.execute("delete from submit_message_send_catch where submit_sn in ("
							+ StringUtils.join(catch_sn_list.toArray(), ",") + ")");
					DataCenterProxy.addSubmitHistoryQueue(catchList);
				} else {
					sleep(5000);
				}
			} catch (Exception e) {
				log.error("DealCatchTimeOutThread Exception:", e);
				e.printStackTrace();
				try {
					sleep(1000);
				} catch (InterruptedException e1) {
				}
			}
		}
		log.info("DealCatchTimeOutThread is terminal ... ");
	}

	public boolean checkIsStarted() {
		return isRunnable;
	}

	@Override
	public boolean doStop() {
		isRunnable = false;
		// An interrupt during the 5 s sleep goes through the catch and its 1 s sleep before the
		// loop sees the cleared flag.
		interrupt();
		return true;
	}

	/**
	 * Treats null and "" alike as blank and stamps the current time; a time already present is
	 * kept.
	 */
	private void addTime(SmsMessage each) {
		if (each.getInsert_time() == null || "".equals(each.getInsert_time())) {
			each.setInsert_time(DateUtil.currentTime());
		}
		if (each.getUpdate_time() == null || "".equals(each.getUpdate_time())) {
			each.setUpdate_time(DateUtil.currentTime());
		}
	}

}
