/*
 * Carries one content group of messages under review, keyed by md5_index. count holds how many
 * messages share the content and status holds the verdict. ServerDAO copies response, fail_desc
 * and check_user to each message of the group, and ResultUtil fills the fields from columns with
 * matching names.
 */
package com.selbelio.form;

import java.io.Serializable;

/**
 * 按内容 (md5_index) 合并的审核记录
 */
public class GroupCheckForm implements Serializable {

	/**
	 * Fixed serialization version for serialized copies of this form.
	 */
	private static final long serialVersionUID = 1L;

	private int user_sn;
	private String content;
	private String md5_index;
	/**
	 * An int here, while CheckCacheForm holds td_code as a String; ServerDAO converts it when
	 * writing mass_cache_check.
	 */
	private int td_code;
	/**
	 * Added to, not replaced, when a group row with the same key already exists.
	 */
	private int count;
	/**
	 * ServerDAO reads back only groups with status 1 or 2.
	 */
	private int status;
	private int response;
	private String check_user;
	private String fail_desc;

	public int getUser_sn() {
		return user_sn;
	}

	public void setUser_sn(int user_sn) {
		this.user_sn = user_sn;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMd5_index() {
		return md5_index;
	}

	public void setMd5_index(String md5_index) {
		this.md5_index = md5_index;
	}

	public int getTd_code() {
		return td_code;
	}

	public void setTd_code(int td_code) {
		this.td_code = td_code;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public String getCheck_user() {
		return check_user;
	}

	public void setCheck_user(String check_user) {
		this.check_user = check_user;
	}

	public String getFail_desc() {
		return fail_desc;
	}

	public void setFail_desc(String fail_desc) {
		this.fail_desc = fail_desc;
	}
}
