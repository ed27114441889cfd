/*
 * Polls the group table for checked messages and, when a batch comes back, tags each message with
 * a response code by status, groups them by status and updates the check table for statuses 1 and
 * 2. It then removes the batch from the group table and copies it into group history and the mass
 * cache. An empty poll sleeps one second before the next query. The loop runs until shutDown
 * clears the running flag, which takes effect at the next loop check.
 */
package com.syvovan.threads.deal;

import com.syvovan.log.CommonLogFactory;
import com.selbelio.dao.ServerDAO;
import com.selbelio.form.GroupCheckForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

@Service
public class DealGroupMsgThread extends Thread {
	private Log log = CommonLogFactory.getLog(getClass());
	/**
	 * Volatile so that a value cleared by shutDown from another thread is seen by the loop.
	 */
	private volatile boolean running = true;
	@Resource
	private ServerDAO serverDAO;

	@Override
	public void run() {
		
		while(running){
			List<GroupCheckForm> groupList = serverDAO.queryCheckedMsgInGroupTable();
			if(groupList.size()>0){
				Map<Integer,List<GroupCheckForm>> statusMap = sortByCheckStatus(groupList);
				dealGroupByStatus(statusMap);
				// These three steps run only after the check table update, and each receives the
				// whole batch, including statuses other than 1 and 2.
				serverDAO.deleteFormGroupTable(groupList);
				serverDAO.insertIntoGroupHistory(groupList);
				serverDAO.insertIntoMassCache(groupList);
			}else{
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
			}
		}
		System.out.println("DealGroupMsgThread is terminaled !!");
		log.info("DealGroupMsgThread is terminaled !!");
	}

	private void dealGroupByStatus(Map<Integer,List<GroupCheckForm>> statusMap) {
		
		serverDAO.updateCheckTableByMd5(statusMap.get(1));
		serverDAO.updateCheckTableByMd5(statusMap.get(2));

	}

	/**
	 * Status 1 gets response 0 and any other status gets 15. For example, statuses [1,3,1] give
	 * {1:[a,c], 3:[b]} with responses 0, 15, 0. Returns null for null or empty input.
	 */
	private Map<Integer, List<GroupCheckForm>> sortByCheckStatus(
			List<GroupCheckForm> groupList) {
		Map<Integer, List<GroupCheckForm>> result = null;
		if(groupList != null && groupList.size() > 0){
			result = new HashMap<Integer,List<GroupCheckForm>>();
			for(GroupCheckForm each :groupList){
				int key = each.getStatus();
				if(key ==1){
					each.setResponse(0);
				}
				else {
					each.setResponse(15);
				}
				if(!result.containsKey(key)){
					result.put(key, new ArrayList<GroupCheckForm>());
				}
				result.get(key).add(each);
			}
			return result;
		}
		else{
			return result;
		}

		
	}
	
	public void shutDown(){
		running = false;
	}
	
}
