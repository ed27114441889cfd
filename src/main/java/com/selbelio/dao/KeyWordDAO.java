/*
 * Reads keyword and channel-level data through an injected DataSource. Each query method borrows a
 * connection, maps the rows into a map, a list or a single value, and then releases the
 * connection, statement and result set through DBUtil.freeConnection in a finally block. The map
 * and list methods return null both when no rows come back and when a SQLException occurs, so
 * callers cannot tell those two cases apart. getLevel returns 0 in the same cases. setDataSource
 * must be called before any query.
 */
package com.selbelio.dao;

import com.syvovan.dao.commonUtils.DBUtil;
import com.syvovan.log.CommonLogFactory;
import com.selbelio.form.CheckCacheForm;
import com.selbelio.form.KeywordForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;

public class KeyWordDAO {
	private Log log = CommonLogFactory.getLog("daoLog");
	/**
	 * Injected through setDataSource; every query method uses it without a null check.
	 */
	private DataSource dataSource;

	/**
	 * Builds a td_code to level map from every td_info row; if two rows share a td_code, the row
	 * read later wins.
	 */
	public Map<Integer, Integer> fetchTdCodeLevel() {

		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		String sql = "select * from td_info";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = dataSource.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int td_code = rs.getInt("td_code");
				int level = rs.getInt("level");
				map.put(td_code, level);
			}
			// An empty table gives null, not an empty map.
			if (map.size() > 0) {
				return map;
			} else {
				return null;
			}

		} catch (SQLException e) {
			log.error("", e);
			e.printStackTrace();
			return null;
		} finally {
			DBUtil.freeConnection(conn, stmt, rs);
		}

	}

	/**
	 * Reads only keyword_info rows with type = 1; td_code is kept as a string here, while
	 * fetchTdCodeLevel reads it as an int key.
	 */
	public List<KeywordForm> fetchKeyWord() {

		List<KeywordForm> list = new ArrayList<KeywordForm>();
		String sql = "select * from keyword_info where type = 1";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				KeywordForm form = new KeywordForm();
				form.setTd_code(rs.getString("td_code"));
				form.setLevel(rs.getInt("level"));
				form.setWord(rs.getString("word"));
				form.setUser_id(rs.getString("user_id"));
				list.add(form);
			}
			if (list.size() > 0) {
				return list;
			} else {
				return null;
			}
		} catch (SQLException e) {
			log.error("", e);
			e.printStackTrace();
			return null;
		} finally {
			DBUtil.freeConnection(conn, ps, rs);
		}

	}

	/**
	 * Copies five columns of each cache_check row into a CheckCacheForm; gives null when there are
	 * no rows or on error.
	 */
	public List<CheckCacheForm> fetchCacheData() {
		List<CheckCacheForm> list = new ArrayList<CheckCacheForm>();
		String sql = "select * from cache_check";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {

				String msg_content = rs.getString("msg_content");
				String td_code = rs.getString("td_code");
				int status = rs.getInt("status");
				String check_user = rs.getString("check_user");
				String md5_msg_content = rs.getString("md5_msg_content");

				CheckCacheForm form = new CheckCacheForm();
				form.setCheck_user(check_user);
				form.setMd5_msg_content(md5_msg_content);
				form.setMsg_content(msg_content);
				form.setStatus(status);
				form.setTd_code(td_code);

				list.add(form);
			}

			if (list.size() > 0) {
				return list;
			}
			return null;
		} catch (SQLException e) {
			log.error("", e);
			e.printStackTrace();
			return null;
		} finally {
			DBUtil.freeConnection(conn, ps, rs);
		}
	}

	/**
	 * Binds td_code as a parameter and reads only the first matching row. A missing row, a SQL
	 * NULL level (JDBC getInt gives 0) and a SQLException all yield 0.
	 */
	public int getLevel(String td_code) {
		int level = 0;
		String sql = "select level from td_info where td_code=?";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, td_code);
			rs = ps.executeQuery();
			if (rs.next()) {
				level = rs.getInt("level");
			}
		} catch (SQLException e) {
			log.error("", e);
			e.printStackTrace();
			return level;
		} finally {
			DBUtil.freeConnection(conn, ps, rs);
		}

		return level;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

}
