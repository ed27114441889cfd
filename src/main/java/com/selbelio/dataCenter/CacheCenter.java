/*
 * Holds process-wide caches of lists, configuration and lookup maps. Each one is filled by a
 * static load_<name> method that replaces its field with fresh data from CacheDAO. doStart reads
 * cacheFresh.property from the working directory; its keys choose which loaders run and how often.
 * It then starts DataReloadThread and blocks until one full pass succeeds. The thread keeps
 * reloading while isRunable is true and records each successful load time in reloadMap.
 * setCacheDAO must be called before doStart, since every loader uses it.
 */
package com.selbelio.dataCenter;

import com.syvovan.form.ErrCode;
import com.syvovan.form.TdInfo;
import com.syvovan.form.UserInfo;
import com.selbelio.check.KeywordService;
import com.selbelio.dao.CacheDAO;
import com.selbelio.form.KeywordForm;
import com.selbelio.form.TdSwitchInfo;
import com.selbelio.form.UserCheckType;
import com.selbelio.utils.PatternTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class CacheCenter {

	private static CacheDAO cacheDAO;
	/**
	 * Set by the reload thread after each pass; it is true only when every loader run in that pass
	 * returned true.
	 */
	public static volatile boolean isReady = false;
	/**
	 * Keeps the reload loop going; doStart sets it to true before the thread starts.
	 */
	public static volatile boolean isRunable = false;
	private static Properties prop = new Properties();

	public static boolean load_user_white_list() {
		Map<String, Set<String>> tmpMap = cacheDAO
				.loadWhiteList(0);
		user_white_list = PatternTool.complieMap(tmpMap);
		return true;
	}

	public static boolean load_td_white_list() {
		Map<String, Set<String>> tmpMap = cacheDAO
				.loadWhiteList(1);
		td_white_list = PatternTool.complieMap(tmpMap);
		return true;
	}

	public static boolean load_account_keyword_list() {
		List<KeywordForm> tmpList = cacheDAO
				.loadAccountKeyWord(KeywordService.ACCOUNT_KEYWORD);
		account_keyword_list = PatternTool.groupList(tmpList);
		return true;
	}

	// td_code
	public static Map<String, TdInfo> td_info;

	public static boolean load_td_info() {
		td_info = cacheDAO.load_td_info();
		return true;
	}

	// 用户校验方式
	public static Map<Integer, List<UserCheckType>> user_check_mode;

	public static boolean load_user_check_mode() {
		user_check_mode = cacheDAO.load_user_check_mode();
		return true;
	}

	private static Map<String, ErrCode> err_code = null;

	public static boolean load_err_code() {

		err_code = cacheDAO.load_err_code();
		return true;
	}

	/**
	 * Looks up by the enum constant's name, so the cache key must match the constant exactly.
	 * load_err_code must have run first, because err_code stays null until then.
	 */
	public static ErrCode getErrCode(ErrCode.codeName codeName) {
		return getErrCode(codeName.name());
	}

	public static ErrCode getErrCode(String codeName) {
		return err_code.get(codeName);
	}

	// 系统黑名单
	public static Map<String, Set<String>> globle_black_scope = null;

	/**
	 * The six black-list loaders each pair a column or literal with a code: 'globle' with 3,
	 * user_id with 1, and td_code with 2. The single quotes are part of the string passed to
	 * CacheDAO.
	 */
	public static boolean load_globle_black_scope() {
		globle_black_scope = cacheDAO.loadBlackScopeByCondition("'globle'",
				3);
		return true;
	}

	public static Map<String, Set<String>> globle_black_mobile = null;

	public static boolean load_globle_black_mobile() {
		globle_black_mobile = cacheDAO.loadBlackMobileByCondition("'globle'",
				3);
		return true;
	}

	// user_id黑名单

	public static Map<String, Set<String>> user_black_scope = null;

	public static boolean load_user_black_scope() {
		user_black_scope = cacheDAO.loadBlackScopeByCondition("user_id",
				1);
		return true;
	}

	public static Map<String, Set<String>> user_black_mobile = null;

	public static boolean load_user_black_mobile() {
		user_black_mobile = cacheDAO.loadBlackMobileByCondition("user_id",
				1);
		return true;
	}

	// td_code黑名单

	public static Map<String, Set<String>> td_black_scope = null;

	public static boolean load_td_black_scope() {
		td_black_scope = cacheDAO.loadBlackScopeByCondition("td_code",
				2);
		return true;
	}

	public static Map<String, Set<String>> td_black_mobile = null;

	public static boolean load_td_black_mobile() {
		td_black_mobile = cacheDAO.loadBlackMobileByCondition("td_code",
				2);
		return true;
	}

	// td_switch开关相关信息
	public static List<TdSwitchInfo> td_switch_info;

	public static boolean load_td_switch_info() {
		td_switch_info = cacheDAO.loadTdSwitchInfo();
		return true;
	}

	// 网关相关配置信息 gateConfig
	public static Map<String, String> gateConfig;

	public static boolean load_gateConfig() {
		gateConfig = cacheDAO.loadGateConfig();
		return true;
	}

	// HQ_user_sn
	public static Set<Integer> HQ_user_sn;

	/**
	 * Reads the table name from gateConfig, so it returns false until load_gateConfig has run. The
	 * pass is then marked not ready, and this loader is retried on the next pass.
	 */
	public static boolean load_HQ_user_sn() {
		if (gateConfig != null) {
			HQ_user_sn = cacheDAO.loadHqUserSn(gateConfig
					.get("user_table_name"));
			return true;
		} else {
			return false;
		}

	}

	// 手机号白名单
	public static Map<String, Set<String>> white_mobiles = null;

	public static boolean load_white_mobiles() {
		white_mobiles = cacheDAO.loadWhiteMobile();
		return true;
	}

	// user_info 缓存
	public static Map<Integer, UserInfo> user_info;

	/**
	 * Has the same gateConfig dependency and retry behaviour as load_HQ_user_sn.
	 */
	public static boolean load_user_info() {
		if (gateConfig != null) {
			user_info = cacheDAO.loadUserInfo(gateConfig.get("user_table_name"));
			return true;
		} else {
			return false;
		}

	}

	public static void doStart() {
		try {
			String filePath = System.getProperty("user.dir")
					+ "/cacheFresh.property";
			// A missing file raises IOException, which is only printed; no thread starts and
			// doStart returns without waiting.
			InputStream inStream = new FileInputStream(new File(filePath));
			try {
				prop.load(inStream);// 导入属性文件
			} finally {
				inStream.close();
			}
			isRunable = true;
			reloadData();
			// Polls every 500 ms until a pass in which all loaders succeed sets isReady.
			while (!isReady) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void doStop() {

	}

	public static void reloadData() {
		(new DataReloadThread()).start();
	}

	/**
	 * Maps each property key to the time, in ms, of its last successful load; a key absent from
	 * this map is loaded on the next pass.
	 */
	public static Map<String, Long> reloadMap = new TreeMap<String, Long>();

	/**
	 * Compares the elapsed ms with the property value in seconds times 1000. For example, a value
	 * of 60 gives 60000 ms: a key last loaded 59000 ms ago is not due, while one loaded 60000 ms
	 * ago is. It is called only for keys already in reloadMap.
	 */
	private static boolean isNeedReload(String keyStr) {
		long timeInterval = System.currentTimeMillis()
				- reloadMap.get(keyStr);
		int reloadInterval = Integer.parseInt((String) prop.get(keyStr))
				* 1000;
		return timeInterval >= reloadInterval;
	}

	static class DataReloadThread extends Thread {
		public void run() {
			try {
				while (CacheCenter.isRunable) {
					boolean isAllReady = true;

					// each property key names a load_<key> method, its value is the reload interval in seconds
					for (Object key : CacheCenter.prop.keySet()) {
						String keyStr = (String) key;

						if ((!reloadMap.containsKey(keyStr))
								|| (isNeedReload(keyStr))) {

							// getMethod throws NoSuchMethodException for a key with no matching
							// public loader. That exception reaches the outer catch, which ends
							// the loop and clears isReady.
							Method m = CacheCenter.class.getMethod("load_"
									+ keyStr);
							boolean eachReady = false;
							try {
								// The loaders are static, so the invoke target is null. An
								// exception thrown inside a loader arrives as
								// InvocationTargetException and leaves eachReady false.
								eachReady = (Boolean) m.invoke(null);
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
							// A single failed or throwing loader marks the whole pass not ready. Its
							// time is not recorded, so it is retried about a second later.
							isAllReady = (eachReady) && (isAllReady);
							if (eachReady) {
								reloadMap.put(keyStr,
										System.currentTimeMillis());
							}
						}
					}
					CacheCenter.isReady = isAllReady;
					// The one-second pause between passes sets how soon a failed loader is
					// retried.
					Thread.sleep(1000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CacheCenter.isReady = false;
			}
		}
	}

	public static CacheDAO getCacheDAO() {
		return cacheDAO;
	}

	public static void setCacheDAO(CacheDAO cacheDAO) {
		CacheCenter.cacheDAO = cacheDAO;
	}

	// 白名单
	public static Map<String, Set<Pattern[]>> user_white_list = null;
	public static Map<String, Set<Pattern[]>> td_white_list = null;

	public static Map<String, Set<Pattern[]>> account_keyword_list = null;

}
