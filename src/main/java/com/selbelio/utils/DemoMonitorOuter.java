/*
 * Monitor output hook that writes each pushed object's toString to the "monitor" log at info
 * level.
 */
package com.selbelio.utils;

import com.syvovan.log.CommonLogFactory;
import com.syvovan.tool.monitor.IMonitorOuter;
import com.syvovan.tool.monitor.OuterObject;

import org.apache.commons.logging.Log;

public class DemoMonitorOuter implements IMonitorOuter {
	private Log log = CommonLogFactory.getLog("monitor");

	@Override
	public void outpush(OuterObject o) {
		// A null object throws a NullPointerException here.
		log.info(o.toString());
	}
}
