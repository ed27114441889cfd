/*
 * Builds an in-memory Ehcache, named by the index, of up to 100000 entries that expire 86400
 * seconds (24 * 60 * 60) after being stored.
 */
package com.selbelio.BatchMsgFilter;

import net.sf.ehcache.Cache;

/**
 * 批量计数用的缓存, 以序号为名, 计数保留一天
 */
public class EhcacheFactory {

	public static Cache newCache(int index) {
		return new Cache(String.valueOf(index), 100000, false, false, 24 * 60 * 60, 0);
	}
}
