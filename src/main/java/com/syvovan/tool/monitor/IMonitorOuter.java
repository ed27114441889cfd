package com.syvovan.tool.monitor;

/**
 * 监控对象的输出方式, 由 config/monitor.properties 指定实现类
 */
public interface IMonitorOuter {

	void outpush(OuterObject o);
}
