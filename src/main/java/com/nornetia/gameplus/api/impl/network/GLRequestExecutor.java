/*
 * Starts a new thread for each request, and callbacks run on that thread.
 */
package com.nornetia.gameplus.api.impl.network;

/**
 * 在后台线程执行网络请求
 */
public class GLRequestExecutor
{
	public static void doAsync(GLPostRequest request)
	{
		new Thread(request, "GLRequestExecutor").start();
	}
}
