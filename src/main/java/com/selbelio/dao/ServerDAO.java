/*
 * Reads and writes the review tables. Messages counted by content go into
 * submit_message_check_group through insertBatchMsgToGroup. Once reviewed,
 * queryCheckedMsgInGroupTable reads them and updateCheckTableByMd5 copies the verdict to every
 * pending message with the same md5_index; the rows can then be archived to history, added to
 * mass_cache_check and deleted by md5_index. Inbound replies from receive_deliver are copied to
 * the user table and to history. Every write runs through SimpleDAO, whose failures are only
 * logged, so none of these methods report them.
 */
package com.selbelio.dao;

import com.syvovan.dao.SimpleDAO;
import com.selbelio.form.CheckCacheForm;
import com.selbelio.form.GroupCheckForm;
import com.selbelio.form.ReceiveDeliver;
import com.selbelio.form.SignInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 审核缓存、合并审核 (group) 表和上行短信的数据访问
 */
@Repository
public class ServerDAO extends SimpleDAO {

	/**
	 * The column order here fixes the parameter order in insertIntoGroupHistory.
	 */
	private static final String GROUP_COLUMNS = "user_sn, content, md5_index, td_code, count, status, response, check_user, fail_desc";

	/**
	 * 审核结果缓存 cache_check
	 */
	public List<CheckCacheForm> fetchCacheData(int limit) {
		// There is no order by, so the database decides which cached rows fall inside the limit.
		return query(CheckCacheForm.class, "select td_code, md5_msg_content, msg_content, status, check_user from cache_check limit ?", limit);
	}

	/**
	 * 群发审核结果缓存 mass_cache_check (合并审核的结果)
	 */
	public List<CheckCacheForm> fetchSecondLevelCacheContentFromCheckGroup(int limit) {
		// Newest rows first, by descending sn.
		return query(CheckCacheForm.class,
				"select td_code, md5_msg_content, msg_content, status, check_user from mass_cache_check order by sn desc limit ?", limit);
	}

