/*
 * Drives an IOneObjectInvokable from console input, one command per line.
 */
package com.syvovan.oneutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 监听标准输入的命令: start 启动, stop 停止, 其他输入打印可用命令. 输入结束只结束监听.
 */
public class OneObjectUtil {

	public static final String COMMANDS = "可用命令: start | stop";

	public static void listen(IOneObjectInvokable invokable) {
		System.out.println(COMMANDS);
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			// Runs on the calling thread and blocks on each line. start and stop run inline, so a
			// slow start delays the next command. Commands are trimmed but case-sensitive.
			while ((line = reader.readLine()) != null) {
				String command = line.trim();
				if ("start".equals(command)) {
					invokable.start();
				} else if ("stop".equals(command)) {
					invokable.stop();
				} else {
					System.out.println(COMMANDS);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
