/*
 * Decides whether a message belongs to a mass send. When the batch filter returns a count for its
 * content, the code scales that count for multi-part messages and compares it with the sender's
 * limit. Over the limit, channels listed in strict_yw are rejected outright, and other channels
 * are checked against a per-channel map of cached contents. A timer rebuilds that map from the DAO
 * every 30 seconds and swaps it in whole through a volatile field, so doCheck never reads a
 * half-built map.
 */
package com.selbelio.check;

import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.syvovan.form.UserInfo;
import com.syvovan.log.CommonLogFactory;
import com.selbelio.BatchMsgFilter.EhcacheBatchMsgBlockFilter;
import com.selbelio.BatchMsgFilter.IFilter;
import com.selbelio.dao.ServerDAO;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.form.CheckCacheForm;
import com.selbelio.form.GroupCheckForm;
import com.selbelio.utils.ConcatUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImpDoCheck_mass implements IDoCheck, DisposableBean {
	private Log log = CommonLogFactory.getLog(getClass());
	private IFilter filter = null;
	@Autowired
	private ServerDAO serverDAO;
	/**
	 * Null until the first load completes; each reload replaces it with a new map keyed by channel
	 * code.
	 */
	private volatile Map<Integer, Set<CheckCacheForm>> lastMap;
	private Timer timer = new Timer();

	public ImpDoCheck_mass() {
		// First run after one second, then every 30 seconds; serverDAO is field-injected after
		// this constructor, so an early run can find it null and skip.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				loadData();
			}
		}, 1000, 30000);
		filter = new EhcacheBatchMsgBlockFilter();
		filter.doStart();
	}

	@Override
	public int doCheck(SmsMessage sms) {
		int result = 1;
		// A null record means the filter found no match, so the message passes with 1.
		Object massRecord = filter.doFilter(sms);
		if (massRecord != null) {
			result = 0;
			int mass_id = ((GroupCheckForm) massRecord).getCount();// 本渠道的该内容的总计数
			// Long messages count once per part, so the total is divided by pktotal and rounded
			// up: a count of 7 with pktotal 3 gives 3, while a pktotal of 0 or 1 divides by 1.
			int fixMassID = (int) Math.ceil((double) mass_id / (sms.getPktotal() > 1 ? sms.getPktotal() : 1));// 超长短信校准
			sms.addExtraField("mass_id", fixMassID);
			/* 判断是否超过本账号定义 */
			int maxMassNum = AccountCustomizedMassNumber(sms.getUser_sn());
			// An unknown user yields -1, so any non-negative fixMassID reaches it.
			if (fixMassID >= maxMassNum) {
				// 判断其是否是指定的类型
				if (isStrictTd(sms.getYw_code())) {
					sms.setStatus(2);// 直接打死
					sms.setResponse(CacheCenter.getErrCode(ErrCode.codeName.massReject).getResponse());
					sms.setFail_desc(CacheCenter.getErrCode(ErrCode.codeName.massReject).getFail_desc());
				} else {
					int cacheResult = MessageCheckUtil.checkFromMap(sms, lastMap, ErrCode.codeName.massCacheReject);// 过map
					// On 1, the limit text is appended with each $ replaced by the scaled count,
					// and status becomes 0.
					if (cacheResult == 1) {
						String fail_desc = ConcatUtil.concat(sms.getFail_desc(),
								CacheCenter.getErrCode(ErrCode.codeName.massManualReject).getFail_desc());
						fail_desc = fail_desc.replace("$", Integer.toString(fixMassID));
						sms.setFail_desc(fail_desc);
						sms.setStatus(0); // 提交下级
					}
				}

			} else {
				result = 1;
			}
		}

		return result;
	}

	/**
	 * 账户预设的群发条数
	 * 
	 * @param user_sn 用户编号
	 * @return 若无此用户则为-1
	 */
	private int AccountCustomizedMassNumber(int user_sn) {
		int result = -1;
		UserInfo user = CacheCenter.user_info.get(user_sn);
		if (user != null) {
			result = user.getMax_mass_num();
		}
		return result;
	}

	private boolean isStrictTd(int yw_code) {
		boolean result = false;
		String striceTds = CacheCenter.gateConfig.get("strict_yw");
		String tdCode = String.valueOf(yw_code);
		// strict_yw is a comma-separated list of channel codes, matched whole
		if (striceTds != null && tdCode != null && Arrays.asList(striceTds.split(",")).contains(tdCode)) {
			result = true;
		}
		return result;
	}

	/** The context's shutdown ends the reload timer. */
	@Override
	public void destroy() {
		timer.cancel();
	}

	public void loadData() {
		log.info("加载群发缓存数据! at " + Calendar.getInstance().getTime());
		if (serverDAO != null) {
			Map<Integer, Set<CheckCacheForm>> tmpMap = new HashMap<Integer, Set<CheckCacheForm>>();
			List<CheckCacheForm> lastContents = serverDAO.fetchSecondLevelCacheContentFromCheckGroup(5000);
			updateMap(tmpMap, lastContents);
			lastMap = tmpMap;
		} else {
			System.err.println("!!! SERVER_DAO NULL POINT Exception[ in mass filter]");
		}

	}

	private void updateMap(Map<Integer, Set<CheckCacheForm>> tmpMap, List<CheckCacheForm> messages) {
		if (messages != null) {
			for (CheckCacheForm message : messages) {
				String td_code = message.getTd_code();
				int yw_code = 0;
				// An unparsable td_code prints its stack trace and is filed under key 0.
				try {
					yw_code = Integer.parseInt(td_code);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!tmpMap.containsKey(yw_code)) {
					Set<CheckCacheForm> caches = new HashSet<CheckCacheForm>();
					tmpMap.put(yw_code, caches);
				}
				tmpMap.get(yw_code).add(message);
			}

		}
	}

}
