/*
 * Thin wrapper that asks ServerDAO for check-group cache entries with a fixed argument of 1000.
 */
package com.selbelio.utils;

import com.selbelio.dao.ServerDAO;
import com.selbelio.form.CheckCacheForm;

import java.util.List;

public class CacheUtil {

	private ServerDAO serverDAO;

	public List<CheckCacheForm> fetchSecondLevelCacheContentFromCheckGroup() {
		// setServerDAO must be called first; otherwise serverDAO is null and this call throws a
		// NullPointerException.
		return this.serverDAO.fetchSecondLevelCacheContentFromCheckGroup(1000);
	}

	public void setServerDAO(ServerDAO serverDAO) {
		this.serverDAO = serverDAO;
	}

}
