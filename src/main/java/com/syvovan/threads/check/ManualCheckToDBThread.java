package com.syvovan.threads.check;

import com.syvovan.dao.CheckDAO;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.selbelio.dataCenter.DataCenter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

/**
 * 专门负责从DataCenter中的手动审核队列中提取信息， 然后在数据库中
 * 维护对应的记录
 *
 */
@Service
public class ManualCheckToDBThread extends Thread implements Stoppable {
	private Log log = CommonLogFactory.getLog(this.getClass());
	private volatile boolean isRunnable = false;
	
	private List<SmsMessage> smsList = new ArrayList<SmsMessage>();

	@Resource
	private CheckDAO checkDAO = null;
	
	public ManualCheckToDBThread() {
		isRunnable = true;
	}
	@Override
	public void run() {
		// Messages are buffered and written in batches of up to 1000. An empty poll flushes
		// whatever is buffered, then waits 1 s.
		while (isRunnable) {
			try {
				SmsMessage sms = DataCenter.getManualCheckMessage();
				if (sms != null){
					smsList.add(sms);
					if (smsList.size() >= 1000){
						insertCheckAndGroupThenClearList();
					}
				} else {
					// Also runs when smsList is empty, passing an empty list to the DAO.
					insertCheckAndGroupThenClearList();
					Thread.sleep(1000l);
				}
			} catch (Exception e) {
				// smsList is cleared on failure too, so rows already inserted are not written again and
				// a batch that keeps failing does not pile up.
				smsList.clear();
				e.printStackTrace();
				log.info("whileException", e);
				try {
					Thread.sleep(1000l);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean doStop() {
		isRunnable = false;
		this.interrupt(); // 跳出堵塞态
		return true;
	}
	
	/**
	 * 把smsList插入到数据库相应的表中， 然后清空list
	 */
	private void insertCheckAndGroupThenClearList(){
		// Check rows are inserted before group rows, and the list is cleared after both (or by the
		// loop's catch when either fails).
		checkDAO.insertIntoSubmitMessageCheck(smsList);
		checkDAO.insertCheckGroupByBatch(smsList);
		smsList.clear();
	}

}
