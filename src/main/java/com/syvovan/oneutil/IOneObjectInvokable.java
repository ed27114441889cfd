/*
 * Something OneObjectUtil.listen can start and stop from typed commands.
 */
package com.syvovan.oneutil;

/**
 * 可由命令行启动、停止的对象
 */
public interface IOneObjectInvokable {

	void start();

	void stop();
}
