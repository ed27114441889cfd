/*
 * Tracks files in file_transback_info. Rows are inserted with a status and type, fetched by status
 * or by age in bounded batches, and moved along by updateStatus, which also stamps update_time.
 */
package com.selbelio.dao;

import com.syvovan.dao.SimpleDAO;
import com.syvovan.form.TransFile;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * file_transback_info: 等待传给 BI 服务器的文件
 */
@Repository
public class FileTransBackDAO extends SimpleDAO {

	/**
	 * Shared select list, so all three readers fill the same TransFile fields.
	 */
	private static final String COLUMNS = "select file_sn, file_name, mobile_count, status, file_type, insert_time from file_transback_info";

	public List<TransFile> getTimeOutList(int days, int limit) {
		// Selects rows inserted more than days days ago, e.g. days 3 takes rows older than now
		// minus three days. No order is given, so the database decides which limit rows come back.
		return query(TransFile.class, COLUMNS + " where insert_time < now() - interval ? day limit ?", days, limit);
	}

	public void insertIntoFileTransBack(String fileName, int mobileCount, int status, int fileType) {
		// Both timestamps start at the database's now(); file_sn is not supplied by this insert.
		update("insert into file_transback_info (file_name, mobile_count, status, file_type, insert_time, update_time) values (?, ?, ?, ?, now(), now())",
				fileName, mobileCount, status, fileType);
	}

	public List<TransFile> getFilesByStatus(int status, int limit) {
		return query(TransFile.class, COLUMNS + " where status = ? limit ?", status, limit);
	}

	public void updateStatus(int file_sn, int status) {
		update("update file_transback_info set status = ?, update_time = now() where file_sn = ?", status, file_sn);
	}
}
