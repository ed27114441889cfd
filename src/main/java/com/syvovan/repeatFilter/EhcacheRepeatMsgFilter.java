/*
 * Detects repeat messages by using an Ehcache cache as a set of keys already seen. doStart must
 * run before doFilter, because cache stays null until then.
 */
package com.syvovan.repeatFilter;

import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;

/**
 * 重复短信过滤: 同一用户、手机号、分包序号和内容 (md5_index) 在缓存存活时间内再次出现即为重复.
 * 缓存 repeatMsgCache 定义在 ehcache.xml 中.
 */
public class EhcacheRepeatMsgFilter {

	private static Log log = CommonLogFactory.getLog(EhcacheRepeatMsgFilter.class);

	private static Cache cache = null;

	public static void doStart() {
		cache = CacheManager.create(EhcacheRepeatMsgFilter.class.getClassLoader().getResourceAsStream("ehcache.xml"))
				.getCache("repeatMsgCache");
		log.info("repeat filter started, ttl = " + cache.getCacheConfiguration().getTimeToLiveSeconds() + " s");
	}

	public static void doStop() {
		// Shuts down the singleton CacheManager, which ends every cache it holds, not only
		// repeatMsgCache.
		CacheManager.getInstance().shutdown();
	}

	/**
	 * @return true 表示重复
	 */
	public static boolean doFilter(SmsMessage sms) {
		// Example: user_sn 1, mobile m, pknumber 0 and md5_index h give the key "1_m_0_h"; without
		// md5_index the key ends in "null".
		String key = new StringBuilder().append(sms.getUser_sn()).append("_").append(sms.getMobile()).append("_")
				.append(sms.getPknumber()).append("_").append(sms.getExtraField("md5_index")).toString();
		// putIfAbsent is atomic. It returns null only on the first sighting, which stores the key;
		// later sightings within the time to live return the stored element.
		return cache.putIfAbsent(new Element(key, Boolean.TRUE)) != null;
	}
}
