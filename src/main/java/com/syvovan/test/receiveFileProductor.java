/*
 * Generates test SmsMessage objects, serializes them in batches into .sms files, and records each
 * file in file_info through SimpleDAO. main creates the folder, fills each message through
 * setValues and calls writeList after every 1000 messages and once more for the rest. counter is a
 * static running count that main increments and testBlackMobile reads to derive group and part
 * numbers. The other test methods fill other fixed message shapes that setValues can be pointed
 * at.
 */
package com.syvovan.test;

import com.syvovan.dao.SimpleDAO;
import com.syvovan.form.SmsMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class receiveFileProductor {
	
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	/**
	 * Incremented before setValues, so the first message sees 1.
	 */
	static int counter = 0;
	/** The folder main creates and writeList writes into: the program's receive_file_path. */
	static String path = "G:/test/receive_file_path";
	
	public static void main(String[] args) {
		ApplicationContext apx = new ClassPathXmlApplicationContext("com/syvovan/config/bean-config.xml");
		SimpleDAO simpleDAO = (SimpleDAO)apx.getBean("simpleDAO");
		 
		List<SmsMessage> list = new ArrayList<SmsMessage>();
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		// With looperTime 12 the 1000-message check never fires, and the final writeList after the
		// loop sends all 12.
		for (int i = 0, looperTime = 12 ; i < looperTime; i ++){
			counter ++;
			SmsMessage sms = new SmsMessage();
			setValues(sms);
			list.add(sms);
			// Fires after the 1000th, 2000th and later messages; list.clear() then starts the next
			// batch empty.
			if ((i + 1) % 1000 == 0){		// 每满1000条， 生成文件
				writeList(list, simpleDAO);
				list.clear();
				try {
					// File names come from currentTimeMillis, so the pause keeps consecutive batch
					// files from getting the same name.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Writes the remainder; when the count is an exact multiple of 1000, this still writes an
		// empty file and a file_info row with count 0.
		writeList(list, simpleDAO);
		list.clear();
	}
	
	
	public static void writeList(List<SmsMessage> list, SimpleDAO simpleDAO){
		// Two calls within the same millisecond would get the same name, and the second would
		// overwrite the first file.
		String file_name = System.currentTimeMillis() + ".sms";
		// FileOutputStream does not create missing folders: the file goes into the folder main creates.
		File f = new File(path, file_name);
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(f));
			for(SmsMessage each : list){
				oos.writeObject(each);
			}
			oos.flush();
			oos.close();
			// Runs only after the file has been written and closed. The row records the file name
			// and list.size() as its message count, and if anything throws before this, no row is
			// added.
			String sql = "insert into file_info values(null, 1, '" + file_name + "', 1, 0, " + list.size() + ", now(), now(), 0)";
			simpleDAO.execute(sql);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Chooses which test shape every generated message gets; change the call to use another one.
	 */
	public static void setValues(SmsMessage sms){
		testBlackMobile(sms);
	}
	
	/**
	 * Builds part 1 of 2 with an extra user_id field; appending the current millis makes each
	 * content distinct.
	 */
	public static void testOtherCondition(SmsMessage sms){
		sms.setCharge_count(1);
		sms.setSp_number("106550000001");
		sms.setPktotal(2);
		sms.setPknumber(1);
		sms.setSub_msg_id(125);
		sms.setMsg_format(8);
		sms.setMsg_id("msg_id");
		sms.setUser_sn(325);
		sms.addExtraField("user_id", "testuser");
		sms.setInsert_time("2013-09-09 09:09:09");
		sms.setMobile("13600001111");
		String msg_content = "2222222其他dfe 试白回复TD退订名精黄源，操蛋共产党白更改领青睐，nanikule犊子" + System.currentTimeMillis();
		sms.setMsg_content(msg_content);
		sms.setYw_code(256);
		sms.setMsg_receiveTime(sdf.format(System.currentTimeMillis()));
	}
	
	/**
	 * 当组包总数为3个时， 每三个sms为一组， 而同一组中的sms手机号码相同。
	 * @param sms
	 */
	public static void testBlackMobile(SmsMessage sms){
		int totalLength = 3;
		// Rounds counter/3 up: counters 1–3 give group 1 and 4–6 give group 2, so 12 messages make
		// groups 1 to 4.
		int sub = (int)Math.ceil(counter / (double)totalLength);
		sms.setCharge_count(1);
		sms.setPktotal(totalLength);
		// counter%3+1 numbers the parts 2, 3, 1 within each group (counter 1→2, 2→3, 3→1).
		sms.setPknumber((counter % totalLength) + 1);
		sms.setSub_msg_id(sub);
		sms.setMsg_format(8);
		sms.setUser_sn(325);
		sms.setInsert_time("2013-09-09 09:09:09");
		// Every message in a group shares a mobile; group 1 gives the 11 characters 15200000001,
		// while group 10 would give 12.
		sms.setMobile("1520000000" + (sub));
		String msg_content = "ffdsd回复TD退订";
		System.err.println("信息内容长度：" + msg_content.length());
		sms.setMsg_content(msg_content);
		sms.setYw_code(256);
		sms.setMsg_receiveTime(sdf.format(System.currentTimeMillis()));
		sms.setSp_number("106550000001");
		sms.setMsg_id("msg_id");
	}
	
	/**
	 * 测试非拆分短信
	 * @param sms
	 */
	public static void testSingleMsg(SmsMessage sms){
		// All split fields are 0, marking a message that is sent whole.
		sms.setCharge_count(1);
		sms.setPktotal(0);
		sms.setPknumber(0);
		sms.setSub_msg_id(0);
		sms.setMsg_format(8);
		sms.setUser_sn(325);
		sms.setInsert_time("2013-09-09 09:09:09");
		sms.setMobile("18400001111");
		String msg_content = "普通短短信测试内容000002";
		System.err.println("信息内容长度：" + msg_content.length());
		sms.setMsg_content(msg_content);
		sms.setYw_code(256);
		sms.setMsg_receiveTime(sdf.format(System.currentTimeMillis()));
		sms.setMsg_id("msg_id");
		sms.setSp_number("106550000001");
	}
	
	/**
	 * 测试不拆分但是长度大于63个字符的短信
	 * @param sms
	 */
	public static void testLongMsgInOne(SmsMessage sms){
		// Charge count 3 with no split fields covers one long message billed as three.
		sms.setCharge_count(3);
		sms.setPktotal(0);
		sms.setPknumber(0);
		sms.setSub_msg_id(0);
		sms.setMsg_format(8);
		sms.setUser_sn(1);
		sms.setInsert_time("2013-09-09 09:09:09");
		sms.setMobile("18400001111");
		String msg_content = "1111111111222222222233333333334444444444555555555566666666667777777777888888888899999999990000000000111111111122222222223333333333444444444455555555556666666666777777777788888888889999999999000000000";
		System.err.println("信息内容长度：" + msg_content.length());
		sms.setMsg_content(msg_content);
		sms.setYw_code(1);
		sms.setMsg_receiveTime(sdf.format(System.currentTimeMillis()));
	}
}
