/*
 * Carries one check step of a user. load_user_check_mode collects the steps per user_sn in
 * ascending check_order, and the setters must keep names matching the selected columns for
 * ResultUtil to fill them.
 */
package com.selbelio.form;

/**
 * 用户的一种校验方式: check_type 为 ImpDoCheck_ 类名下划线之后的部分, 按 check_order 执行
 */
public class UserCheckType {
	private int user_sn;
	private String check_type;
	private int check_order;

	public int getUser_sn() {
		return user_sn;
	}

	public void setUser_sn(int user_sn) {
		this.user_sn = user_sn;
	}

	public String getCheck_type() {
		return check_type;
	}

	public void setCheck_type(String check_type) {
		this.check_type = check_type;
	}

	public int getCheck_order() {
		return check_order;
	}

	public void setCheck_order(int check_order) {
		this.check_order = check_order;
	}
}
