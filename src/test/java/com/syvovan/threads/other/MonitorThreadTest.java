/*
 * Registers two threads in the monitor's map, starts it, and waits until the log shows each one's
 * alive state.
 */
package com.syvovan.threads.other;

import com.syvovan.TestBase;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** The monitor thread logs each registered thread and whether it is alive. */
public class MonitorThreadTest extends TestBase {

	@Test
	public void logsEachRegisteredThreadsState() {
		StringWriter log = new StringWriter();
		Logger.getLogger(MonitorThread.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		MonitorThread monitor = bean(MonitorThread.class);
		// A Thread that was never started must log alive = false, and the running test thread
		// alive = true.
		monitor.getAllThreads().put("neverStarted", new Thread());
		monitor.getAllThreads().put("testThread", Thread.currentThread());
		monitor.start();
		waitFor("both states", () -> log.toString().contains("neverStarted alive = false")
				&& log.toString().contains("testThread alive = true"));
	}
}
