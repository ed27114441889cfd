/*
 * Keeps per-code report file writers in a map and runs a background thread that, every sleepTime
 * milliseconds, closes each writer's current streams under a lock. It also reads a file of
 * serialized SmsReportForm objects back into a list. init starts the flush thread and close stops
 * its loop.
 */
package com.selbelio.utils;

import com.selbelio.form.SmsReportForm;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * 状态报告服务
 */
public class ReportService {
	private Logger log = Logger.getLogger("report");

	/**
	 * Default pause of 6000 ms between flush passes; it is read on each loop, so setSleepTime
	 * takes effect from the next sleep.
	 */
	private long sleepTime = 6000;

	private String path;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private int seq = 100000;
	private int maxSeq = 999999;
	/**
	 * Held for the whole flush pass so the writer map is not walked while another holder of this
	 * lock changes it.
	 */
	private Lock lock = new ReentrantLock();

	private Map<Integer, reportYwFileWriter> map = new HashMap<Integer, reportYwFileWriter>();
	/**
	 * Volatile because close writes it on the caller's thread and the flush thread reads it.
	 */
	private volatile boolean running = false;

	/**
	 * 启动定时刷文件线程
	 */
	public void init() {
		// Each call starts another flush thread.
		running = true;
		(new reportTimeFlushThread()).start();
	}

	public void close() {
		// The loop ends after its current sleep; close itself closes no streams.
		running = false;
	}

	/**
	 * Closes the current streams of every writer, propagating the first exception, and always
	 * releases the lock in finally.
	 */
	private void timeFlush() throws Exception {
		this.lock.lock();
		try {
			for (reportYwFileWriter y : map.values()) {
				y.flush();
				y.flushHistory();
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Holds one code's current and history streams with their record counts.
	 */
	private class reportYwFileWriter {
		private int yw_code;
		private ObjectOutputStream oos;
		private ObjectOutputStream oos_history;
		private long file_sn;
		private long file_sn_history;
		private String file_name;
		private int mobile_count;
		private int mobile_count_history;

		public reportYwFileWriter(int yw_code) {
			this.yw_code = yw_code;
		}

		/**
		 * Does nothing while no record is counted. Otherwise it closes the open stream and nulls
		 * it, so the next pass does not close it twice.
		 */
		public void flush() throws Exception {
			if (mobile_count == 0)
				return;
			if (oos != null) {
				// 关闭文件流
				oos.close();
				oos = null;
			}
		}

		public void flushHistory() throws Exception {
			if (mobile_count_history == 0)
				return;
			if (oos_history != null) {
				// 关闭文件流
				oos_history.close();
				oos_history = null;
			}
		}
	}

	// 按一定时间间隔刷文件线程
	private class reportTimeFlushThread extends Thread {
		public void run() {
			// An exception from a pass is logged and printed and the loop continues; an
			// interrupted sleep is ignored, so only running set to false ends the thread.
			while (running) {
				try {
					timeFlush();
				} catch (Exception e) {
					log.info("report_service_err:" + e);
					e.printStackTrace();
				}
				try {
					sleep(sleepTime);
				} catch (Exception e1) {
				}
			}
		}
	}

	private int getSeq() {
		if (this.seq == this.maxSeq) {
			this.seq = 100000;
		}
		return this.seq++;
	}

	public void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}

	/**
	 * An empty or missing file throws from the stream constructor, which closes the file first.
	 * Reading stops on EOFException or on a null object, and ClassNotFoundException or
	 * ClassCastException propagate.
	 */
	public List<SmsReportForm> readSmsMessage(String fileName) throws Exception {
		List<SmsReportForm> list = new ArrayList<SmsReportForm>();
		// A missing file throws FileNotFoundException before any stream needs closing.
		FileInputStream in = new FileInputStream(fileName);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(in);
		} catch (Exception e) {
			in.close();
			throw e;
		}
		SmsReportForm tmp = null;
		try {
			// Objects are returned in file order; any exception other than EOFException propagates
			// and the partial list is lost.
			while ((tmp = (SmsReportForm) ois.readObject()) != null) {
				list.add(tmp);
			}
		} catch (EOFException e) {
			// 流结束
		} finally {
			try {
				// Closing the object stream also closes the file stream, and errors on close are
				// swallowed.
				ois.close();
			} catch (Exception e1) {
			}
		}
		return list;
	}

	public static void main(String[] args) {
		ReportService service = new ReportService();
		try {
			List<SmsReportForm> list = service.readSmsMessage("e:/20120810011501302591_252.sms");
			for (SmsReportForm sm : list) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
