/*
 * Holds one user row, looked up in CacheCenter.user_info by user_sn.
 */
package com.syvovan.form;

/**
 * 用户信息: 编号, 账号和允许的群发条数
 */
public class UserInfo {
	private int user_sn;
	/**
	 * Key into CacheCenter.user_black_mobile, so a user missing from user_info skips the per-user
	 * black list.
	 */
	private String user_id;
	private int max_mass_num;

	public int getUser_sn() {
		return user_sn;
	}

	public void setUser_sn(int user_sn) {
		this.user_sn = user_sn;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getMax_mass_num() {
		return max_mass_num;
	}

	public void setMax_mass_num(int max_mass_num) {
		this.max_mass_num = max_mass_num;
	}
}
