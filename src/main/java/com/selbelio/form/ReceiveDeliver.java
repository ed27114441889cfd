/*
 * Bean for one received message row. It carries identity, routing, timing and retry fields plus
 * the long-message part fields, each with a plain accessor. toString prints only the content and
 * mobile fields.
 */
package com.selbelio.form;

public class ReceiveDeliver {
	/**
	 * The only long-typed serial number here; user_sn and the long-message ids are ints.
	 */
	private long deliver_sn;
	private int user_sn;
	private String sp_number;
	private String mobile;
	private String msg_content;
	private int status;
	/**
	 * Both timestamps are plain strings, so their format is whatever the caller supplies.
	 */
	private String insert_time;
	private String update_time;
	private int try_times;

	/**
	 * These three fields and msg_format describe one part of a split message. They are stored as
	 * given and never checked against each other, so a sub serial larger than the count is kept as
	 * it is.
	 */
	private int long_msg_count;
	private int long_msg_id;
	private int long_msg_sub_sn;// 短信分包序号
	private int msg_format;// Msg_Format

	@Override
	public String toString() {
		// Output has the form "[DELIVER : msg_content = hi, mobile = 123]". A null field prints as
		// the text null, and the initial capacity of 64 grows when the content is longer.
		return new StringBuilder(64).append("[DELIVER : ").append("msg_content = ").append(msg_content).append(", ").append("mobile = ").append(mobile).append("]").toString();
	}

	public String getSp_number() {
		return sp_number;
	}

	public void setSp_number(String sp_number) {
		this.sp_number = sp_number;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public int getLong_msg_count() {
		return long_msg_count;
	}

	public void setLong_msg_count(int long_msg_count) {
		this.long_msg_count = long_msg_count;
	}

	public int getLong_msg_id() {
		return long_msg_id;
	}

	public void setLong_msg_id(int long_msg_id) {
		this.long_msg_id = long_msg_id;
	}

	public int getLong_msg_sub_sn() {
		return long_msg_sub_sn;
	}

	public void setLong_msg_sub_sn(int long_msg_sub_sn) {
		this.long_msg_sub_sn = long_msg_sub_sn;
	}

	public int getMsg_format() {
		return msg_format;
	}

	public void setMsg_format(int msg_format) {
		this.msg_format = msg_format;
	}

	public void setUser_sn(int user_sn) {
		this.user_sn = user_sn;
	}

	public int getUser_sn() {
		return user_sn;
	}

	public void setTry_times(int try_times) {
		this.try_times = try_times;
	}

	public int getTry_times() {
		return try_times;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setDeliver_sn(long deliver_sn) {
		this.deliver_sn = deliver_sn;
	}

	public long getDeliver_sn() {
		return deliver_sn;
	}

}
