/*
 * Runs the daily counting task twice and checks submit_history_statistic. Catch rows count only
 * with response 1000, and their total is set anew on each run. History rows are counted per
 * user_sn, yw_code, response and dest_flag, and are added once each. The counted history rows are
 * left with stat_flag 2.
 */
package com.syvovan.threads.other;

import static com.syvovan.threads.in.DealSubmitRespFileToCatchTest.column;
import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;
import com.selbelio.dao.DataStatisticsDAO;

import java.util.Arrays;

import org.junit.Test;

/** submit_history_statistic from send_catch (response 1000, set) and send_history (added once). */
public class DealEveryDayCountTest extends TestBase {

	/**
	 * Inserts a history row for user_sn 7 and yw_code 3 with stat_flag 0, i.e. not yet counted.
	 */
	static void history(int response, String destFlag) {
		update("insert into submit_message_send_history (user_sn, yw_code, response, dest_flag, stat_flag, insert_time) values (7, 3, ?, ?, 0, now())",
				response, destFlag);
	}

	@Test
	public void countsCatchAndHistoryPerKeyAndDay() {
		truncate("submit_message_send_catch", "submit_message_send_history", "submit_history_statistic");
		String catchRow = "insert into submit_message_send_catch (user_sn, yw_code, src_yw_code, response, insert_time) values (7, 3, 4, ?, now())";
		update(catchRow, 1000);
		update(catchRow, 1000);
		update(catchRow, 0);
		history(0, "1");
		history(0, "1");
		history(2, null);
		// A row for another user and day is expected to end at amount 0.
		update("insert into submit_history_statistic (user_sn, yw_code, src_yw_code, response, send_date, amount) values (9, 3, 0, 1000, '2026-01-01', 5)");
		DealEveryDayCount task = new DealEveryDayCount(bean(DataStatisticsDAO.class), false);
		task.run();
		// One more history row arrives between runs. The second run adds only it, so response 0
		// reaches 3, while the catch count stays 2.
		history(0, "1");
		task.run();
		String today = rows("select date_format(now(), '%Y-%m-%d')").get(0)[0];
		// History rows are expected under src_yw_code 0; the catch rows keep their src_yw_code 4.
		assertEquals(Arrays.asList("7|3|0|0|1|" + today + "|3", "7|3|0|2|null|" + today + "|1", "7|3|4|1000|null|" + today + "|2", "9|3|0|1000|null|2026-01-01|0"),
				column("select user_sn, yw_code, src_yw_code, response, dest_flag, send_date, amount from submit_history_statistic order by user_sn, response"));
		assertEquals(Arrays.asList("2"), column("select distinct stat_flag from submit_message_send_history"));
	}
}
