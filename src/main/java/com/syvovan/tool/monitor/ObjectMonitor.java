/*
 * Forwards monitored objects to one pluggable output, whose class is named in a properties file.
 */
package com.syvovan.tool.monitor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 对象监控: 初始化后把每个对象交给配置的 IMonitorOuter; 初始化之前或销毁之后什么都不做.
 */
public class ObjectMonitor {

	private static volatile IMonitorOuter outer = null;

	/**
	 * 配置文件的 outer 项为 IMonitorOuter 实现类的全名
	 */
	public static void initObjectMonitor(String configPath) throws Exception {
		Properties prop = new Properties();
		InputStream in = new FileInputStream(configPath);
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		// The class needs an accessible no-argument constructor. If anything fails, outer keeps
		// its previous value, and a missing outer key fails at trim.
		outer = (IMonitorOuter) Class.forName(prop.getProperty("outer").trim()).getDeclaredConstructor().newInstance();
	}

	public static void destoryObjectMonitor() {
		outer = null;
	}

	public static void doMonitor(Object object) {
		// Read once into a local, so a concurrent destroy cannot null it between the check and the
		// call.
		IMonitorOuter current = outer;
		if (current != null) {
			current.outpush(new OuterObject(object));
		}
	}
}
