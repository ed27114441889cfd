/*
 * Mirrors one file_transback_info row. DataTransferService reads batches of these and writes back
 * only a new status for each file_sn.
 */
package com.syvovan.form;

/**
 * file_transback_info 的一行: 等待传给 BI 服务器的文件
 */
public class TransFile {
	private int file_sn;
	/**
	 * Used directly as a filesystem path. Only its last name part is kept when the file is copied
	 * into the inbox, so two rows with the same name overwrite each other there.
	 */
	private String file_name;
	private int mobile_count;
	private int status;
	private int file_type;
	private String insert_time;

	public int getFile_sn() {
		return file_sn;
	}

	public void setFile_sn(int file_sn) {
		this.file_sn = file_sn;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public int getMobile_count() {
		return mobile_count;
	}

	public void setMobile_count(int mobile_count) {
		this.mobile_count = mobile_count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFile_type() {
		return file_type;
	}

	public void setFile_type(int file_type) {
		this.file_type = file_type;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}
}
