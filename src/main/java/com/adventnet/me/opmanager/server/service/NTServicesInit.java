package com.adventnet.me.opmanager.server.service;

import com.adventnet.nms.util.RunProcessInterface;

/**
 * At the server's start, loads the default Windows services of
 * conf/application/default_nt_services.xml when no service is defined yet.
 */
public class NTServicesInit implements RunProcessInterface
{
	private boolean initialized;

	public void callMain(String[] args)
	{
		if(NTServicesDBUtil.getInstance().isFreshStart())
		{
			DefaultNTServicesHandler.getInstance();
		}
		initialized = true;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void shutDown()
	{
	}
}
