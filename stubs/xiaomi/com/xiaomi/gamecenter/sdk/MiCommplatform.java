// Stand-in for Xiaomi's game-center SDK (sign-in and billing service), not Xiaomi's code:
// miLogin answers nextLoginCode with a new session, miUniPay answers nextPayCode (default -18004, not paid).
// Only a test's own call changes the next answers.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform
{
	public static int nextLoginCode = 0;
	public static long nextUid = 20161001L;
	public static int nextPayCode = -18004;
	
	private static MiCommplatform instance;
	private final MiAppInfo appInfo;
	
	private MiCommplatform(MiAppInfo appInfo)
	{
		this.appInfo = appInfo;
	}
	
	public static void Init(Context context, MiAppInfo appInfo)
	{
		instance = new MiCommplatform(appInfo);
	}
	
	public static MiCommplatform getInstance()
	{
		return instance;
	}
	
	public void miLogin(Activity activity, OnLoginProcessListener listener)
	{
		MiAccountInfo account = null;
		if (nextLoginCode == 0)
		{
			account = new MiAccountInfo(nextUid, UUID.randomUUID().toString());
		}
		listener.finishLoginProcess(nextLoginCode, account);
	}
	
	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener)
	{
		listener.finishPayProcess(nextPayCode);
	}
}
