package com.adventnet.me.opmanager.server.commlayer;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.discovery.Discovery;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * The requests on alarms, rediscovery and maps (2xx). The maps are not kept by this server: their
 * requests (215 links, 235 custom maps, 236/237 map properties and home page, 243 group objects,
 * 244 networks) are answered with an ERROR.
 */
public class RequestHandler2 implements OpManagerRequestIDs
{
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
			// The device is discovered again at its address; discovery updates what has changed.
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			ManagedObject mo = topo.getByName(props.getProperty("objName", props.getProperty("name")));
			if(mo == null || !(mo instanceof TopoObject))
			{
				return RequestDispatcher.error("No device " + props.getProperty("objName", props.getProperty("name")));
			}
			Vector seeds = new Vector();
			seeds.addElement(((TopoObject) mo).getIpAddress());
			new Discovery(topo, seeds).run();
			toReturn.putAll(topo.getByName(mo.getName()).getProperties());
		}
		else if(req == 215 || req == 235 || req == 236 || req == 237 || req == 243 || req == 244)
		{
			return RequestDispatcher.error("The map database is missing: maps are not kept by this server");
		}
		return toReturn;
	}
}
