/*
 * Persists submitted messages the same way as the rejection writer: each batch of one yw_code and
 * user_sn becomes one serialized List file under submit_file_path and a type 1, status 0 row in
 * submit_file_table. After a successful write it logs when the batch's first message was received,
 * scanned and written out.
 */
package com.syvovan.threads.out;

import com.syvovan.form.FileInfo;
import com.syvovan.form.SmsMessage;
import com.syvovan.utils.DateUtil;
import com.selbelio.dataCenter.DataCenter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SubmitFileWriteThread extends FileWriteThread {
	
	@Value("#{config.submit_file_path}")
	private String submit_file_path;
	
	@Value("#{config.submit_file_table}")
	private String submit_file_table;
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	
	@Override
	public SmsMessage getOneMessage() {
		return DataCenter.getSubmitMessage();
	}
	
	public void writeList(List<SmsMessage> list){		
		if(list!=null&&list.size()>0){
			String file_name =  DateUtil.getFileName();	
			
			// The first message is held here because the list is cleared before the timing log
			// reads it.
			SmsMessage tmp =list.get(0);
			int yw_code = list.get(0).getYw_code();
			int user_sn = list.get(0).getUser_sn();
			String key = yw_code + "_" + user_sn ;
			
			FileInfo fileInfo = new FileInfo();
			fileInfo.setFile_name(file_name);
			fileInfo.setMobile_count(list.size());
			fileInfo.setFile_type(1);
			fileInfo.setYw_code(yw_code);
			fileInfo.setUser_sn(user_sn);
			fileInfo.setStatus(0);
			
			File f = new File(submit_file_path+"/"+file_name);
			buildPathIfNeeded(f);
			
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(f));
				oos.writeObject(list);
				oos.flush();
				oos.close();
				// Clearing empties the list still held in smsMap; the write time is stamped only
				// on success, which restarts this key's 500 ms timeout.
				list.clear();
				
				updateWriteTimeInMap(key);
				
				
				fileDAO.insertFileInfo(fileInfo, submit_file_table);
				log.info("该批次信息在程序中进出时间 [in =  " + tmp.getMsg_receiveTime() +  " | scan = " + tmp.getMsg_wordCheckTime() 
						+ " | out = " +  sdf.format(System.currentTimeMillis()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// 写入失败时也关闭文件
				try { if (oos != null) oos.close(); } catch (IOException e) { }
			}
		}
	}

}
