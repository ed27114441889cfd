/*
 * Runs as a background thread that fetches up to 1000 test submit messages with
 * checkDAO.selectSubmitMessageTest. It copies their rows from submit_message_test into
 * submit_message_test_cache by submit_sn, then deletes them from submit_message_test. Each message
 * is handed to DataEnqueueUtil.InitAndHandOutSms only when the delete count matches the fetched
 * count. It sleeps 5000 ms when nothing is pending and 1000 ms after an exception, until doStop
 * clears isRunnable.
 */
package com.syvovan.threads.in;

import com.syvovan.dao.CheckDAO;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.selbelio.dataCenter.DataEnqueueUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

@Service
public class TestMessageDealThread extends Thread implements Stoppable {

	private Log log = CommonLogFactory.getLog(this.getClass());

	/**
	 * Volatile so that doStop, called from another thread, ends the loop; checkIsStarted reads it.
	 */
	private volatile boolean isRunnable = false;

	@Resource
	private CheckDAO checkDAO;

	public TestMessageDealThread() {
		this.isRunnable = true;
	}

	public void run() {
		log.info("TestMessageDealThread is started ... ");
		while (this.isRunnable) {
			try {
				List<SmsMessage> msgList = checkDAO.selectSubmitMessageTest(1000);
				List<Integer> submit_sn_list = new ArrayList<>();
				if (msgList != null && msgList.size() > 0) {
					for (SmsMessage each : msgList) {
						submit_sn_list.add(each.getSubmit_sn());
					}

					// The integer keys are joined with commas, e.g. 3, 7 and 9 give "in (3,7,9)".
					// The copy runs before the delete, and its row count is not checked.
					checkDAO.executeUpdate(new StringBuilder("insert into submit_message_test_cache (select * from submit_message_test where submit_sn in (")
							.append(StringUtils.join(submit_sn_list.toArray(), ",")).append("))").toString());

					// 删除成功后才分发: 没删掉的行下一轮再取, 不会重复发送
					if (checkDAO.executeUpdate(
							new StringBuilder("delete from submit_message_test where submit_sn in (").append(StringUtils.join(submit_sn_list.toArray(), ",")).append(")")
									.toString()) == msgList.size()) {
						// On a mismatch, e.g. 1000 fetched and 998 deleted, no message is
						// dispatched, but the copied rows remain in the cache table.
						for (SmsMessage each : msgList) {
							DataEnqueueUtil.InitAndHandOutSms(each);
						}
					}

				} else {
					// A non-empty batch gets no pause, so the next fetch follows at once.
					this.sleep(5000);
				}
			} catch (Exception e) {
				log.error("TestMessageDealThread Exception:", e);
				e.printStackTrace();
				try {
					this.sleep(1000);
				} catch (InterruptedException e1) {
				}
			}
		}
		// Reached only once doStop has cleared the flag and the current pass has finished.
		log.info("TestMessageDealThread is terminal ... ");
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
