/*
 * Mutable holder for per-user message counts and failure text, read and written only through plain
 * getter and setter pairs. No field is validated or defaulted beyond Java's zero for ints and null
 * for strings, so a count that was never set reads as 0.
 */
package com.selbelio.form;

public class HistoryMessageCountForm {
	private int user_sn;
	private int yw_code;
	private int src_yw_code;
	/**
	 * Stored as a plain int, separate from the err and fail_desc strings; the class does not tie
	 * the three together in any way.
	 */
	private int response;
	private String err;
	private String fail_desc;
	/**
	 * success_count, fail_count and count are independent fields, and nothing here keeps count
	 * equal to their sum.
	 */
	private int success_count;
	private int fail_count;
	private String dest_flag;
	/**
	 * Kept as a String, so no date parsing or format check happens when it is set.
	 */
	private String send_date;
	private int count;

	public int getSrc_yw_code() {
		return src_yw_code;
	}

	public void setSrc_yw_code(int src_yw_code) {
		this.src_yw_code = src_yw_code;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDest_flag() {
		return dest_flag;
	}

	public void setDest_flag(String dest_flag) {
		this.dest_flag = dest_flag;
	}

	public int getUser_sn() {
		return user_sn;
	}

	public void setUser_sn(int user_sn) {
		this.user_sn = user_sn;
	}

	public int getYw_code() {
		return yw_code;
	}

	public void setYw_code(int yw_code) {
		this.yw_code = yw_code;
	}

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public int getSuccess_count() {
		return success_count;
	}

	public void setSuccess_count(int success_count) {
		this.success_count = success_count;
	}

	public int getFail_count() {
		return fail_count;
	}

	public void setFail_count(int fail_count) {
		this.fail_count = fail_count;
	}

	public String getSend_date() {
		return send_date;
	}

	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public String getErr() {
		return err;
	}

	public void setFail_desc(String fail_desc) {
		this.fail_desc = fail_desc;
	}

	public String getFail_desc() {
		return fail_desc;
	}
}
