/*
 * The contract a channel SDK offers the game. Every operation answers through a Callback that
 * carries a code, a message and a string map.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;

import java.util.Map;

/**
 * 渠道SDK对游戏提供的接口
 */
public interface IGHomeApi
{
	/**
	 * 结果回调
	 */
	public interface Callback
	{
		/**
		 * The tests expect 0 for success and codes from Constants otherwise, such as -10869607
		 * when no user is logged in.
		 */
		void callback(int code, String msg, Map<String, String> data);
	}
	
	String getChannelCode();
	
	void initialize(Activity activity, String gameId, Callback callback);
	
	void destroy(Activity activity);
	
	void login(Activity activity, Callback callback);
	
	void logout(Activity activity, Callback callback);
	
	void pay(Activity activity, String orderId, String areaId, String productId, String extend, Callback callback);
	
	void doExtend(Activity activity, int command, Map<String, String> params, Callback callback);
}
