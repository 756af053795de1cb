package com.adventnet.me.opmanager.server.statuspoll;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.TopoAPI;

import java.net.InetAddress;
import java.util.Properties;

/**
 * The status test of a device: three echo requests give its response time and packet loss. A
 * device that does not answer is counted down poll by poll (its debounce count): the first
 * missed poll is reported as severity 3, the third as 2 and the fifth as 1 (device down); the
 * first answer after missed polls as clear (5). Polls that change nothing report -1.
 */
public class DevicePoller
{
	private static final int PINGS = 3;
	private static final int TIMEOUT = 1000;

	/** Keys severity, responseTime (ms, -1 when no answer) and packetLoss (percent). */
	public Properties getTestProps(OpManagerObject device, TopoAPI api)
	{
		String host = device.getIpAddress() != null && device.getIpAddress().length() > 0 ? device.getIpAddress() : device.getName();
		int answers = 0;
		long time = 0;
		for(int i = 0; i < PINGS; i++)
		{
			long start = System.currentTimeMillis();
			try
			{
				if(InetAddress.getByName(host).isReachable(TIMEOUT))
				{
					answers++;
					time += System.currentTimeMillis() - start;
				}
			}
			catch(Exception e)
			{
				// an unknown host does not answer
			}
		}
		int count = device.getDebounceCount();
		int severity = -1;
		if(answers > 0)
		{
			severity = count > 0 ? 5 : -1;
			count = 0;
		}
		else
		{
			count++;
			severity = count == 1 ? 3 : count == 3 ? 2 : count == 5 ? 1 : -1;
		}
		if(count != device.getDebounceCount())
		{
			device.setDebounceCount(count);
			api.updateObject(device, false, false);
		}
		Properties props = new Properties();
		props.setProperty("severity", String.valueOf(severity));
		props.setProperty("responseTime", String.valueOf(answers > 0 ? time / answers : -1));
		props.setProperty("packetLoss", String.valueOf((PINGS - answers) * 100 / PINGS));
		return props;
	}
}
