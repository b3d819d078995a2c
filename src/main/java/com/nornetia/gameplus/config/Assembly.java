/*
 * Global flag that LogDebugger reads before each line; setLogEnabled writes it.
 */
package com.nornetia.gameplus.config;

public class Assembly
{
	/**
	 * 是否输出调试日志
	 */
	public static boolean showDebugLog = false;
}
