/*
 * Writes debug lines to the Android log under the tag GamePlus, but only while
 * Assembly.showDebugLog is true.
 */
package com.nornetia.gameplus.log;

import android.util.Log;

import com.nornetia.gameplus.config.Assembly;

public class LogDebugger
{
	private static final String TAG = "GamePlus";
	
	public static void println(String msg)
	{
		if (Assembly.showDebugLog)
		{
			Log.d(TAG, msg);
		}
	}
}
