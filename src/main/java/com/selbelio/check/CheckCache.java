/*
 * Holds check rules grouped by integer business code, and checks messages against them. loadData
 * fills a new map from serverDAO.fetchCacheData(5000) plus CacheUtil's second-level content. Only
 * after that does it swap the field, so validate sees either the old map or the complete new one.
 * Until the first successful loadData the map is null when passed to
 * MessageCheckUtil.checkFromMap. validate reports hits with the manualCacheReject code.
 */
package com.selbelio.check;

import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.selbelio.dao.ServerDAO;
import com.selbelio.form.CheckCacheForm;
import com.selbelio.utils.CacheUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Autowired;

public class CheckCache {
	private Log log = CommonLogFactory.getLog(this.getClass());
	@Autowired
	private ServerDAO serverDAO;
	private Map<Integer, Set<CheckCacheForm>> map;
	private CacheUtil cacheUtil = new CacheUtil();

	public int validate(SmsMessage message) {
		return MessageCheckUtil.checkFromMap(message, map, ErrCode.codeName.manualCacheReject);
	}

	public void loadData() {
		log.info("加载审核数据!");
		cacheUtil.setServerDAO(serverDAO);
		// Without an injected DAO the previous map is kept unchanged.
		if (serverDAO != null) {
			Map<Integer, Set<CheckCacheForm>> tmpMap = new HashMap<Integer, Set<CheckCacheForm>>();
			List<CheckCacheForm> messages = serverDAO.fetchCacheData(5000);
			List<CheckCacheForm> lastContents = cacheUtil.fetchSecondLevelCacheContentFromCheckGroup();

			updateMap(tmpMap, messages);
			// Both lists merge into the same sets, so one code can hold rules from both sources.
			updateMap(tmpMap, lastContents);

			map = tmpMap;
		}

	}

	private void updateMap(Map<Integer, Set<CheckCacheForm>> tmpMap, List<CheckCacheForm> messages) {
		if (messages != null) {
			for (CheckCacheForm message : messages) {
				String td_code = message.getTd_code();
				int yw_code = 0;
				try {
					// A non-numeric td_code is printed and the rule is filed under 0. For example,
					// "abc" goes into the set for key 0.
					yw_code = Integer.parseInt(td_code);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!tmpMap.containsKey(yw_code)) {
					Set<CheckCacheForm> caches = new HashSet<CheckCacheForm>();
					tmpMap.put(yw_code, caches);
				}
				// Duplicates collapse according to CheckCacheForm's equals and hashCode.
				tmpMap.get(yw_code).add(message);
			}
		}
	}

}
