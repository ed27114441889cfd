/*
 * Wraps an object with the millisecond time at which it was wrapped, and prints as "[time]
 * object".
 */
package com.syvovan.tool.monitor;

import com.syvovan.utils.DateUtil;

/**
 * 被监控的对象和看到它的时间
 */
public class OuterObject {
	private Object object;
	private String time;

	public OuterObject(Object object) {
		this.object = object;
		this.time = DateUtil.currentTimeToMs();
	}

	@Override
	public String toString() {
		return "[" + time + "] " + object;
	}
}
