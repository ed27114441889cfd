/*
 * Runs the daily table-maintenance task once and checks its log: a repair and an optimize line for
 * each table listed in maintenanceTableList.pro, in file order. A second test swaps in a list with
 * a missing table to show the error is only logged and the run goes on. runTask captures the log
 * through a temporary appender.
 */
package com.syvovan.threads.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvovan.TestBase;
import com.selbelio.dao.DBCircumDAO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** REPAIR and OPTIMIZE of each table in maintenanceTableList.pro, as the daily task runs them. */
public class RepairTablesThreadTest extends TestBase {

	/**
	 * Collects the rendered messages logged by RepairTablesThread while its inner tableMaintainer
	 * task runs once on the calling thread. The appender is removed afterwards so later runs don't
	 * add to the list.
	 */
	static List<String> runTask() {
		List<String> logged = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(RepairTablesThread.class).addAppender(appender);
		new RepairTablesThread(bean(DBCircumDAO.class)).new tableMaintainer().run();
		Logger.getLogger(RepairTablesThread.class).removeAppender(appender);
		return logged;
	}

	@Test
	public void repairsAndOptimizesEveryListedTable() throws Exception {
		List<String> tables = Files.readAllLines(Paths.get("maintenanceTableList.pro"));
		List<String> logged = runTask();
		// Two lines per listed table: repair first, then optimize.
		assertEquals(2 * tables.size(), logged.size());
		for (int i = 0; i < tables.size(); i++) {
			// The table must appear with a schema qualifier, as schema.table.
			assertTrue(logged.get(2 * i), logged.get(2 * i).matches("11  Repair Table \\S+\\." + tables.get(i) + " .+"));
			assertTrue(logged.get(2 * i + 1), logged.get(2 * i + 1).matches("11  Optimize Table \\S+\\." + tables.get(i) + " .*OK; "));
		}
	}

	@Test
	public void aMissingTableIsOnlyReported() throws Exception {
		Path list = Paths.get("maintenanceTableList.pro");
		byte[] shipped = Files.readAllBytes(list);
		try {
			// Swaps in a two-table list and restores the shipped bytes in finally, because the
			// other test reads the same file.
			Files.write(list, "no_such_table\nreport_message\n".getBytes());
			List<String> logged = runTask();
			assertTrue(logged.get(0), logged.get(0).contains("no_such_table") && logged.get(0).contains("doesn't exist"));
			assertTrue(logged.get(3), logged.get(3).contains("report_message") && logged.get(3).endsWith("OK; "));
		} finally {
			Files.write(list, shipped);
		}
	}
}
