/*
 * Reassembles split SMS parts into whole messages. spliceLongMessage fills the shared static map
 * with parts grouped by a composite key, turns each complete group into output messages, and then
 * clears the map. A background timer keeps the set of codes that choose between the two output
 * shapes up to date. Groups with a missing part produce nothing and are discarded when the map is
 * cleared.
 */
package com.selbelio.utils;

import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.selbelio.dataCenter.CacheCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;

public class LongMessageHandler {

	private static Log log = CommonLogFactory.getLog(LongMessageHandler.class);

	/**
	 * Static scratch map from group key to a part array indexed by pknumber minus one; it is
	 * shared by every caller and holds data only during one spliceLongMessage call.
	 */
	private static Map<String, SmsMessage[]> longMap = new HashMap<String, SmsMessage[]>();

	/**
	 * The timer replaces this reference with a new set and never mutates the old one, so a reader
	 * sees either the old set or the new one.
	 */
	public static Set<String> ex_yw_code_set = new HashSet<String>();

	static {// 定时刷新ex_yw_code配置
		Timer timer = new Timer();
		// First run is immediate, then every 10000 ms. If the key is missing, the previous set
		// stays in place and an error is logged.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				String ex_yw_codes = CacheCenter.gateConfig.get("ex_yw_code");
				if (ex_yw_codes != null) {
					Set<String> set = new HashSet<String>();
					// Entries are not trimmed, so "1, 2" yields " 2", which will not match code 2.
					for (String each : ex_yw_codes.split(",")) {
						set.add(each);
					}
					LongMessageHandler.ex_yw_code_set = set;
				} else {
					log.error("！！！gate_config缺少配置ex_yw_code");
				}
			}
		}, 0, 10000);
	}

	private static boolean isExTdCode(int yw_code) {
		// Matches on the decimal text of the code, so 106 matches the entry "106".
		return ex_yw_code_set.contains(String.valueOf(yw_code));
	}

	/**
	 * Returns null for a null input; otherwise returns a new list holding only completed groups.
	 */
	public static List<SmsMessage> spliceLongMessage(List<SmsMessage> list) {
		List<SmsMessage> resultList = null;
		if (null != list) {
			initLongMap(list);
			resultList = spliceLongMsgInMap();
			// Clearing here means incomplete parts are dropped and do not wait for the next call.
			longMap.clear();
		}
		return resultList;
	}

	private static List<SmsMessage> spliceLongMsgInMap() {
		List<SmsMessage> resultList = new ArrayList<SmsMessage>();
		if (longMap.size() > 0) {
			// HashMap iteration order, so groups appear in the output in no particular order
			// relative to the input.
			for (String each : longMap.keySet()) {
				SmsMessage[] tmpArr = longMap.get(each);
				StringBuilder sb_content = new StringBuilder();
				StringBuilder sb_msg_id = new StringBuilder();
				StringBuilder sb_sn = new StringBuilder();
				int charge_count = 0;
				boolean hasNull = false;
				// A slot stays null when its part never arrived, so one gap excludes the whole
				// group.
				for (SmsMessage message : tmpArr) {
					if (message == null) {
						// 没有拼完的标记为null
						hasNull = true;
						break;
					}
				}
				for (SmsMessage message : tmpArr) {
					if (!hasNull) {
						String msg_content = message.getMsg_content();
						String msg_id = message.getMsg_id();
						int each_charge_count = message.getCharge_count();
						sb_content.append(msg_content);
						// Every id is followed by a comma, so ids a and b give "a,b," with the
						// trailing comma kept.
						sb_msg_id.append(msg_id).append(",");
						charge_count += each_charge_count;
					}
				}
				if (!hasNull) {// 如果长短信没拼完,不做任何处理,不加入list中
					for (SmsMessage message : tmpArr) {
						sb_sn.append(message.getSubmit_sn()).append(",");
					}
					// Drops the trailing comma, so submit_sns 11 and 12 give "11,12".
					sb_sn.deleteCharAt(sb_sn.length() - 1);
				}
				if (!hasNull) {// 如果长短信没拼完,不做任何处理,不加入list中
					// 配置中的通道合并为一条
					if (!isExTdCode(tmpArr[0].getYw_code())) {
						for (SmsMessage message : tmpArr) {
							message.setComplete_content(sb_content.toString());
							message.addExtraField("pKeyStr", String.valueOf(message.getSubmit_sn()));
							resultList.add(message);
						}
					} else {
						// Codes in the set collapse into one clone of the first part. The clone
						// carries the joined text, the joined ids, the summed charge count, zeroed
						// part fields and all the submit_sns as pKeyStr.
						SmsMessage singleLongMessage = (SmsMessage) tmpArr[0].clone();
						singleLongMessage.setMsg_content(sb_content.toString());
						singleLongMessage.setComplete_content(sb_content.toString());
						singleLongMessage.setMsg_id(sb_msg_id.toString());
						singleLongMessage.setCharge_count(charge_count);
						singleLongMessage.setPktotal(0);
						singleLongMessage.setPknumber(0);
						singleLongMessage.setSub_msg_id(0);
						singleLongMessage.addExtraField("pKeyStr", sb_sn.toString());// submit_sn
						resultList.add(singleLongMessage);
					}

				}
			}
		}
		return resultList;
	}

	private static void initLongMap(List<SmsMessage> list) {
		for (SmsMessage each : list) {
			int sub_msg_id = each.getSub_msg_id();
			String mobile = each.getMobile();
			String sp_number = each.getSp_number();
			int pktotal = each.getPktotal();
			// Cuts at the first NUL character, so "123\0\0" becomes "123" and padded numbers group
			// with unpadded ones.
			int index = sp_number.indexOf('\0');
			if (index != -1) {
				sp_number = sp_number.substring(0, index);
			}
			// 根据下面的方式来识别长短信是否是同一条
			String key = sub_msg_id + "_" + pktotal + "_" + mobile + "_" + sp_number;
			// A pknumber outside 1..pktotal, or a pktotal of 0 or below, throws inside this block;
			// the error is logged and that part is skipped. A repeated pknumber overwrites the
			// earlier part, and a null sp_number throws above, outside this block.
			try {
				if (longMap.containsKey(key)) {
					SmsMessage[] tmpArr = longMap.get(key);
					tmpArr[each.getPknumber() - 1] = each;
				} else {
					SmsMessage[] tmpArr = new SmsMessage[each.getPktotal()];
					tmpArr[each.getPknumber() - 1] = each;
					longMap.put(key, tmpArr);
				}
			} catch (Exception e) {
				log.error(new StringBuilder(key).append(" ").append(e.getMessage()).toString());
				e.printStackTrace();
			}
		}
	}
}
