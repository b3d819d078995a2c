/*
 * Supplies device identifiers for request parameters and never returns null. The device id is the
 * IMEI when readable, otherwise ANDROID_ID, otherwise an empty string. getSimId likewise falls
 * back to an empty string on any failure.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class IMEIUtil
{
	/**
	 * 设备号：取不到IMEI时用ANDROID_ID，都没有时为空串
	 */
	public static String getDeviceIdAndroidId(Context context)
	{
		String deviceId = null;
		try
		{
			deviceId = telephony(context).getDeviceId();
		}
		catch (Exception e)
		{
			// 无权限或无电话模块
		}
		if (deviceId == null || deviceId.length() == 0)
		{
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId == null ? "" : deviceId;
	}
	
	/**
	 * SIM卡序列号，没有时为空串
	 */
	public static String getSimId(Context context)
	{
		try
		{
			String simId = telephony(context).getSimSerialNumber();
			return simId == null ? "" : simId;
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	/**
	 * Returns null on devices without a phone service; the callers' catch blocks then absorb the
	 * resulting exception.
	 */
	private static TelephonyManager telephony(Context context)
	{
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
