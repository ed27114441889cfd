package com.syvovan.threads;

/**
 * 约束有终止功能的线程
 */
public interface Stoppable {
	
	/**
	 * 终止线程
	 */
	boolean doStop();

}
