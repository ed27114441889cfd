/*
 * Record of one switch of a user from an origin channel to a destination channel. It holds the
 * codes and sp numbers of both sides plus the switch id, time, operator and status, each behind a
 * plain accessor. toString reports only the user and the two channel sides.
 */
package com.selbelio.form;

public class TdSwitchInfo {
	/**
	 * Serial number and status are ints whose ranges are not checked here.
	 */
	private int sn;// 流水号
	private int user_sn;// 用户编号
	private String user_id;// 用户名称
	private int ori_yw_code;// 源通道业务号
	private String ori_sp_number;// 源通道接入号
	private int dest_yw_code;// 目的通道业务号
	private String dest_sp_number;// 目的通道接入号
	private String switch_id;// 切换ID
	/**
	 * Switch time is a free-form string.
	 */
	private String switch_time;// 切换时间
	private String operator;// 操作者
	private int status;// 状态

	@Override
	public String toString() {
		// Omits sn, user_id, switch_id, switch_time, operator and status. With user_sn 5, codes 1
		// and 2, and sp numbers a and b, the output is "TdSwitchInfo = ([user_sn = 5],[ori_yw_code
		// = 1][dest_yw_code = 2][ori_sp_number = a],[dest_sp_number = b])".
		return new StringBuilder(128).append("TdSwitchInfo = ")
				.append("(")
				.append("[").append("user_sn = ").append(this.user_sn).append("],")
				.append("[").append("ori_yw_code = ").append(this.ori_yw_code).append("]")
				.append("[").append("dest_yw_code = ").append(this.dest_yw_code).append("]")
				.append("[").append("ori_sp_number = ").append(this.ori_sp_number).append("],")
				.append("[").append("dest_sp_number = ").append(this.dest_sp_number).append("]")
				.append(")").toString();
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public int getUser_sn() {
		return user_sn;
	}

	public void setUser_sn(int userSn) {
		user_sn = userSn;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String userId) {
		user_id = userId;
	}

	public int getOri_yw_code() {
		return ori_yw_code;
	}

	public void setOri_yw_code(int oriYwCode) {
		ori_yw_code = oriYwCode;
	}

	public String getOri_sp_number() {
		return ori_sp_number;
	}

	public void setOri_sp_number(String oriSpNumber) {
		ori_sp_number = oriSpNumber;
	}

	public int getDest_yw_code() {
		return dest_yw_code;
	}

	public void setDest_yw_code(int destYwCode) {
		dest_yw_code = destYwCode;
	}

	public String getDest_sp_number() {
		return dest_sp_number;
	}

	public void setDest_sp_number(String destSpNumber) {
		dest_sp_number = destSpNumber;
	}

	public String getSwitch_id() {
		return switch_id;
	}

	public void setSwitch_id(String switchId) {
		switch_id = switchId;
	}

	public String getSwitch_time() {
		return switch_time;
	}

	public void setSwitch_time(String switchTime) {
		switch_time = switchTime;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
