/*
 * Runs as a background thread that takes pending records from the receive file table and deletes
 * them. Only when every one is deleted does it copy them to history. For each file it then
 * deserializes the SmsMessage objects from receive_file_path, moves the file to
 * receive_deal_file_path and hands each message to DataEnqueueUtil.InitAndHandOutSms. It pauses 5
 * ms after a handled batch, 1000 ms when the delete count falls short and 50 ms when nothing is
 * pending, until doStop clears isRunnable.
 */
package com.syvovan.threads.in;

import com.syvovan.dao.FileDAO;
import com.syvovan.form.FileInfo;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.selbelio.dataCenter.DataEnqueueUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 处理接收文件的线程
 */
@Service
public class RecvFilesDealThread extends Thread implements Stoppable {
	private Log log = CommonLogFactory.getLog(this.getClass());
	private volatile boolean isRunnable = false;
	
	@Value("#{config.receive_file_path}")
	private String receive_file_path;
	@Value("#{config.receive_deal_file_path}")
	private String receive_deal_file_path;
	@Resource
	private FileDAO fileDAO = null;
	
	public RecvFilesDealThread() {
		this.isRunnable = true;
	}
	@Override
	public void run() {
		while(isRunnable) {
			long time = System.currentTimeMillis();
			List<FileInfo> recvFileList = fileDAO.queryRecvFileInfo();
			try {
				if(recvFileList != null && recvFileList.size() > 0) {
					// Deleting first claims the batch. The count must equal the list size, e.g.
					// with 10 records and 9 deleted, no file in the batch is read, moved or copied
					// to history.
					int effectedRows = fileDAO.deleteFromRecvFileInfo(recvFileList);
					if(effectedRows == recvFileList.size()) {
						// History is written before any file is read, so a file that later fails
						// to read still has a history row.
						fileDAO.insertRecvFileInfoToHistory(recvFileList);
						for(FileInfo each : recvFileList) {
							List<SmsMessage> recvMessageList = readObjectInFile(each);
							// Its record is already gone from the receive table, so this loop will
							// not pick the file up again.
							if(recvMessageList == null) {
								// 文件缺失、不完整或读不出: 一条也不分发, 文件留在接收目录
								log.error(new StringBuilder("接收文件读取失败, 未处理：").append(each).toString());
								continue;
							}
							// The file is moved before its messages are dispatched.
							moveDealedFile(each);
							
							for(SmsMessage eachMsg : recvMessageList) {
								DataEnqueueUtil.InitAndHandOutSms(eachMsg);
							}
						}
						time = System.currentTimeMillis()-time;
						Thread.sleep(5);
					} else {
						log.error(new StringBuilder("删除接收文件异常：").append(recvFileList).toString());
						Thread.sleep(1000);
					}
				} else {
					Thread.sleep(50);
				}
			} catch (Exception e) {
				log.error("File read thread main looper Exception", e);
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean doStop() {
		this.isRunnable = false;
		this.interrupt();
		return true;
	}
	private List<SmsMessage> readObjectInFile(FileInfo fileInfoRecv) {
		log.info(new StringBuilder("the file read from file_info == ready to insert into the check table == ").append(fileInfoRecv).toString());
		buildPathIfNeeded();
		// Built the same way as the source path in moveDealedFile, so the file that is read is the
		// file that is moved.
		String fleTrueURL = receive_file_path + "/" + fileInfoRecv.getFile_name();//存储文件的路径;
		
		List<SmsMessage> resultList = null;
		
		try {
			// readSmsMessage already returns null on I/O errors. This catch handles runtime
			// failures such as an object that is not an SmsMessage, leaving resultList null.
			resultList = readSmsMessage(fleTrueURL);
		} catch (Exception e) {
			log.error(new StringBuilder("读取文件出错：").append(e.getLocalizedMessage()).toString());
			e.printStackTrace();
		}
		return resultList;
	}
	
	private void moveDealedFile(FileInfo fileInfoRecv) {
		log.info(new StringBuilder("move file to dealed dir === ").append(fileInfoRecv).toString());
		buildPathIfNeeded();
		String fileCurUrl = receive_file_path + "/" + fileInfoRecv.getFile_name();//存储文件的路径;
		String fileDestUrl = receive_deal_file_path + "/" + fileInfoRecv.getFile_name();//处理后文件的路径;
		try {
			File curFile = new File(fileCurUrl);
			File destFile = new File(fileDestUrl);
			// Creates receive_deal_file_path and any missing parents before the rename.
			destFile.getParentFile().mkdirs();
			curFile.renameTo(destFile);
		} catch (Exception e) {
			log.error(new StringBuilder("转移文件出错：").append(e.getLocalizedMessage()).toString());
			e.printStackTrace();
		}
	}
	/**
	 * Uses mkdir, which creates only the last directory level. A receive_file_path with missing
	 * parents stays uncreated.
	 */
	private void buildPathIfNeeded() {
		File file = new File(receive_file_path);
		if(!file.exists())
			file.mkdir();
	}
	
	/**
	 * 文件缺失、读不出或在对象中间截断时返回 null
	 */
	private List<SmsMessage> readSmsMessage(String fleTrueURL){
		List<SmsMessage> result = new ArrayList<SmsMessage>();
		SmsMessage tmp = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
        try {
        	ois = new ObjectInputStream(fis = new FileInputStream(fleTrueURL));
        	// Starts at the position after the stream header. It moves forward after each complete
        	// object so the end-of-file check can tell a clean end from a cut one.
        	long end = fis.getChannel().position();	// 最后一个完整对象的结尾
        	try {
				// readObject returns null only for a written null, so a normal file ends this loop
				// through EOFException.
				while((tmp = (SmsMessage)ois.readObject()) != null)
				{
					result.add(tmp);
					end = fis.getChannel().position();
				}
        	} catch (EOFException e) {
        		// 读到文件末尾; 末尾不在对象边界上则文件被截断
        		if(end < fis.getChannel().size())
        			throw e;
        	}
        } catch (FileNotFoundException e) {
			e.printStackTrace();
			// Any failure gives null, including the EOFException rethrown for a truncated file,
			// since it is an IOException. The caller then dispatches nothing from that file.
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			result = null;
		}
        finally {
        	// Closing the ObjectInputStream also closes the file stream. fis is closed on its own
        	// only when the ObjectInputStream constructor failed.
        	try{
        		if(ois!=null)
        		ois.close();
        		else if(fis!=null)
        		fis.close();
        		}catch(Exception e){
        	
        	}
        }
        return result;
	}
}
