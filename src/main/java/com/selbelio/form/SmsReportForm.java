/*
 * Serializable report record holding a report's identity, routing, status, timing and long-message
 * fields. Instances are what ReportService reads back with an ObjectInputStream, so the field set
 * and serialVersionUID decide whether older files still load. All accessors are plain, and the
 * setters take renamed parameters but store them unchanged.
 */
package com.selbelio.form;

import java.io.Serializable;

public class SmsReportForm implements Serializable {

	/**
	 * A fixed UID means adding or removing fields does not by itself make earlier streams fail to
	 * load; changing this value does.
	 */
	private static final long serialVersionUID = -2846095150307109571L;
	// 状态报告 流水号
	private int report_sn;
	// 用户编号
	private int user_sn;
	// sp端接入号码
	private String sp_number;
	// 手机号码
	private String mobile;
	// 网关产生的临时消息ID
	private String tmp_msg_id;
	// 报告状态
	private int status;
	// 状态报告失败原因
	private String fail_desc;
	// 网关尝试的次数
	private int try_times;
	/**
	 * Time fields are strings, so no format is enforced on write or on deserialization.
	 */
	private String insert_time;
	// 业务代码
	private int yw_code;
	// 最后一次更新时间
	private String update_time;
	// SMSC到达时间
	private String arr_time;
	// SMSC中的子序号
	private String sub_sn;
	/**
	 * Kept apart from tmp_msg_id; both are stored as given.
	 */
	private String msg_id;
	// 错误描述
	private String error;

	// 长短信字段
	private String longMsgKey;
	/**
	 * Stored as raw strings; nothing here parses or joins the key and value.
	 */
	private String longMsgValue;

	public String getLongMsgKey() {
		return longMsgKey;
	}

	public void setLongMsgKey(String longMsgKey) {
		this.longMsgKey = longMsgKey;
	}

	public String getLongMsgValue() {
		return longMsgValue;
	}

	public void setLongMsgValue(String longMsgValue) {
		this.longMsgValue = longMsgValue;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getArr_time() {
		return arr_time;
	}

	public String getFail_desc() {
		return fail_desc;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public int getReport_sn() {
		return report_sn;
	}

	public String getSp_number() {
		return sp_number;
	}

	public int getStatus() {
		return status;
	}

	public String getSub_sn() {
		return sub_sn;
	}

	public String getTmp_msg_id() {
		return tmp_msg_id;
	}

	public int getTry_times() {
		return try_times;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public int getUser_sn() {
		return user_sn;
	}

	public int getYw_code() {
		return yw_code;
	}

	public void setArr_time(String arrTime) {
		arr_time = arrTime;
	}

	public void setFail_desc(String failDesc) {
		fail_desc = failDesc;
	}

	public void setInsert_time(String insertTime) {
		insert_time = insertTime;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMsg_id(String msgId) {
		msg_id = msgId;
	}

	public void setReport_sn(int reportSn) {
		report_sn = reportSn;
	}

	public void setSp_number(String spNumber) {
		sp_number = spNumber;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSub_sn(String subSn) {
		sub_sn = subSn;
	}

	public void setTmp_msg_id(String tmpMsgId) {
		tmp_msg_id = tmpMsgId;
	}

	public void setTry_times(int tryTimes) {
		try_times = tryTimes;
	}

	public void setUpdate_time(String updateTime) {
		update_time = updateTime;
	}

	public void setUser_sn(int userSn) {
		user_sn = userSn;
	}

	public void setYw_code(int ywCode) {
		yw_code = ywCode;
	}

	public String getSrc_number() {
		return src_number;
	}

	public void setSrc_number(String src_number) {
		this.src_number = src_number;
	}

	/**
	 * Declared after its accessors. Field order has no effect on default serialization, which
	 * matches fields by name.
	 */
	private String src_number;

}
