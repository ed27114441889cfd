/*
 * Writes queued submit-history messages to BI files: the inherited loop batches them by yw_code
 * and user_sn, and writeList serializes a whole batch as one List object into a dated directory,
 * then records the file path and count with an initial status. Paths and name parts come from
 * injected config.
 */
package com.syvovan.threads.out;

import com.syvovan.form.SmsMessage;
import com.syvovan.utils.DateUtil;
import com.selbelio.dao.FileTransBackDAO;
import com.selbelio.dataCenter.DataCenter;
import com.selbelio.utils.FileStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class BiFileWriteThread extends FileWriteThread {

	@Resource
	FileTransBackDAO fileTransBackDAO;

	@Value("#{config['bi.file_path']}")
	private String FILE_PATH; // 文件存放路径

	@Value("#{config['bi.version']}")
	private String VERSION;

	@Value("#{config['bi.serverId']}")
	private String SERVERID;

	@Value("#{config['bi.protocal']}")
	private String PROTOCAL;

	@Value("#{config['bi.timeInterval']}")
	public int timeInterval;

	@Override
	public SmsMessage getOneMessage() {
		return DataCenter.getSubmitHistoryQueue();
	}

	/**
	 * The config value lands in this class's own timeInterval field, so the base loop picks it up
	 * only when run calls this hook.
	 */
	protected void setTimeInterval() {
		super.timeInterval = timeInterval;
	}
	
	
	public void writeList(List<SmsMessage> list){
		if(list!=null&&list.size()>0){
				int yw_code = list.get(0).getYw_code();
				int user_sn = list.get(0).getUser_sn();
				
				File file = getFileName(FILE_PATH, VERSION, yw_code);
				buildPathIfNeeded(file);
				ObjectOutputStream oos = null;
				
				try {
					oos = new ObjectOutputStream(new FileOutputStream(file));
					oos.writeObject(list);
					oos.flush();
					oos.close();
					
					// The batch is cleared only after the file and its record are both written; on
					// failure it stays in the shared map for a later flush.
					updateWriteTimeInMap(yw_code+"_"+user_sn);
					fileTransBackDAO.insertIntoFileTransBack(file.getAbsolutePath(),list.size(),FileStatus.FileInit,FileStatus.SMS_FILE);
					
					list.clear();	
				} catch (Exception e) {			

					try {
						if(oos!=null){
							oos.close();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}	
					e.printStackTrace();
				}
		}
		
		
	}
	
	public File getFileName(String file_path ,String VERSION ,int yw_code){
		// A trailing slash is dropped so "/data/bi/" and "/data/bi" give the same path; the name
		// carries yw_code but not user_sn.
		if(file_path.endsWith("/")){
			file_path = file_path.substring(0,file_path.length()-1);
		}
		String prefix4analyze = SERVERID + PROTOCAL + VERSION + "_";
		File file = new File(file_path+"/" +DateUtil.currentDate()
				+"/"
				+ prefix4analyze + DateUtil.getFilePrefix()+"_"
				+ yw_code + "_" + VERSION + ".sms");
		return file;
	}

	/**
	 * Loads the Spring context and prints the injected interval, to check configuration.
	 */
	public static void main(String[] args) {
		ApplicationContext apx = new ClassPathXmlApplicationContext(
				"com/syvovan/config/bean-config.xml");
		BiFileWriteThread biFileWriteThread = (BiFileWriteThread) apx
				.getBean("biFileWriteThread");
		System.out.println(biFileWriteThread.timeInterval);
	}

}
