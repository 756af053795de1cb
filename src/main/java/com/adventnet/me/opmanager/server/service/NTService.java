package com.adventnet.me.opmanager.server.service;

/**
 * A Windows service assigned to a device: its display name, its service name, its last status
 * and the action taken when it goes down.
 */
public class NTService
{
	private String name;
	private String serviceName;
	private int status;
	private int action;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setAction(int action)
	{
		this.action = action;
	}
}
