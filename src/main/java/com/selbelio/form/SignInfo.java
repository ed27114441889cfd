/*
 * Pairs a user and sp_number with an add_msg string and an int flag, exposed through plain getters
 * and setters.
 */
package com.selbelio.form;

public class SignInfo {
	private int user_sn;
	private String sp_number;
	private String add_msg;
	/**
	 * An int flag kept beside add_msg; nothing here links its value to whether add_msg is null or
	 * empty.
	 */
	private int is_add_msg;

	public int getUser_sn() {
		return user_sn;
	}

	public void setUser_sn(int user_sn) {
		this.user_sn = user_sn;
	}

	public String getSp_number() {
		return sp_number;
	}

	public void setSp_number(String sp_number) {
		this.sp_number = sp_number;
	}

	public String getAdd_msg() {
		return add_msg;
	}

	public void setAdd_msg(String add_msg) {
		this.add_msg = add_msg;
	}

	public int getIs_add_msg() {
		return is_add_msg;
	}

	public void setIs_add_msg(int is_add_msg) {
		this.is_add_msg = is_add_msg;
	}
}
