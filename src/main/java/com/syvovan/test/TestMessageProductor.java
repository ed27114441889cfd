/*
 * Builds one fixed test SmsMessage and inserts it as a row of submit_message_test through the
 * simpleDAO bean from the Spring XML context. The SQL is printed before it runs.
 */
package com.syvovan.test;

import com.syvovan.dao.SimpleDAO;
import com.syvovan.form.SmsMessage;

import java.text.SimpleDateFormat;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TestMessageProductor {
	
	/**
	 * Formats the receive time down to milliseconds; only the main thread uses it here.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	
	public static void main(String[] args) {
		ApplicationContext apx = new ClassPathXmlApplicationContext("com/syvovan/config/bean-config.xml");
		SimpleDAO simpleDAO = (SimpleDAO)apx.getBean("simpleDAO");	
		
		String destTable = "submit_message_test";
		// Sets how many rows are inserted; each row gets the same field values.
		int looperTime = 1;
		for(int i = 0; i < looperTime; i ++){
			SmsMessage sms = new SmsMessage();
			setValues(sms, 13830001005L);
			// With no column list, the values must follow the table's column order exactly.
			// Strings go inside single quotes and numbers go in bare. Everything after sub_msg_id
			// is a fixed literal, and a quote in msg_content would break the statement.
			String sql = "insert into " + destTable + " values(null, "
					+ sms.getUser_sn() + ",'user_id','" + sms.getSp_number() + "','" + sms.getMobile() + "','"
					+ sms.getMsg_content() + "','" + sms.getMsg_id() + "',"
					+ sms.getYw_code() + ",0,0,now(),now()," + sms.getPknumber() + ","
					+ sms.getPktotal() + "," + sms.getSub_msg_id() + ",0.05, 8, 'check_user', " 
					+ "1,now(),null, null,0,'','md5_index','','0')";
			System.out.println(sql);
			simpleDAO.executeUpdate(sql);
		}
		
		
	}
	
	/**
	 * Fills an unsplit message, so pktotal, pknumber and sub_msg_id are all 0; the mobile comes
	 * from the literal below.
	 */
	public static void setValues(SmsMessage sms, long m){
		sms.setCharge_count(1);
		sms.setPktotal(0);
		sms.setPknumber(0);
		sms.setSub_msg_id(0);
		sms.setMsg_format(8);
		sms.setUser_sn(325);
		sms.setInsert_time("2013-09-09 09:09:09");
		sms.setMobile("13800001111");
		String msg_content = "17高官互调dfdasdfsdfdfdd43ddd30";
		// Prints the content length to stderr so the message size can be checked.
		System.err.println("信息内容长度：" + msg_content.length());
		sms.setMsg_content(msg_content);
		sms.setYw_code(256);
		sms.setMsg_receiveTime(sdf.format(System.currentTimeMillis()));
		sms.setSp_number("106550000001");
		sms.setMsg_id("msg_id");
	}

}
