/*
 * Connects the batch filter to a background database writer through static state. init must run
 * first: it starts an EhcacheBatchMsgFilter and a BatchMessageToDBThread. doSomeFilter sends only
 * status-1 messages through the filter and queues any released form. The thread drains that queue
 * in batches through ServerDAO.insertBatchMsgToGroup. doStop stops the filter and clears the
 * thread's flag, and the thread then flushes what is left.
 */
package com.selbelio.Filter;

import com.syvovan.form.SmsMessage;
import com.selbelio.BatchMsgFilter.EhcacheBatchMsgFilter;
import com.selbelio.BatchMsgFilter.IFilter;
import com.selbelio.dao.ServerDAO;
import com.selbelio.form.GroupCheckForm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class FilterCenter {
	private static IFilter filter = null;
	private static BatchMessageToDBThread batchThread = null;
	/**
	 * Bounded at 10000 forms, shared between callers of doSomeFilter and the writer thread.
	 */
	public static ArrayBlockingQueue<GroupCheckForm> batchQueue = new ArrayBlockingQueue<GroupCheckForm>(10000);

	public static void init(ServerDAO serverDAO) {
		filter = new EhcacheBatchMsgFilter();
		filter.doStart();
		batchThread = new BatchMessageToDBThread(serverDAO);
		batchThread.start();
	}

	public static void doSomeFilter(SmsMessage each) {
		if (each.getStatus() == 1) {
			GroupCheckForm filterResult = (GroupCheckForm) filter.doFilter(each);
			if (filterResult != null) {
				// offer does not block: when the queue is full it returns false and the form is
				// dropped.
				batchQueue.offer(filterResult);
			}
		}
	}

	public static void doStop() {
		filter.doStop();
		// The thread notices at its next loop check, which can be up to one second later because
		// of its sleep.
		batchThread.isRunnable = false;
	}

	static class BatchMessageToDBThread extends Thread {
		/** 等待批量插入的短信列表 */
		List<GroupCheckForm> smsList = new ArrayList<GroupCheckForm>();

		/** 数据库数据访问对象 */
		private ServerDAO serverDAO = null;

		/** 批量插入线程主程序启动控制器 */
		private volatile boolean isRunnable = false;

		/**
		 * 构造
		 */
		public BatchMessageToDBThread(ServerDAO serverDAO) {
			this.serverDAO = serverDAO;
			// Set here so that the run loop starts working as soon as start() is called.
			this.isRunnable = true;
		}

		/**
		 * 线程方法实现,从队列取出记录并批量写入数据库
		 */
		@Override
		public void run() {
			while (isRunnable) {
				try {
					GroupCheckForm sms = batchQueue.poll();
					if (sms != null) {
						smsList.add(sms);
						// Writes in batches of at most 1000 while forms keep arriving.
						if (smsList.size() >= 1000) {
							insertGroupThenClearList();
						}
					} else {
						// An empty queue flushes whatever has gathered, even an empty list, and
						// then waits one second.
						insertGroupThenClearList();
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 停止时写入队列中剩下的记录
			batchQueue.drainTo(smsList);
			insertGroupThenClearList();
		}

		/**
		 * 批量插入二次复审数据,然后清空list
		 */
		private void insertGroupThenClearList() {
			serverDAO.insertBatchMsgToGroup(smsList);
			smsList.clear();
		}
	}
}
