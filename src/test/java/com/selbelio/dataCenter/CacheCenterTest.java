package com.selbelio.dataCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvovan.TestBase;
import com.syvovan.form.ErrCode;
import com.selbelio.dao.CacheDAO;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

/** Every cache of cacheFresh.property is loaded from the database and reloaded. */
public class CacheCenterTest extends TestBase {

	@Test
	public void loadsEveryCacheAndAnswersEveryErrCode() throws Exception {
		assertTrue(CacheCenter.isReady);
		Properties prop = new Properties();
		prop.load(new FileInputStream("cacheFresh.property"));
		for (Object key : prop.keySet()) {
			assertTrue("loaded: " + key, CacheCenter.reloadMap.containsKey(key));
		}
		for (ErrCode.codeName name : ErrCode.codeName.values()) {
			assertNotNull(name.name(), CacheCenter.getErrCode(name).getFail_desc());
		}
		assertEquals("user_info", CacheCenter.gateConfig.get("user_table_name"));
	}

	@Test
	public void reloadsAfterItsInterval() throws Exception {
		// a loader that throws leaves the reload thread running: it is tried again
		CacheDAO dao = CacheCenter.getCacheDAO();
		CacheCenter.setCacheDAO(null);
		CacheCenter.reloadMap.put("globle_black_mobile", 0L);
		waitFor("failed pass", () -> !CacheCenter.isReady);
		CacheCenter.setCacheDAO(dao);
		// a mobile that no earlier run left in the table
		String mobile = String.valueOf(13900000000L + System.currentTimeMillis() % 100000000L);
		update("delete from black_mobile");
		update("insert into black_mobile (type, mobile) values (3, ?)", mobile);
		waitFor("reload", () -> CacheCenter.globle_black_mobile.get("globle") != null
				&& CacheCenter.globle_black_mobile.get("globle").contains(mobile));
	}
}
