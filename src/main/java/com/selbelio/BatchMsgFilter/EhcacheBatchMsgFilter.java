/*
 * Groups repeated messages by their "md5_index" extra field in cache "0". A form is released once
 * its count reaches batch_number from gateConfig.properties. doStart creates the cache manager and
 * reads that file, so it must run before doFilter. The first message stores a form with count 1,
 * and each repeat raises the count. On reaching the threshold the form is returned and removed, so
 * the next identical message starts a new count. With batch_number 10, calls 1 to 9 return null,
 * call 10 returns the form with count 10, and call 11 stores a fresh entry.
 */
package com.selbelio.BatchMsgFilter;

import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.selbelio.form.GroupCheckForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;

public class EhcacheBatchMsgFilter implements IFilter {
	private Log log = CommonLogFactory.getLog(this.getClass());
	private CacheManager manager = null;
	private int cacheCount = 1;
	/**
	 * A default only; doStart always replaces it with the configured value, or throws.
	 */
	private int BatchNumber = 10;

	@Override
	public void doStart() {
		log.info("-------------- cache starting ----------------");
		manager = CacheManager.create(getClass().getClassLoader().getResourceAsStream("ehcache.xml"));
		for (int index = 0; index < cacheCount; index++) {
			Cache cache = EhcacheFactory.newCache(index);
			manager.addCache(cache);
		}
		for (String cacheName : manager.getCacheNames()) {
			log.info("cache all right  ---- " + cacheName + " ----- size = " + manager.getCache(cacheName).getSize());
		}
		Properties prop = new Properties();
		// Reads gateConfig.properties from the working directory. A missing or unreadable file is
		// printed, and the properties stay empty.
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.dir") + "/gateConfig.properties"))) {
			prop.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If "batch_number" is absent or not numeric, parseInt throws here, after the cache
		// manager has already been created.
		BatchNumber = Integer.parseInt(prop.getProperty("batch_number"));
	}

	@Override
	public void doStop() {
		log.info("[ program shutdown ] Batch cache write back start ...");
		System.out.println("[ program shutdown ] Batch cache write back start ...");
		manager.shutdown();
	}

	@Override
	public GroupCheckForm doFilter(SmsMessage message) {
		GroupCheckForm groupForm = buildGroupForm(message);
		String cacheIndex = "0";
		return doFind(cacheIndex, groupForm);
	}

	private GroupCheckForm buildGroupForm(SmsMessage message) {
		GroupCheckForm form = new GroupCheckForm();
		// Unlike the block filter, this uses the complete content rather than msg_content.
		form.setContent(message.getComplete_content());
		form.setCount(1);
		form.setMd5_index((String) message.getExtraField("md5_index"));
		form.setStatus(10);
		form.setTd_code(message.getYw_code());
		form.setUser_sn(message.getUser_sn());
		return form;
	}

	public GroupCheckForm doFind(String cacheIndex, GroupCheckForm groupForm) {
		GroupCheckForm result = null;
		String key = groupForm.getMd5_index();
		Cache cache = manager.getCache(cacheIndex);
		try {
			Element e = cache.get(key);
			// Logs only hits; a first sighting is silent.
			if (e != null) {
				log.info("[BatchFilter] FIND = " + e);
			}
			GroupCheckForm ehcacheValue = null;
			if (null == e) {
				Element element = new Element(key, groupForm);
				cache.put(element);
			} else {
				ehcacheValue = (GroupCheckForm) e.getObjectValue();
				if (ehcacheValue != null) {
					int amount = ehcacheValue.getCount() + 1;
					ehcacheValue.setCount(amount);
					if (amount >= BatchNumber) {// 取到该条记录应该缓存释放
						// 移出
						result = ehcacheValue;
						// The returned form keeps its final count after removal, and the key's
						// counter starts again from 1.
						cache.remove(key);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, and null is returned.
			e.printStackTrace();
		}
		return result;
	}
}
