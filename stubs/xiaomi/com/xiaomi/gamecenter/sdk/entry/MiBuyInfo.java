// Stand-in for Xiaomi's game-center SDK: what a payment buys.
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

public class MiBuyInfo
{
	private String cpOrderId;
	private String productCode;
	private int count;
	private Bundle extraInfo;
	
	public void setCpOrderId(String cpOrderId)
	{
		this.cpOrderId = cpOrderId;
	}
	
	public void setProductCode(String productCode)
	{
		this.productCode = productCode;
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
	
	public void setExtraInfo(Bundle extraInfo)
	{
		this.extraInfo = extraInfo;
	}
}
