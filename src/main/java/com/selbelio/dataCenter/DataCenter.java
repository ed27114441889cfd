/*
 * Holds six process-wide FIFO queues that hand messages between threads: producers append single
 * messages or whole lists, and consumers poll one at a time. The queues are non-blocking and
 * unbounded. A consumer must therefore handle the null from an empty queue, and nothing limits
 * growth if consumers fall behind.
 */
package com.selbelio.dataCenter;

import com.syvovan.form.SmsMessage;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 线程间传递短信的内存队列. get 方法在队列为空时返回 null. 加入 List 时复制其元素, 调用方随后可清空 List.
 */
public class DataCenter {

	/**
	 * Static and lock-free: several threads may add and poll at once, and each polled message goes
	 * to exactly one caller.
	 */
	private static Queue<SmsMessage> submitQueue = new ConcurrentLinkedQueue<SmsMessage>();
	private static Queue<SmsMessage> rejectQueue = new ConcurrentLinkedQueue<SmsMessage>();
	private static Queue<SmsMessage> systemCheckQueue = new ConcurrentLinkedQueue<SmsMessage>();
	private static Queue<SmsMessage> insertDBLongQueue = new ConcurrentLinkedQueue<SmsMessage>();
	private static Queue<SmsMessage> manualCheckQueue = new ConcurrentLinkedQueue<SmsMessage>();
	private static Queue<SmsMessage> submitHistoryQueue = new ConcurrentLinkedQueue<SmsMessage>();

	// 提交队列
	public static void addSubmitMessage(List<SmsMessage> list) {
		// ConcurrentLinkedQueue accepts no null elements, so a null list, or a list holding null,
		// throws NullPointerException.
		submitQueue.addAll(list);
	}

	public static SmsMessage getSubmitMessage() {
		return submitQueue.poll();
	}

	// 拒绝队列
	public static void addRejectMessage(List<SmsMessage> list) {
		rejectQueue.addAll(list);
	}

	public static SmsMessage getRejectMessage() {
		return rejectQueue.poll();
	}

	// 系统自检队列
	public static void addSystemCheckMessage(SmsMessage sms) {
		// A null message throws NullPointerException.
		systemCheckQueue.add(sms);
	}

	public static void addSystemCheckMessage(List<SmsMessage> list) {
		systemCheckQueue.addAll(list);
	}

	public static SmsMessage getSystemCheckMessage() {
		return systemCheckQueue.poll();
	}

	// 长短信入库队列
	public static void addInsertDBLongMessage(SmsMessage sms) {
		insertDBLongQueue.add(sms);
	}

	public static SmsMessage getInsertDBLongMessage() {
		return insertDBLongQueue.poll();
	}

	// 人工审核队列
	public static void addManualCheckMessage(SmsMessage sms) {
		manualCheckQueue.add(sms);
	}

	public static SmsMessage getManualCheckMessage() {
		return manualCheckQueue.poll();
	}

	// 提交历史队列 (BI 文件)
	public static boolean addSubmitHistoryQueue(List<SmsMessage> list) {
		// Returns false for an empty list, since addAll reports whether the queue changed. The
		// single-message form always returns true for this unbounded queue.
		return submitHistoryQueue.addAll(list);
	}

	public static boolean addSubmitHistoryQueue(SmsMessage sms) {
		return submitHistoryQueue.add(sms);
	}

	public static SmsMessage getSubmitHistoryQueue() {
		return submitHistoryQueue.poll();
	}
}
