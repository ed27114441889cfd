/*
 * Closes the result set, statement and connection in that order, skipping nulls. Each close has
 * its own try, so a failing close neither stops the others nor reaches the caller. The shorter
 * overloads pass null for what they lack.
 */
package com.syvovan.dao.commonUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 按相反顺序安静地关闭数据库资源
 */
public class DBUtil {

	public static void freeConnection(Connection conn) {
		freeConnection(conn, null, null);
	}

	public static void freeConnection(Connection conn, Statement stmt) {
		freeConnection(conn, stmt, null);
	}

	public static void freeConnection(Connection conn, Statement stmt, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
		}
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
		}
	}
}