	/**
	 * 批量计数得到的记录写入合并审核表, 相同内容累加条数
	 */
	public void insertBatchMsgToGroup(List<GroupCheckForm> list) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (GroupCheckForm each : list) {
			rows.add(new Object[] { each.getUser_sn(), each.getContent(), each.getMd5_index(), each.getTd_code(), each.getCount(), each.getStatus() });
		}
		// When the insert hits an existing unique key, the stored count grows by the new count,
		// e.g. 5 plus 3 gives 8. The other columns, including check_time, stay as they were.
		updateBatch("insert into submit_message_check_group (user_sn, content, md5_index, td_code, count, status, check_time) values (?,?,?,?,?,?,now())"
				+ " on duplicate key update count = count + values(count)", rows);
	}

	/**
	 * 操作员已审核 (status 1 通过, 2 驳回) 的合并记录
	 */
	public List<GroupCheckForm> queryCheckedMsgInGroupTable() {
		// At most 1000 reviewed rows per call, in no stated order; rows with other statuses are
		// left for later.
		return query(GroupCheckForm.class, "select " + GROUP_COLUMNS + " from submit_message_check_group where status = 1 or status = 2 limit 1000");
	}

	/**
	 * 把合并记录的审核结果写到相同 md5_index 的每条待审短信
	 */
	public void updateCheckTableByMd5(List<GroupCheckForm> list) {
		// An empty list returns early, before any row is built.
		if (list == null || list.isEmpty()) {
			return;
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (GroupCheckForm each : list) {
			rows.add(new Object[] { each.getStatus(), each.getResponse(), each.getFail_desc(), each.getCheck_user(), each.getMd5_index() });
		}
		// One statement runs per group row, so every check row with that md5_index gets the same
		// status, response, fail_desc and check_user.
		updateBatch("update submit_message_check set status = ?, response = ?, fail_desc = ?, check_user = ?, check_time = now() where md5_index = ?", rows);
	}

	/**
	 * Rows are deleted by md5_index alone; a null list throws NullPointerException.
	 */
	public void deleteFormGroupTable(List<GroupCheckForm> list) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (GroupCheckForm each : list) {
			rows.add(new Object[] { each.getMd5_index() });
		}
		updateBatch("delete from submit_message_check_group where md5_index = ?", rows);
	}

	public void insertIntoGroupHistory(List<GroupCheckForm> list) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (GroupCheckForm each : list) {
			rows.add(new Object[] { each.getUser_sn(), each.getContent(), each.getMd5_index(), each.getTd_code(), each.getCount(),
					each.getStatus(), each.getResponse(), each.getCheck_user(), each.getFail_desc() });
		}
		updateBatch("insert into submit_message_check_group_history (" + GROUP_COLUMNS + ", insert_time) values (?,?,?,?,?,?,?,?,?,now())", rows);
	}

	public void insertIntoMassCache(List<GroupCheckForm> list) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (GroupCheckForm each : list) {
			// td_code is an int in GroupCheckForm but is written as a string here, matching
			// CheckCacheForm's String field.
			rows.add(new Object[] { String.valueOf(each.getTd_code()), each.getMd5_index(), each.getContent(), each.getStatus(), each.getCheck_user() });
		}
		updateBatch("insert into mass_cache_check (td_code, md5_msg_content, msg_content, status, check_user, insert_time) values (?,?,?,?,?,now())", rows);
	}

	public List<ReceiveDeliver> selectReceiveDeliver() {
		// At most 1000 rows, with no order by.
		return query(ReceiveDeliver.class, "select deliver_sn, sp_number, mobile, msg_content, status, insert_time, update_time, try_times,"
				+ " long_msg_count, long_msg_id, long_msg_sub_sn, msg_format from receive_deliver limit 1000");
	}

	/**
	 * 匹配到用户的上行写入用户上行表, user_id 取自用户表. 逐条执行: 驱动的批量协议不支持 insert ... select
	 */
	public void insertDeliverByBatch(List<ReceiveDeliver> list, String userTable) {
		// One update runs per reply rather than a batch. user_sn is bound twice, for the select
		// list and the where clause, and if the user table has no row for it, nothing is inserted.
		for (ReceiveDeliver each : list) {
			update("insert into deliver_message (user_sn, user_id, sp_number, mobile, msg_content, status, insert_time, long_msg_count, long_msg_id,"
					+ " long_msg_sub_sn, msg_format) select ?, user_id, ?, ?, ?, 0, now(), ?, ?, ?, ? from " + userTable + " where user_sn = ?",
					each.getUser_sn(), each.getSp_number(), each.getMobile(), each.getMsg_content(), each.getLong_msg_count(), each.getLong_msg_id(),
					each.getLong_msg_sub_sn(), each.getMsg_format(), each.getUser_sn());
		}
	}

	public void insertReceiveHistory(List<ReceiveDeliver> list) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (ReceiveDeliver each : list) {
			// Parameters follow the column list, with update_time set by now() between insert_time
			// and try_times, so twelve values fill thirteen columns.
			rows.add(new Object[] { each.getDeliver_sn(), each.getUser_sn(), each.getSp_number(), each.getMobile(), each.getMsg_content(),
					each.getStatus(), each.getInsert_time(), each.getTry_times(), each.getLong_msg_count(), each.getLong_msg_id(),
					each.getLong_msg_sub_sn(), each.getMsg_format() });
		}
		updateBatch("insert into receive_deliver_history (deliver_sn, user_sn, sp_number, mobile, msg_content, status, insert_time, update_time,"
				+ " try_times, long_msg_count, long_msg_id, long_msg_sub_sn, msg_format) values (?,?,?,?,?,?,?,now(),?,?,?,?,?)", rows);
	}

	/**
	 * 加入全局黑名单
	 */
	public void saveBlackMobile(String mobile, String addedBy) {
		update("insert into black_mobile (type, mobile, added_by, insert_time) values (3, ?, ?, now())", mobile, addedBy);
	}

	public List<SignInfo> selectUserInfo(String userTable) {
		// userTable is concatenated into the SQL.
		return query(SignInfo.class, "select user_sn, sp_number, add_msg, is_add_msg from " + userTable);
	}
}
