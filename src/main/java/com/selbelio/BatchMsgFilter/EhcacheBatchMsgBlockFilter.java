/*
 * Counts repeated messages by the "md5_index" extra field in the Ehcache cache named "0". doStart
 * must run first, because it creates the manager that doFind reads. The first message with a key
 * stores a form with count 1. Each later message raises that stored form's count. Once the count
 * reaches a threshold, worked out again for each message from its packet total, the form is
 * returned. The entry is never removed, so every call after that keeps returning the same form
 * with a growing count.
 */
package com.selbelio.BatchMsgFilter;

import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.selbelio.form.GroupCheckForm;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;

/**
 * 固定批次数,计数达到批次数时返回缓存中的记录.
 */
public class EhcacheBatchMsgBlockFilter implements IFilter {
	private Log log = CommonLogFactory.getLog(this.getClass());
	/**
	 * Created in doStart and read by doFind; it stays null until doStart has run.
	 */
	private CacheManager manager = null;
	private int cacheCount = 1;
	/**
	 * Overwritten by doFilter before every lookup, so the start value of 2 is only a placeholder.
	 */
	private int fixedBatchNumber = 2;

	@Override
	public void doStart() {
		log.info("-------------- cache starting ----------------");
		// Loads the cache configuration from "ehcache.xml" on the classpath, then adds the caches
		// built by EhcacheFactory for indexes 0 up to cacheCount minus 1.
		manager = CacheManager.create(getClass().getClassLoader()
				.getResourceAsStream("ehcache.xml"));
		for (int index = 0; index < cacheCount; index++) {
			Cache cache = EhcacheFactory.newCache(index);
			manager.addCache(cache);
		}
		for (String cacheName : manager.getCacheNames()) {
			log.info("cache all right  ---- " + cacheName + " ----- size = "
					+ manager.getCache(cacheName).getSize());
		}
	}

	@Override
	public void doStop() {
		log.info("[ program shutdown ] Batch cache write back start ...");
		System.out
				.println("[ program shutdown ] Batch cache write back start ...");
		manager.shutdown();
	}

	@Override
	public GroupCheckForm doFilter(SmsMessage message) {
		GroupCheckForm groupForm = buildGroupForm(message);
		String cacheIndex = "0";
		int batchNumber = 1;
		// The threshold is the packet total plus one, with totals of 0 or 1 treated as 1. For
		// example, pktotal 3 gives 4, and pktotal 1 gives 2.
		fixedBatchNumber = batchNumber * (message.getPktotal() > 1 ? message.getPktotal() : 1) + 1;
		return doFind(cacheIndex, groupForm);
	}

	private GroupCheckForm buildGroupForm(SmsMessage message) {
		GroupCheckForm form = new GroupCheckForm();
		form.setContent(message.getMsg_content());
		form.setCount(1);
		// The cache key; messages with the same md5_index share one counter.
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
			GroupCheckForm ehcacheValue = null;
			// On a first sighting the new form is stored with count 1 and null is returned.
			if (null == e) {
				Element element = new Element(key, groupForm);
				cache.put(element);
			} else {
				ehcacheValue = (GroupCheckForm) e.getObjectValue();
				if (ehcacheValue != null) {
					// The count is raised on the object read back from the cache, and no put
					// follows. With threshold 2, the first call stores count 1, and the second
					// call makes it 2 and returns the form.
					int amount = ehcacheValue.getCount() + 1;
					ehcacheValue.setCount(amount);
					// Uses >= and keeps the entry, so each call after the threshold returns the
					// form again.
					if (amount >= fixedBatchNumber) {
						result = ehcacheValue;
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, and the method returns null as if the threshold were
			// not reached.
			e.printStackTrace();
		}
		return result;
	}
}
