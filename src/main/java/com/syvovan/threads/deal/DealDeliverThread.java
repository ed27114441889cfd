/*
 * Background thread that matches inbound deliver messages to customers. Each pass reloads the
 * customer sign list at most once a minute and reads pending receive_deliver rows. It rewrites
 * each row's sp_number through the longest matching prefix in CacheCenter.td_switch_info, then
 * picks the customer whose sp_number is the longest prefix of the result. Matched rows are
 * inserted into the user table named in gateConfig, and an unsubscribe reply blacklists the
 * mobile. All rows go to receive history and are then deleted. The thread sleeps 100 ms after a
 * batch and 1 s when idle or after an exception.
 */
package com.syvovan.threads.deal;

import com.syvovan.log.CommonLogFactory;
import com.selbelio.dao.ServerDAO;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.form.ReceiveDeliver;
import com.selbelio.form.SignInfo;
import com.selbelio.form.TdSwitchInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

@Service
public class DealDeliverThread extends Thread {

	private Log log = CommonLogFactory.getLog(this.getClass());

	private volatile boolean running = false;

	@Resource
	private ServerDAO sendDao;

	/**
	 * Replaced on each reload; only the run loop reads or writes it.
	 */
	private List<SignInfo> customerInfoList = new ArrayList<SignInfo>();

	/**
	 * Starts at 0 so the first pass always loads the customer list.
	 */
	private long loadTime = 0;

	public DealDeliverThread() {
		super();
		running = true;
	}

	@Override
	public void run() {
		log.info("---------------> 上行匹配处理线程启动 <---------------");
		while (running) {
			try {
				long time0 = System.currentTimeMillis();
				reloadCustomerInfo();

				long time1 = System.currentTimeMillis();
				List<ReceiveDeliver> receiveDeliverList = sendDao.selectReceiveDeliver();

				long time2 = System.currentTimeMillis();

				List<Long> receive_deliver_sn_list = new ArrayList<Long>();

				List<ReceiveDeliver> successList = new ArrayList<ReceiveDeliver>();

				if (receiveDeliverList.size() > 0) {
					for (ReceiveDeliver each : receiveDeliverList) {
						// Each row's sn is collected, matched or not, so unmatched rows are also
						// removed after going to history.
						receive_deliver_sn_list.add(each.getDeliver_sn());
						SignInfo signInfo = matchCustomerInfo(each);
						if (signInfo != null) {
							successList.add(each);
						}
						// Called even with no match; dealDeliverTD then takes no action.
						dealDeliverTD(each, signInfo);
					}

					long time3 = System.currentTimeMillis();

					if (successList.size() > 0) {
						sendDao.insertDeliverByBatch(successList,
								CacheCenter.gateConfig.get("user_table_name"));
					}
					long time4 = System.currentTimeMillis();

					sendDao.insertReceiveHistory(receiveDeliverList);
					long time5 = System.currentTimeMillis();

					// The delete runs last, so a failure in an earlier step leaves the rows to be
					// read again. The catch pauses 1 s before the retry.
					sendDao.execute("delete from receive_deliver  where deliver_sn in ("
							+ StringUtils.join(receive_deliver_sn_list.toArray(), ",") + ")");
					long time6 = System.currentTimeMillis();

					// Logs the whole batch list, not just its size.
					log.info("上行匹配处理时间  = " + (time6 - time0) + ", 本次记录：" + receiveDeliverList);
					log.info("上行匹配处理详细  ： reload = " + (time1 - time0) + ", queryRecv = " + (time2 - time1) + ", match&TD = " + (time3 - time2) + ", insertDeliverMsg = " + (time4 - time3) + ", insertRecvHistory = " + (time5 - time4)
							+ "deliverRecv = " + (time6 - time5));

					sleep(100);

				} else {
					sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					sleep(1000);
				} catch (InterruptedException e1) {
				}
			}
		}
	}

