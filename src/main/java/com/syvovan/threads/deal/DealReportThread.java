/*
 * Moves delivery reports out of receive_report_info in pages of up to 1000, starting from the last
 * seen sn. Each report is passed to ObjectMonitor. Reports carrying a submit_sn become report
 * rows, are added to the submit history queue and history table, and their rows in
 * submit_message_send_catch are deleted. Processed report sns are recorded in the receive cache
 * and removed from receive_report_info. The loop pauses 5 ms between passes and exits once doStop
 * clears isRunnable.
 */
package com.syvovan.threads.deal;

import com.syvovan.dao.CommonDAO;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.syvovan.tool.monitor.ObjectMonitor;
import com.syvovan.utils.DateUtil;
import com.selbelio.dataCenter.DataCenterProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

/**
 * 报告处理
 */
@Service
public class DealReportThread extends Thread implements Stoppable {

	private static final int MAX_DEAL_NUMBER = 1000;

	private Log log = CommonLogFactory.getLog(getClass());

	private volatile boolean isRunnable = false;

	@Resource
	private CommonDAO commonDAO;

	/**
	 * Paging cursor: the sn of the last report fetched, used as the start of the next fetch.
	 * setNextStartSn resets it to 0 once a page comes back short.
	 */
	private int receive_sn = 0;
	
	/**
	 * SimpleDateFormat keeps mutable parse state, and here it is used only inside the run loop.
	 */
	private SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

	public DealReportThread() {

		isRunnable = true;

	}
	
	@Override
	public void run() {
		
		if(log.isInfoEnabled()){
			log.info("DealReportThread is start ...");

		}
		while (true) {

			if (!isRunnable) {
				break;
			}
			try {
				
				List<Integer> receive_sn_list = new ArrayList<Integer>();// 变化部分主键
				List<Integer> catch_sn_list = new ArrayList<Integer>();// 变化部分主键
				// Report rows built with toReportForm(0) from every matched message, written
				// together in one batch insert.
				List<SmsMessage> report_list = new ArrayList<SmsMessage>();
				List<SmsMessage> listMessage = commonDAO.fetchReceiveReportNew(receive_sn, MAX_DEAL_NUMBER); 
				setNextStartSn(listMessage);
				
				//上报的消息，有可能没有submit_sn
				for(int i=0;i<listMessage.size();i++)
				{
					
					ObjectMonitor.doMonitor(listMessage.get(i));
					
					// Reports with a submit_sn are matched. Those without one are dropped from
					// listMessage. They are deleted from receive_report_info only once their
					// report time is over 10 minutes (600000 ms) old or does not parse. Otherwise
					// they stay for a later pass.
					if(listMessage.get(i).getSubmit_sn()!= 0)
					{
						receive_sn_list.add(listMessage.get(i).getSn());
						catch_sn_list.add(listMessage.get(i).getSubmit_sn());
						report_list.addAll(listMessage.get(i).toReportForm(0));
						addTime(listMessage.get(i));
					}
					else
					{
						try {
							if(System.currentTimeMillis() - sdf.parse(listMessage.get(i).getMsg_reportTime()).getTime()>1000*60*10)
							{
								receive_sn_list.add(listMessage.get(i).getSn());
								log.info("===============超时未匹配============="+listMessage.get(i).getSn());
							}
						
						} catch (Exception e) {
							e.printStackTrace();
							receive_sn_list.add(listMessage.get(i).getSn());
						}
						// Removing an element shifts the later ones left, so i is decremented to
						// revisit the same index. Afterwards listMessage holds only matched
						// reports, which is the list written to history below.
						listMessage.remove(i);
						i--;
					}

				}
				
				//更新表，减少查询的数据量
				if(receive_sn_list.size()>0)
				{
					// The sns go into the receive cache before their rows are deleted, and both
					// steps use the same list.
					commonDAO.insertReceiveCache(receive_sn_list);
					commonDAO.execute(new StringBuilder().append("delete from receive_report_info ").append(" where sn in (")
						.append(StringUtils.join(receive_sn_list.toArray(), ",")).append(")").toString());
				}

				
				if(catch_sn_list.size()>0)
				{
					// catch_sn_list is non-empty exactly when listMessage still holds matched
					// reports, so this block never writes an empty history batch.
					DataCenterProxy.addSubmitHistoryQueue(listMessage);
					commonDAO.insertHistoryByBatch(listMessage);
					commonDAO.insertReportByBatch(report_list);
					commonDAO.execute(new StringBuilder().append("delete from submit_message_send_catch").append(" where submit_sn  in (")
						.append(StringUtils.join(catch_sn_list.toArray(), ",")).append(")").toString());
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A full page of 1000 ending at sn 5400 sets the cursor to 5400. A page of 300, or an empty
	 * page, resets it to 0, so the next pass starts over and revisits unmatched reports kept for
	 * later.
	 */
	private void setNextStartSn(List<SmsMessage> listMessage) 
	{
		
		if(listMessage.size()>0)
		{
			receive_sn = listMessage.get(listMessage.size()-1).getSn();
		}
		if(listMessage.size() < MAX_DEAL_NUMBER)
		{
			receive_sn =0;
		}
	}



	public boolean checkIsStarted() {

		return isRunnable;
	}

	
	@Override
	public boolean doStop() {

		isRunnable = false;
		interrupt();
		return true;
	}

	
	/**
	 * Fills insert and update times with the current time only when they are null or empty, and
	 * leaves existing values as they are.
	 */
	private void addTime(SmsMessage each)
	{
		if (each.getInsert_time() == null || "".equals(each.getInsert_time())) {
                 each.setInsert_time(DateUtil.currentTime());
             }
		if (each.getUpdate_time() == null || "".equals(each.getUpdate_time())) {
                each.setUpdate_time(DateUtil.currentTime());
            }
	}
}
