package com.adventnet.me.opmanager.server.hostresource;

/**
 * The login with which the resources of a device are read: DOMAIN and user joined by a slash or backslash.
 */
public class HRDetails
{
	private String userName;
	private String passWord;

	public HRDetails(String userName, String passWord)
	{
		this.userName = userName;
		this.passWord = passWord;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassWord()
	{
		return passWord;
	}
}
