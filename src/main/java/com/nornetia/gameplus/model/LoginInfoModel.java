/*
 * Holds the userid and ticket of the current login; GamePlus sends both with logout and activation
 * requests.
 */
package com.nornetia.gameplus.model;

public class LoginInfoModel
{
	private String userid;
	private String ticket;
	
	public String getUserid()
	{
		return userid;
	}
	
	public void setUserid(String userid)
	{
		this.userid = userid;
	}
	
	public String getTicket()
	{
		return ticket;
	}
	
	public void setTicket(String ticket)
	{
		this.ticket = ticket;
	}
}
