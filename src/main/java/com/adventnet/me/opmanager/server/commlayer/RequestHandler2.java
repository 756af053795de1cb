package com.adventnet.me.opmanager.server.commlayer;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.discovery.Discovery;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * The requests on alarms, rediscovery and maps (2xx): 215 removes a link, 235 a map, 236 gives a
 * map's properties, 237 sets the user's home page, 243 removes a symbol from its map and 244 deletes
 * a network.
 */
public class RequestHandler2 implements OpManagerRequestIDs
{
	private static MapAPI maps()
	{
		return (MapAPI) NmsUtil.getAPI("MapAPI");
	}

	Properties getResultForRequest(Properties props, int req) throws Exception
	{
		Properties toReturn = new Properties();
		AlertAPI alerts = (AlertAPI) NmsUtil.getAPI("AlertAPI");
		if(req == 217)
		{
			Alert alert = alerts.get(props.getProperty("entity"));
			if(alert != null)
			{
				toReturn.putAll(alert.getProperties());
			}
		}
		else if(req == 218 || req == 219)
		{
			Alert alert = alerts.checkOutIfAvailable(props.getProperty("entity"));
			if(alert == null)
			{
				return RequestDispatcher.error("The alarm " + props.getProperty("entity") + " is not there or is being changed");
			}
			if(req == 218)
			{
				alert.setProperties((Properties) props.get("alarmProps"));
			}
			else
			{
				// An annotation is added below the alarm's earlier ones, with its user and time.
				String notes = alert.getProperties().getProperty("annotation");
				alert.set("annotation", (notes == null ? "" : notes + "\n") + props.getProperty("who") + " (" + new Date() + "): " + props.getProperty("annotation"));
			}
			EventMgr.getFaultMgr().updateAlert(alert, props.getProperty("who"), true, true);
		}
		else if(req == 229)
		{
			// A known device is discovered again at its address, which updates what has changed; a
			// name or address not known yet is discovered as a new device (Add Device).
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			String name = props.getProperty("objName", props.getProperty("name"));
			ManagedObject mo = topo.getByName(name);
			Vector seeds = new Vector();
			seeds.addElement(mo instanceof TopoObject ? ((TopoObject) mo).getIpAddress() : name);
			new Discovery(topo, seeds).run();
			if(mo == null)
			{
				mo = topo.getByName(name);
			}
			if(mo == null)
			{
				Properties address = new Properties();
				address.setProperty("ipAddress", name);
				Vector found = topo.getObjectNamesWithProps(address);
				for(int i = 0; i < found.size() && !(mo instanceof Node); i++)
				{
					mo = topo.getByName((String) found.elementAt(i));
					// the discovery filters classify a new device before they store it: its
					// interface names it at once, the device follows
					for(int wait = 0; mo instanceof IpAddress && wait < 50 && topo.getByName(((IpAddress) mo).getParentNode()) == null; wait++)
					{
						Thread.sleep(200);
					}
					if(mo instanceof IpAddress)
					{
						mo = topo.getByName(((IpAddress) mo).getParentNode());
					}
				}
			}
			if(!(mo instanceof Node))
			{
				return RequestDispatcher.error("No device " + name);
			}
			toReturn.putAll(topo.getByName(mo.getName()).getProperties());
		}
		else if(req == 215)
		{
			maps().deleteLink(props.getProperty("mapKey"), props.getProperty("linkName"));
		}
		else if(req == 235)
		{
			maps().deleteMap(props.getProperty("nodeName"));
		}
		else if(req == 236)
		{
			Vector map = maps().getMap(props.getProperty("mapName"));
			if(map == null)
			{
				return RequestDispatcher.error("No map " + props.getProperty("mapName"));
			}
			toReturn.putAll((Properties) map.elementAt(0));
		}
		else if(req == 237)
		{
			// The user's home page is the tree node the client shows first (users/<user>/HomePage).
			File home = new File(NmsUtil.AIM_ROOT + "users", new File(props.getProperty("userName")).getName());
			home.mkdirs();
			FileWriter out = new FileWriter(new File(home, "HomePage"));
			try
			{
				out.write(props.getProperty("nodeID"));
			}
			finally
			{
				out.close();
			}
		}
		else if(req == 243)
		{
			maps().deleteSymbol(props.getProperty("mapName"), props.getProperty("name"));
		}
		else if(req == 244)
		{
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			ManagedObject network = topo.getByName(props.getProperty("objName", props.getProperty("name")));
			if(network == null)
			{
				return RequestDispatcher.error("No network " + props.getProperty("objName", props.getProperty("name")));
			}
			topo.deleteObject(network, true, false);
		}
		return toReturn;
	}
}
