/*
 * A background thread repeatedly fetches up to 500 checked messages through CheckDAO into
 * resultMap. Key 1 goes to DataCenter's submit queue and key 2 to its reject queue; the batch is
 * then written with insertCheckCacheByBatch and deleted from the check table, and the lists are
 * emptied. run polls every 5 ms while batches keep arriving and every 1000 ms when none came.
 * doStop clears the volatile flag and interrupts the sleep to end the loop.
 */
package com.syvovan.threads.check;

import com.syvovan.dao.CheckDAO;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.selbelio.dataCenter.DataCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckedMsgDealThread extends Thread implements Stoppable{
	private Log log = CommonLogFactory.getLog(this.getClass());
	//是否可以执行
	private volatile boolean isRunnable = false;
	//更新数据的数据库操作对象
	@Autowired
	private CheckDAO checkDAO;
	
	/**
	 * Reused every round; the constructor creates keys 1 and 2, so get(1) and get(2) always return
	 * a list.
	 */
	private Map<Integer, List<SmsMessage>> resultMap;
	public CheckedMsgDealThread(){
		isRunnable = true;
		resultMap = new HashMap<Integer, List<SmsMessage>>();
		resultMap.put(1, new ArrayList<SmsMessage>());
		resultMap.put(2, new ArrayList<SmsMessage>());
	}
	
	/**
	 * 从网关已查状态表中获取，将获得的网关返回信息轮询一遍，并维护到相应的队列中
	 */
	@Override
	public void run() {
		log.info("the thread CheckedMsgDealThread " + " starts");
		
		boolean hasMsgs = false;
		while(isRunnable){
			hasMsgs = checkedMessageMove();
			if(hasMsgs) {
				try {
					// An interrupt from doStop lands here, and the loop then sees the cleared flag
					// and exits.
					sleep(5L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
	public boolean doStop() {
		isRunnable = false;
		this.interrupt();	//跳出堵塞态
		return true;
	}
	
	public boolean checkedMessageMove(){
		long timePoint = System.currentTimeMillis();
		// hasMsgs decides both whether this batch is processed and how long run sleeps next.
		boolean hasMsgs = checkDAO.queryCheckedData(resultMap, 500);
		long timePoint2 = System.currentTimeMillis();
		if(hasMsgs){
			DataCenter.addSubmitMessage(resultMap.get(1));
			DataCenter.addRejectMessage(resultMap.get(2));
			long timePoint3 = System.currentTimeMillis();
			// The cache insert and the delete both read the lists, so the lists are cleared only
			// after both have run.
			checkDAO.insertCheckCacheByBatch(resultMap);
			checkDAO.deleteFromCheckTable(resultMap);
			long timePoint4 = System.currentTimeMillis();
			//清空对应的Map
			cleanTheMap();
			log.info("checked msg deal detail : [query check = " + (timePoint2 - timePoint) + " ms]" +
									   "[add queue = " + (timePoint3 - timePoint2) + " ms]" +
									   "[DB opreation = " + (timePoint4 - timePoint3) + " ms]");
		}
		return hasMsgs;
	}
	
	/**
	 * 清空resultmap
	 */
	private void cleanTheMap(){
		// Clears the lists in place instead of replacing them, so both keys stay present for the
		// next query.
		for(Integer e : resultMap.keySet()){
			resultMap.get(e).clear();
		}
	}
	
}
