/*
 * Runs MySQL table maintenance statements and condenses their result rows into one line of text.
 */
package com.selbelio.dao;

import com.syvovan.dao.SimpleDAO;

import org.springframework.stereotype.Repository;

/**
 * 数据库表维护
 */
@Repository("dbCircumDAO")
public class DBCircumDAO extends SimpleDAO {

	public String repairTable(String tableName) {
		// tableName is concatenated into the statement, not bound as a parameter.
		return maintain("repair table " + tableName);
	}

	public String optimizedTable(String tableName) {
		return maintain("optimize table " + tableName);
	}

	/**
	 * 返回服务器给出的每行结果的 Msg_text
	 */
	private String maintain(String sql) {
		StringBuilder sb = new StringBuilder();
		for (String[] row : query(String[].class, sql)) {
			// MySQL returns the columns Table, Op, Msg_type and Msg_text, so each row adds "table
			// message; ", e.g. "db.t OK; ". No rows gives "".
			sb.append(row[0]).append(" ").append(row[3]).append("; ");
		}
		return sb.toString();
	}
}
