/*
 * Builds running message-count statistics on a timer: each run aggregates two sources and merges
 * the totals into existing statistic rows. getHistoryStatisticList moves history rows from
 * stat_flag 0 to 1 before aggregating, and statisticsZJDX moves them from 1 to 2 once the totals
 * are merged, so rows arriving mid-run stay at 0 for the next run. Rows with response 1000 come
 * from the catch table and go through statisticResponseUnknown, which also zeroes every response
 * 1000 statistic it did not touch. Both lists are fetched before either is merged.
 */
package com.syvovan.threads.other;

import com.syvovan.log.CommonLogFactory;
import com.selbelio.dao.DataStatisticsDAO;
import com.selbelio.form.HistoryMessageCountForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.commons.logging.Log;

/**
 * 每日短信发送数据统计
 *
 */
public class DealEveryDayCount extends TimerTask{
	
	private DataStatisticsDAO dataStatisticsDAO;
	String tableName = null;
	
	private Log log = CommonLogFactory.getLog(this.getClass());
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public DealEveryDayCount(DataStatisticsDAO dataStatisticsDAO,boolean recoverFlag){
		this.dataStatisticsDAO = dataStatisticsDAO;
		// When recoverFlag is set the task works on a second, fixed history table instead of the
		// live one; every flag update and the history query use tableName.
		if(recoverFlag){
			tableName = "submit_message_send_history_201303";
		}else{
			tableName = "submit_message_send_history";
		}
	}
	
	public void run() {
		log.info("DealEveryDayCount is start ");
		
		log.info("统计开始：" + sdf.format(System.currentTimeMillis()) );
		List<HistoryMessageCountForm>  unkonwList = getCatchStatisticList();
		List<HistoryMessageCountForm>  historyList = getHistoryStatisticList();
		statisticResponseUnknown(unkonwList);
		statisticsZJDX(historyList);
		log.info("统计结束：" + sdf.format(System.currentTimeMillis()) );
	}
	
	/**
	 * 获取统计结果
	 * @return
	 */
	private List<HistoryMessageCountForm> getCatchStatisticList(){
		return dataStatisticsDAO.statisticsZJDX("submit_message_send_catch"," response = 1000");
	}
	
	private List<HistoryMessageCountForm> getHistoryStatisticList(){
		String update_flag = "update " + tableName + " set stat_flag = 1  where stat_flag = 0 ";
		dataStatisticsDAO.execute(update_flag);
		return dataStatisticsDAO.statisticsZJDX(tableName );
	}
	
	/**
	 * 统计历史表短信数量
	 * @param list
	 */
	private void statisticsZJDX(List<HistoryMessageCountForm> list){
		if(list!=null){
			List<HistoryMessageCountForm> tmp_list = new ArrayList<HistoryMessageCountForm>();
			for(HistoryMessageCountForm each:list){
				// isExist returns -1 when no statistic row matches, otherwise that row's sn, which
				// is updated in place; unmatched totals are collected for one batch insert.
				int result = dataStatisticsDAO.isExist(each);		
				if(result!=-1){
					dataStatisticsDAO.updateStatistics(each,result);
				}else{
					tmp_list.add(each);
				}
			}
			dataStatisticsDAO.insertStatisticsByBatch(tmp_list);
			
			String update_flag = "update " + tableName + " set stat_flag = 2  where stat_flag = 1 ";
			dataStatisticsDAO.execute(update_flag);
		}	
	}
	
	
	/**
	 * 统计response = 1000数量
	 * @param list
	 */
	private void statisticResponseUnknown(List<HistoryMessageCountForm> list){
		if(list!=null){
			// Starting with -1 keeps the NOT IN list below from ever being empty.
			StringBuffer sb_sn = new StringBuffer("-1");
			List<HistoryMessageCountForm> tmp_list = new ArrayList<HistoryMessageCountForm>();
			for(HistoryMessageCountForm each:list){
				int result = dataStatisticsDAO.isExist(each);
				if(result!=-1){
					// Matched sn values are kept so those rows survive the zeroing below.
					sb_sn.append(",").append(result);	
					dataStatisticsDAO.updateStatisticsCatch(each,result);
				}else{
					tmp_list.add(each);
				}
			}
			String sn = dataStatisticsDAO.insertStatisticsByBatch(tmp_list);
			sn = sb_sn.append(",").append(sn).toString();
			// Example: matched sn 5 and 9 plus an inserted sn string of 12 give "-1,5,9,12", so
			// every other response 1000 statistic gets amount 0.
			String sql_update = "update submit_history_statistic set amount = 0  where sn not in ("+ sn + ") and response = 1000";
			dataStatisticsDAO.execute(sql_update);
		}		
	}
}
