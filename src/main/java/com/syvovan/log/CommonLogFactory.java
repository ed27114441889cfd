/*
 * Hands out commons-logging loggers by class or by name.
 */
package com.syvovan.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 统一的日志获取入口, 交给 commons-logging
 */
public class CommonLogFactory {

	public static Log getLog(Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}

	public static Log getLog(String name) {
		return LogFactory.getLog(name);
	}
}
