package com.syvovan;

import com.syvovan.repeatFilter.EhcacheRepeatMsgFilter;
import com.selbelio.dao.CacheDAO;
import com.selbelio.dataCenter.CacheCenter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The program's own Spring context and caches, as MainServer.start builds them, over the tests'
 * database (-Djdbc.url, set by the pom). Each test class runs in a JVM of its own.
 */
public abstract class TestBase {

	protected static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void startContext() {
		if (ctx == null) {
			ctx = new ClassPathXmlApplicationContext("com/syvovan/config/bean-config.xml");
			CacheCenter.setCacheDAO(ctx.getBean(CacheDAO.class));
			CacheCenter.doStart();
			EhcacheRepeatMsgFilter.doStart();
		}
	}

	protected static <T> T bean(Class<T> type) {
		return ctx.getBean(type);
	}

	protected static int update(String sql, Object... params) {
		try (Connection conn = ctx.getBean(DataSource.class).getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} catch (Exception e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/** Every row of the query, each column as its text. */
	protected static List<String[]> rows(String sql, Object... params) {
		try (Connection conn = ctx.getBean(DataSource.class).getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<String[]> result = new ArrayList<String[]>();
			try (ResultSet rs = ps.executeQuery()) {
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[columns];
					for (int i = 0; i < columns; i++) {
						row[i] = rs.getString(i + 1);
					}
					result.add(row);
				}
			}
			return result;
		} catch (Exception e) {
			throw new IllegalStateException(sql, e);
		}
	}

	protected static int count(String table) {
		return Integer.parseInt(rows("select count(*) from " + table).get(0)[0]);
	}

	protected static void truncate(String... tables) {
		for (String table : tables) {
			update("truncate table " + table);
		}
	}

	/** Waits up to 20 s for the condition, then fails with what was awaited. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
