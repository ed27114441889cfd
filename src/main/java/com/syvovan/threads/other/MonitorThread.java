/*
 * Logs once a minute whether each registered thread is alive; callers register a thread by putting
 * it into the map returned by getAllThreads.
 */
package com.syvovan.threads.other;

import com.syvovan.log.CommonLogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

/**
 * 线程监控: 每分钟记录一次登记的每个线程是否存活
 */
@Service
public class MonitorThread extends Thread {

	private Log log = CommonLogFactory.getLog(this.getClass());

	/**
	 * A concurrent map, so threads can be registered while run iterates over it.
	 */
	private Map<String, Thread> allThreads = new ConcurrentHashMap<String, Thread>();

	public MonitorThread() {
		// Daemon, so this loop does not keep the JVM running; an interrupt ends it.
		setDaemon(true);
	}

	public Map<String, Thread> getAllThreads() {
		return allThreads;
	}

	@Override
	public void run() {
		while (true) {
			for (Map.Entry<String, Thread> each : allThreads.entrySet()) {
				log.info("线程监控: " + each.getKey() + " alive = " + each.getValue().isAlive());
			}
			try {
				sleep(60 * 1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
