package com.syvovan;

import com.syvovan.repeatFilter.EhcacheRepeatMsgFilter;
import com.selbelio.dao.CacheDAO;
import com.selbelio.dataCenter.CacheCenter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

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

	/** A connection of its own, so that classes whose tool builds the context itself can use these helpers. */
	private static Connection connection() throws Exception {
		Properties config = new Properties();
		config.load(TestBase.class.getResourceAsStream("/com/syvovan/config/config.properties"));
		return DriverManager.getConnection(System.getProperty("jdbc.url"), config.getProperty("jdbc.username"),
				config.getProperty("jdbc.password"));
	}

	public static int update(String sql, Object... params) {
		try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} catch (Exception e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/** Every row of the query, each column as its text. */
	public static List<String[]> rows(String sql, Object... params) {
		try (Connection conn = connection(); PreparedStatement ps = conn.prepareStatement(sql)) {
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

	public static int count(String table) {
		return Integer.parseInt(rows("select count(*) from " + table).get(0)[0]);
	}

	public static void truncate(String... tables) {
		for (String table : tables) {
			update("truncate table " + table);
		}
	}

	/** What the action prints on standard output. */
	public static String printedBy(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/** Waits up to 20 s for the condition, then fails with what was awaited. */
	public static void waitFor(String what, BooleanSupplier condition) {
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
