package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * Suppresses the alarms of a device: while its event filter, named as the device, is there, the
 * device's events are dropped before they raise or change an alarm.
 */
public class OpManagerSuppressAlarm
{
	/** props: the device "name" and "suppress", "true" to suppress its alarms, else to raise them again. */
	public static void setAlarmSuppression(Properties props)
	{
		String name = props.getProperty("name");
		EventFilterAPI filters = (EventFilterAPI) NmsUtil.getAPI("EventFilterAPI");
		try
		{
			filters.deleteFilters(new String[] {name});
			if("true".equals(props.getProperty("suppress")))
			{
				FilterObject filter = new FilterObject();
				filter.filtername = name;
				filter.criteria.setProperty("source", name);
				filter.actions = new FilterAction[] {new FilterAction()};
				filters.addFilter(filter);
			}
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while setting the alarm suppression of " + name, e);
		}
	}
}
