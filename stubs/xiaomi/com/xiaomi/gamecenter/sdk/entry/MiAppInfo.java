// Stand-in for Xiaomi's game-center SDK: the game's app info.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo
{
	private String appId;
	private String appKey;
	private ScreenOrientation orientation = ScreenOrientation.vertical;
	
	public void setAppId(String appId)
	{
		this.appId = appId;
	}
	
	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}
	
	public void setOrientation(ScreenOrientation orientation)
	{
		this.orientation = orientation;
	}
}
