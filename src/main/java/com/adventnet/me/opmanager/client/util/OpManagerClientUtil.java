package com.adventnet.me.opmanager.client.util;

import com.adventnet.nms.util.NmsClientUtil;

import java.awt.Component;
import java.net.InetAddress;

/**
 * Client helpers of the product screens.
 */
public class OpManagerClientUtil
{
	/** True when the server runs on this machine, so its install root is the client's own. */
	public static boolean isServerLocal = isLocal();

	private static boolean isLocal()
	{
		try
		{
			InetAddress server = InetAddress.getByName(NmsClientUtil.applet.getParameter("HOST"));
			return server.isLoopbackAddress() || server.equals(InetAddress.getLocalHost());
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public static void centerWindow(Component win)
	{
		NmsClientUtil.centerWindow(win);
	}
}
