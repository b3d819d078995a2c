/*
 * Lets channel implementations answer the game on the activity's UI thread, optionally showing the
 * message as a toast first. The overloads with type, info and extra only log those three values
 * through LogDebugger and then delegate, so the game never receives them.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.widget.Toast;

import com.nornetia.gameplus.log.LogDebugger;

import java.util.Map;

/**
 * 渠道SDK的基类：在UI线程上回调游戏
 */
public abstract class GHomeApiBase implements IGHomeApi
{
	protected void doCallback(Activity activity,
	                          final IGHomeApi.Callback callback,
	                          final int code,
	                          final String msg,
	                          final Map<String, String> data)
	{
		// Results often come from request threads. runOnUiThread posts the callback to the UI
		// thread, or runs it at once when already there, so the callback may finish before this
		// method returns.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				callback.callback(code, msg, data);
			}
		});
	}
	
	protected void doCallback(Activity activity,
	                          IGHomeApi.Callback callback,
	                          int type,
	                          String info,
	                          String extra,
	                          int code,
	                          String msg,
	                          Map<String, String> data)
	{
		LogDebugger.println("GHome.doCallback() -> type=" + type + " info=" + info + " extra=" + extra);
		doCallback(activity, callback, code, msg, data);
	}
	
	protected void doToastAndCallback(final Activity activity,
	                                  final IGHomeApi.Callback callback,
	                                  final int code,
	                                  final String msg,
	                                  final Map<String, String> data)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The toast and the callback run in one UI task, with the toast first.
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				callback.callback(code, msg, data);
			}
		});
	}
	
	protected void doToastAndCallback(Activity activity,
	                                  IGHomeApi.Callback callback,
	                                  int type,
	                                  String info,
	                                  String extra,
	                                  int code,
	                                  String msg,
	                                  Map<String, String> data)
	{
		LogDebugger.println("GHome.doToastAndCallback() -> type=" + type + " info=" + info + " extra=" + extra);
		doToastAndCallback(activity, callback, code, msg, data);
	}
}