	private SignInfo matchCustomerInfo(ReceiveDeliver each) {
		String fullSpNum = each.getSp_number();
		String extCode = "";
		int user_sn = 0;
		
		TdSwitchInfo tmpSInfo = null;
		//长短代码转换
		for(TdSwitchInfo sInfo : CacheCenter.td_switch_info) {
			
			String shortSpNum = sInfo.getDest_sp_number();
			
			if (shortSpNum != null && !shortSpNum.equals("")) {
				if (fullSpNum.startsWith(shortSpNum)) {
					
					// Keeps the longest prefix, and on equal lengths the earlier entry. Example:
					// "1069001234" against "10690" and "1069001" selects "1069001".
					tmpSInfo = tmpSInfo == null ? sInfo :
							(shortSpNum.length() > tmpSInfo.getDest_sp_number().length() ? sInfo : tmpSInfo);
					log.info("目前匹配到 ----> [" + (tmpSInfo == null ? "xx--null--xx" : tmpSInfo.getDest_sp_number()) + "]");
				}
			}
		}
		
		if(tmpSInfo != null) {
			// The digits after the matched short code carry over. In the example, extCode "234"
			// gives fullSpNum = ori_sp_number + "234".
			extCode = fullSpNum.substring(tmpSInfo.getDest_sp_number().length());
			fullSpNum = tmpSInfo.getOri_sp_number() + extCode;
		}
		
		SignInfo tmpInfo = null;
		for (SignInfo obj : customerInfoList) {
			String shortSpNum = obj.getSp_number();

			if (shortSpNum != null && !shortSpNum.equals("")) {
				if (fullSpNum.startsWith(shortSpNum)) {
					
					tmpInfo = tmpInfo == null ? obj :
							(shortSpNum.length() > tmpInfo.getSp_number().length() ? obj : tmpInfo);
					log.info("目前匹配到 ----> [" + (tmpInfo == null ? "xx--null--xx" : tmpInfo.getSp_number()) + "]");
				}
			}
		}
		
		if (tmpInfo != null) {
			log.info("match spNumber = " + tmpInfo.getSp_number());
			user_sn = tmpInfo.getUser_sn();
		}

		else {
			log.error("上行匹配失败：sp_number = " + fullSpNum);
			// An unmatched row gets status 2 and user_sn 0.
			each.setStatus(2);
		}

		each.setUser_sn(user_sn);
		// The converted number replaces the row's own sp_number, and that same object is later
		// written to history.
		each.setSp_number(fullSpNum);
		
		return tmpInfo;
	}

	private void dealDeliverTD(ReceiveDeliver deliver, SignInfo signInfo) {
		try {
			if (deliver != null && deliver.getMsg_content() != null && deliver.getMsg_content().length() > 0) {

				// An is_add_msg of -1 turns off blacklisting for that customer.
				if (signInfo != null && signInfo.getIs_add_msg() != -1) {
					// Falls back to 回复TD退订 when add_msg is null or blank.
					String TDContent = signInfo.getAdd_msg() != null && !signInfo.getAdd_msg().trim().equals("") ? signInfo.getAdd_msg() : "回复TD退订";
					// True when the reply, uppercased, is the unsubscribe text or one of its runs of
					// A-Z/0-9 or of other characters, such as TD or 退订 in 回复TD退订; a single T is not.
					boolean isTDContent = TDContent.equals(deliver.getMsg_content().toUpperCase())
							|| Arrays.asList(TDContent.split("(?<=[A-Z0-9])(?=[^A-Z0-9])|(?<=[^A-Z0-9])(?=[A-Z0-9])")).contains(deliver.getMsg_content().toUpperCase());
					// Replies of 0000 or 00000 also count as unsubscribe.
					boolean isTDZeros = deliver.getMsg_content().equalsIgnoreCase("0000") || deliver.getMsg_content().equalsIgnoreCase("00000");

					if (isTDContent || isTDZeros) {
						// 添加黑名单
						sendDao.saveBlackMobile(deliver.getMobile(), "system");
					}
				}
			}
		} catch (Exception e) {
			// Errors are swallowed here so one row cannot stop the rest of the batch.
			e.printStackTrace();
		}
	}

	private void reloadCustomerInfo() {
		// 60 * 1000 ms is one minute.
		if (System.currentTimeMillis() - loadTime > 60 * 1000) {
			// If selectUserInfo then throws, the list stays empty and loadTime is unchanged, so
			// the next pass retries the load.
			customerInfoList.clear();
			customerInfoList = sendDao.selectUserInfo(CacheCenter.gateConfig.get("user_table_name"));
			loadTime = System.currentTimeMillis();
		}
	}

	/**
	 * An interrupt during a sleep lands in the catch, which sleeps 1 s before the loop sees
	 * running is false.
	 */
	public void doShutDown() {
		this.running = false;
		log.info("--------< 上行匹配线程关闭   >--------");
		interrupt();
	}

}
