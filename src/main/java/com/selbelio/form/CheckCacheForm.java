/*
 * Carries one cached review result that ServerDAO reads through ResultUtil. ResultUtil fills the
 * fields by calling the setter that matches each column label, so renaming a setter breaks that
 * mapping. MessageCheckUtil compares md5_msg_content with a message's md5_index and treats status
 * 1 as a pass and anything else as a rejection.
 */
package com.selbelio.form;

/**
 * 已审核内容的缓存: 通道, 内容及其 md5, 审核结果和审核人
 */
public class CheckCacheForm {
	private String td_code;
	private String md5_msg_content;
	private String msg_content;
	private int status;
	private String check_user;

	public String getTd_code() {
		return td_code;
	}

	public void setTd_code(String td_code) {
		this.td_code = td_code;
	}

	public String getMd5_msg_content() {
		return md5_msg_content;
	}

	public void setMd5_msg_content(String md5_msg_content) {
		this.md5_msg_content = md5_msg_content;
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

	public String getCheck_user() {
		return check_user;
	}

	public void setCheck_user(String check_user) {
		this.check_user = check_user;
	}
}
