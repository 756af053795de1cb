/*
 * Handles 401, which sets the categories of many devices, 402, which answers the data collection
 * parameters, and 403, which applies added, edited and deleted data collections. Any other number
 * gets an empty reply.
 */
package com.adventnet.me.opmanager.server.commlayer;

import com.adventnet.me.opmanager.server.util.CustomDataCollection;
import com.adventnet.me.opmanager.server.util.CustomGraphInfoParser;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The requests that change device categories and the data collection (4xx).
 */
public class RequestHandler4 implements OpManagerRequestIDs
{
	Properties getResultForRequest(Properties props, int req) throws Exception
	{
		Properties toReturn = new Properties();
		if(req == 401)
		{
			// Each key is a device, its value the device's new category.
			for(Enumeration e = props.keys(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				Properties category = new Properties();
				category.setProperty("category", props.getProperty(name));
				toReturn.setProperty(name, String.valueOf(OpManagerUtil.getInstance().setDeviceType(name, category)));
			}
		}
		else if(req == 402)
		{
			toReturn.put("DataCollectionParameters", CustomGraphInfoParser.getInstance().getGraphInfos(new Properties()));
		}
		else if(req == 403)
		{
			CustomDataCollection collection = CustomDataCollection.getInstance();
			// The three lists are applied in the order add, edit, delete, each taken from the
			// request as a Vector, or null when absent.
			collection.addDataToPolls((Vector) props.get("ADD"));
			collection.editDataToPolls((Vector) props.get("EDIT"));
			collection.deleteDataToPolls((Vector) props.get("DELETE"));
		}
		return toReturn;
	}
}
