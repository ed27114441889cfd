/*
 * Keeps per-day message counts in submit_history_statistic. statisticsZJDX aggregates a message
 * table into count rows. For each row, a caller can use isExist to find a matching statistic and
 * then add to it or overwrite it, or insert new rows with insertStatisticsByBatch, which returns
 * their generated keys.
 */
package com.selbelio.dao;

import com.syvovan.dao.SimpleDAO;
import com.syvovan.dao.commonUtils.DBUtil;
import com.selbelio.form.HistoryMessageCountForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * submit_history_statistic: 按用户、通道、原通道、回执、目的标志和发送日期统计的短信条数
 */
@Repository
public class DataStatisticsDAO extends SimpleDAO {

	/**
	 * <=> is MySQL's null-safe equality, so a null dest_flag matches a stored null, while the
	 * other columns need a non-null equal value.
	 */
	private static final String KEY = "user_sn = ? and yw_code = ? and src_yw_code = ? and response = ? and dest_flag <=> ? and send_date = ?";

	/**
	 * 统计已标记 (stat_flag = 1) 的行
	 */
	public List<HistoryMessageCountForm> statisticsZJDX(String tableName) {
		return statisticsZJDX(tableName, "stat_flag = 1");
	}

	public List<HistoryMessageCountForm> statisticsZJDX(String tableName, String condition) {
		// condition is pasted into the where clause as raw SQL. A null src_yw_code is counted as
		// 0, and send_date is the insertion day formatted yyyy-mm-dd, so rows of the same day with
		// the same keys fold into one count.
		return query(HistoryMessageCountForm.class, "select user_sn, yw_code, ifnull(src_yw_code, 0) as src_yw_code, response, dest_flag,"
				+ " date_format(insert_time, '%Y-%m-%d') as send_date, count(*) as count from " + tableName + " where " + condition
				+ " group by user_sn, yw_code, ifnull(src_yw_code, 0), response, dest_flag, send_date");
	}

	/**
	 * @return 相同统计项的 sn, 没有则为 -1
	 */
	public int isExist(HistoryMessageCountForm form) {
		List<String[]> rows = query(String[].class, "select sn from submit_history_statistic where " + KEY, form.getUser_sn(),
				form.getYw_code(), form.getSrc_yw_code(), form.getResponse(), form.getDest_flag(), form.getSend_date());
		// If several rows share the key, only the first row's sn is returned.
		return rows.isEmpty() ? -1 : Integer.parseInt(rows.get(0)[0]);
	}

	/**
	 * 累加条数
	 */
	public void updateStatistics(HistoryMessageCountForm form, int sn) {
		// Adds count to the stored amount, e.g. amount 40 plus count 5 gives 45, whereas
		// updateStatisticsCatch sets it to 5.
		update("update submit_history_statistic set amount = amount + ? where sn = ?", form.getCount(), sn);
	}

	/**
	 * 覆盖条数
	 */
	public void updateStatisticsCatch(HistoryMessageCountForm form, int sn) {
		update("update submit_history_statistic set amount = ? where sn = ?", form.getCount(), sn);
	}

	/**
	 * @return 新行的 sn, 以 "," 连接; 没有新行为 "-1"
	 */
	public String insertStatisticsByBatch(List<HistoryMessageCountForm> list) {
		List<String> sns = new ArrayList<String>();
		String sql = "insert into submit_history_statistic (user_sn, yw_code, src_yw_code, response, dest_flag, send_date, amount) values (?,?,?,?,?,?,?)";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = dataSource.getConnection();
			// Each form is inserted by its own executeUpdate, with auto-commit left as the
			// connection has it. Rows inserted before an exception therefore stay, and only their
			// keys are returned.
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (HistoryMessageCountForm each : list) {
				ps.setInt(1, each.getUser_sn());
				ps.setInt(2, each.getYw_code());
				ps.setInt(3, each.getSrc_yw_code());
				ps.setInt(4, each.getResponse());
				ps.setString(5, each.getDest_flag());
				ps.setString(6, each.getSend_date());
				ps.setInt(7, each.getCount());
				ps.executeUpdate();
				// Generated keys are read after each insert, so two forms yield e.g. "12,13".
				ResultSet keys = ps.getGeneratedKeys();
				if (keys.next()) {
					sns.add(keys.getString(1));
				}
				keys.close();
			}
		} catch (Exception e) {
			log.error("insert submit_history_statistic exception", e);
		} finally {
			DBUtil.freeConnection(conn, ps);
		}
		// An empty list, or a failure before the first key is read, gives "-1".
		return sns.isEmpty() ? "-1" : String.join(",", sns);
	}
}
