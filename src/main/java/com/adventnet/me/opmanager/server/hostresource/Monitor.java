package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;

import java.util.Vector;

/**
 * The host-resource collector of the polls WMIProvider does not read through WMI.
 */
public class Monitor
{
	private static Monitor handle = new Monitor();

	public static Monitor getInstance()
	{
		return handle;
	}

	/**
	 * The values of the polls, or null when none was collected. Only WMI polls (group "WMI") have
	 * a collector, so the polls of other groups are logged and left out.
	 */
	public CollectedInfo getCollectedData(Vector polledDatas, HRDetails details)
	{
		for(int i = 0; i < polledDatas.size(); i++)
		{
			OpManagerLogger.printLog(4, "No host resource collector for " + ((PolledData)polledDatas.elementAt(i)).getKey().replace('\t', ' '));
		}
		return null;
	}
}
