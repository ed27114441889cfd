/*
 * Pairs a channel code with its level, as a plain bean with no behaviour of its own.
 */
package com.syvovan.form;

/**
 * 通道信息: 通道代码和级别
 */
public class TdInfo {
	private String td_code;
	private int level;

	public String getTd_code() {
		return td_code;
	}

	public void setTd_code(String td_code) {
		this.td_code = td_code;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
