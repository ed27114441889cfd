/*
 * Persists rejected messages: the inherited loop batches them per yw_code and user_sn, and
 * writeList serializes each batch as one List into a new file under sent_file_path and records it
 * in sent_file_table as type 2 with status 0.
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
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RejectFileWriteThread extends FileWriteThread {
	
	@Value("#{config.sent_file_path}")
	private String sent_file_path;
	
	@Value("#{config.sent_file_table}")
	private String sent_file_table;
	
	@Override
	public SmsMessage getOneMessage() {
		return DataCenter.getRejectMessage();
	}
	
	public void writeList(List<SmsMessage> list){
		if(list!=null&&list.size()>0){
			int yw_code = list.get(0).getYw_code();
			int user_sn = list.get(0).getUser_sn();
			String key = yw_code + "_" + user_sn ;
			
			String file_name =  DateUtil.getFileName();
			
			FileInfo fileInfo = new FileInfo();
			fileInfo.setFile_name(file_name);
			fileInfo.setMobile_count(list.size());
			fileInfo.setFile_type(2);
			fileInfo.setYw_code(yw_code);
			fileInfo.setUser_sn(user_sn);
			fileInfo.setStatus(0);
			
			// The name comes from DateUtil.getFileName alone, so the key does not appear in the
			// path.
			File f = new File(sent_file_path+"/"+file_name);
			
			buildPathIfNeeded(f);
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(f));
				oos.writeObject(list);
				oos.flush();
				oos.close();
				// The list is cleared and its write time stamped before the database insert; a
				// failed file write skips both, so the batch stays queued.
				list.clear();
				
				updateWriteTimeInMap(key);
				
				fileDAO.insertFileInfo(fileInfo, sent_file_table);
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
