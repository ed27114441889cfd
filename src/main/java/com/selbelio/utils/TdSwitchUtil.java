/*
 * Rewrites a message's yw_code and sp_number using the switch rules cached in
 * CacheCenter.td_switch_info, after saving the pre-switch values on the message. The list overload
 * applies this to each message in place.
 */
package com.selbelio.utils;

import com.syvovan.form.SmsMessage;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.form.TdSwitchInfo;

import java.util.List;

public class TdSwitchUtil {
	/**
	 * The message is changed in place and the same object is returned; with no cached rules, only
	 * the original values are recorded.
	 */
	public static SmsMessage dealTdSwitch(SmsMessage sm){
		recordOldTd(sm);
		if(CacheCenter.td_switch_info!=null){
			int yw_code = sm.getYw_code();
			int user_sn = sm.getUser_sn();
			String sp_number = sm.getSp_number();
			// the first active rule for this yw_code and user wins
			for(TdSwitchInfo each:CacheCenter.td_switch_info){
				if((each.getStatus()==0)&&(each.getOri_yw_code()==yw_code)&&(each.getUser_sn()==user_sn)){
					yw_code = each.getDest_yw_code();
					// String.replace swaps every occurrence of the rule's original number inside
					// sp_number, so "10655" with rule "106"→"107" becomes "10755".
					sp_number = sp_number.replace(each.getOri_sp_number(), each.getDest_sp_number());
					break;
				}
			}
			sm.setYw_code(yw_code);
			sm.setSp_number(sp_number);
			return sm;
		}
		return sm;
	}
	
	public static List<SmsMessage> dealTdSwitch(List<SmsMessage> sm) {
		// A null or empty list is returned as is.
		if(sm!=null&&sm.size()>0)
		{
			for (SmsMessage smsMessage : sm) {
				dealTdSwitch(smsMessage);
			}
			return sm;
		}
		return sm;
	}

	// keeps the original sp number and yw code before any switch is applied
	private static void recordOldTd(SmsMessage sm){
		sm.setSrc_number(sm.getSp_number());
		sm.addExtraField("src_yw_code", sm.getYw_code());
	}
}
