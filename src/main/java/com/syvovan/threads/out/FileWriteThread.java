/*
 * Provides the batching loop shared by the file writers: run takes messages from getOneMessage,
 * groups them into per-key lists in smsMap keyed "yw_code_user_sn", and hands a list to writeList
 * at 1000 messages, when the source is empty, or when its key was last written over 500 ms ago.
 * Subclasses supply the source, the writing and the idle sleep. Lists stay in the map for reuse,
 * so writeList must clear a list in place once it is persisted.
 */
package com.syvovan.threads.out;

import com.syvovan.dao.FileDAO;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;

public class FileWriteThread extends Thread implements Stoppable {

	protected Log log = CommonLogFactory.getLog(getClass());

	/* 判断写入线程是否继续运行 */
	protected volatile boolean isRunnable = false;

	/* 判断写入线程是否已经运行 */
	protected volatile boolean isRunning = false;

	protected long timeInterval = 100;

	@Resource
	protected FileDAO fileDAO = null;

	protected Map<String, List<SmsMessage>> smsMap = new HashMap<String, List<SmsMessage>>();

	protected Map<String, Long> writeTimeMap = new HashMap<String, Long>();
	
	protected long lastCheckTime = System.currentTimeMillis();

	public FileWriteThread() {
		super();
		isRunnable = true;
	}

	public void run() {
		isRunning = true;
		setTimeInterval();
		// Any exception, including the interrupt doStop sends during a sleep, is caught below and
		// followed by a one-second pause, so stopping can take about that long.
		while (isRunnable) {
			try {
				SmsMessage sms = getOneMessage();
				if(sms!=null){		
					List<SmsMessage> smslist = getSubmitList(sms);
					smslist.add(sms);
					if (smslist.size() >= 1000) {
						writeList(smslist);
					}
				}else{
					writeMap();
					Thread.sleep(timeInterval);
				}
				long currentTime = System.currentTimeMillis();
				if(currentTime-lastCheckTime>100){
					wirteListIfTimeOut(500);
					lastCheckTime = System.currentTimeMillis();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				log.info("whileException", e);
				// 防止异常循环.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}

		}
		isRunning = false;
	}

	public boolean doStop() {
		isRunnable = false;
		this.interrupt();
		// Waits in 10 ms steps until run has left its loop, so writeMap below never runs alongside
		// it on the unsynchronized maps.
		while (isRunning) {
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Every pending list is flushed, also those of keys never written before (absent from writeTimeMap).
		writeMap();
		return true;
	}

	protected SmsMessage getOneMessage() {
		return null;
	}
	
	private void wirteListIfTimeOut(int timeOut){
		Set<String> keys = writeTimeMap.keySet();
		for(String key :keys ){
			int timeDiff = (int)( System.currentTimeMillis() -  writeTimeMap.get(key));
			// Example: a key last written 700 ms ago gives 700 > 500 and is flushed; keys never
			// written are absent from writeTimeMap and wait for the size limit or an idle flush.
			if(timeDiff > timeOut){
				writeList(smsMap.get(key));
			}
		}
	}

	private void writeMap() {
		Set<String> keys = smsMap.keySet();
		for (String yw_code : keys) {
			List<SmsMessage> eachList = smsMap.get(yw_code);
			writeList(eachList);
		}
	}
	

	private List<SmsMessage> getSubmitList(SmsMessage sms) {
		int yw_code = sms.getYw_code();
		int user_sn = sms.getUser_sn();
		String key = yw_code +"_"+user_sn;
		if (!smsMap.containsKey(key)) {
			List<SmsMessage> smsList = new ArrayList<SmsMessage>();
			smsMap.put(key, smsList);
		}
		return smsMap.get(key);
	}

	protected void writeList(List<SmsMessage> list) {		
		if(list!=null&&list.size()>0){
			// The default discards the batch after logging its size.
			log.info("父类处理序列化文件(直接clear)__"+list.size());
			list.clear();	
		}	
	}
	
	protected void updateWriteTimeInMap(String key){
		writeTimeMap.put(key, System.currentTimeMillis());
	}
	
	protected void buildPathIfNeeded(File file){
		if(file!=null){
			if( !file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
		}
	}

	protected void setTimeInterval() {

	}

}
