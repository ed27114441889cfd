/*
 * Base of the DAOs: each call borrows a connection from the injected DataSource, runs one
 * statement or batch, and closes everything through DBUtil in a finally block. Single updates go
 * through updateBatch with one parameter row. Queries map rows either to String arrays or, through
 * ResultUtil, to objects. Exceptions are logged and turned into 0, an empty array or an empty
 * list, so to the caller a failure looks the same as a call with no effect.
 */
package com.syvovan.dao;

import com.syvovan.dao.commonUtils.DBUtil;
import com.syvovan.dao.commonUtils.ResultUtil;
import com.syvovan.log.CommonLogFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.springframework.stereotype.Repository;

/**
 * DAO 基类: 注入的数据源和执行 SQL 的方法. 错误只记日志, 不抛给调用方.
 */
@Repository
public class SimpleDAO {

	/**
	 * Logger named after the runtime subclass, so messages show which DAO logged them.
	 */
	protected Log log = CommonLogFactory.getLog(this.getClass());

	@Resource
	protected DataSource dataSource;

	/**
	 * 返回受影响的行数, 出错时为 0
	 */
	public int executeUpdate(String sql) {
		return update(sql);
	}

	public void execute(String sql) {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = dataSource.getConnection();
			stmt = conn.createStatement();
			// Runs with the connection's current commit mode; errors are only logged and nothing
			// is returned.
			stmt.execute(sql);
		} catch (Exception e) {
			log.error("execute exception: " + sql, e);
		} finally {
			DBUtil.freeConnection(conn, stmt);
		}
	}

	/**
	 * 带参数的更新, 返回受影响的行数, 出错时为 0
	 */
	protected int update(String sql, Object... params) {
		// Wraps params as the only row of a batch. A driver may report Statement.SUCCESS_NO_INFO
		// (-2) instead of a row count.
		int[] result = updateBatch(sql, Collections.singletonList(params));
		return result.length == 0 ? 0 : result[0];
	}

	/**
	 * 每个数组是一行参数, 在一个事务中批量执行; 出错时返回空数组
	 */
	protected int[] updateBatch(String sql, List<Object[]> rows) {
		// Empty input returns before a connection is taken.
		if (rows.isEmpty()) {
			return new int[0];
		}
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = dataSource.getConnection();
			// Auto-commit is turned off so that all rows commit together after executeBatch.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					// JDBC parameters are numbered from 1.
					ps.setObject(i + 1, row[i]);
				}
				ps.addBatch();
			}
			int[] result = ps.executeBatch();
			conn.commit();
			return result;
		} catch (Exception e) {
			log.error("update exception: " + sql, e);
			return new int[0];
		} finally {
			DBUtil.freeConnection(conn, ps);
		}
	}

	/**
	 * 每行结果组装为一个 clazz 对象 (见 ResultUtil); 出错时返回已读到的部分
	 */
	protected <T> List<T> query(Class<T> clazz, String sql, Object... params) {
		List<T> result = new ArrayList<T>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			// String[] rows hold every column read as text, with SQL NULL staying null, so callers
			// index columns by select position.
			if (clazz == String[].class) {
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[columns];
					for (int i = 0; i < columns; i++) {
						row[i] = rs.getString(i + 1);
					}
					result.add(clazz.cast(row));
				}
			} else {
				// ResultUtil builds its own list, which replaces result only when it returns.
				result = ResultUtil.assemble(rs, clazz);
			}
		} catch (Exception e) {
			log.error("query exception: " + sql, e);
		} finally {
			DBUtil.freeConnection(conn, ps, rs);
		}
		return result;
	}
}
