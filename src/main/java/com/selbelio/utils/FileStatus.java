/*
 * Integer codes for file transfer states and for file kinds.
 */
package com.selbelio.utils;

public class FileStatus {
	// 初始状态
	public static final int FileInit = 0;
	// 正在传输
	public static final int FileBeingTransing = 100;
	// 传输完成
	public static final int FileTransFinished = 1;
	// 传输出错
	public static final int FileTransErr = 500;
	// 超时
	public static final int FileTimeOut = 1000;
	// 原始文件没有找到
	public static final int FileNotExit = 404;
	// Tar文件
	public static final int TAR_FILE = 1;
	// 短信文件
	public static final int SMS_FILE = 0;
}
