package com.adventnet.me.opmanager.server.service;

import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.server.poll.CategoryPoller;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Polls the Windows services assigned to a device (NTServicesDBUtil) through WMI: a service that
 * is not running is down (critical). A change is stored as the service's status and raises an
 * event of entity device_serviceName.
 */
public class ServicePoller implements CategoryPoller
{
	public void initialize(String category)
	{
	}

	/** Raises its events itself, so the returned Vector is empty. */
	public Vector poll(OpManagerObject obj, PolledData polledData, CollectedInfo collectedInfo, MultiplePolledData multiPolledData)
	{
		Vector services = NTServicesDBUtil.getInstance().getServices(obj.getName());
		if(services.isEmpty())
		{
			return new Vector();
		}
		Hashtable states = getServiceStates(obj);
		// When the host cannot be read, the services keep their status.
		if(states == null)
		{
			return new Vector();
		}
		int clear = OpManagerUtil.getInstance().getClearSeverity();
		int critical = OpManagerUtil.getInstance().getCriticalSeverity();
		for(Enumeration e = services.elements(); e.hasMoreElements();)
		{
			NTService service = (NTService)e.nextElement();
			int status = "Running".equalsIgnoreCase((String)states.get(service.getServiceName().toLowerCase())) ? clear : critical;
			if(status == service.getStatus())
			{
				continue;
			}
			NTServicesDBUtil.getInstance().updateStatus(obj.getName(), service.getName(), status);
			// A service first found running raises no event; one that comes back up does.
			if(status == critical || service.getStatus() == critical)
			{
				String text = NmsUtil.GetString(status == critical ? "webclient.fault.alarms.servicedownmsg" : "webclient.fault.alarms.serviceupmsg");
				OpManagerServerUtil.generateEvent(obj.getName(), status, obj.getName() + "_" + service.getServiceName(), obj.getCategory(),
					text + ": " + service.getName(), "NTSERVICE", obj.getDisplayName());
			}
		}
		return new Vector();
	}

	/** Service name (lower case) to state ("Running", "Stopped", ...) of Win32_Service, or null. */
	private Hashtable getServiceStates(OpManagerObject obj)
	{
		try
		{
			ArrayList columns = new ArrayList();
			columns.add("Name");
			columns.add("State");
			Properties props = WMIDataFetcherUtil.getDataFetcherProps(obj.getName(), HostResourceAPI.getInstance().getHRDetails(obj.getName()),
				"ROOT\\CIMV2", "Win32_Service", columns, "");
			DefaultTableModel model = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(props);
			if(model == null || model.findColumn("Name") == -1 || model.findColumn("State") == -1)
			{
				return null;
			}
			Hashtable states = new Hashtable();
			for(int i = 0; i < model.getRowCount(); i++)
			{
				states.put(model.getValueAt(i, model.findColumn("Name")).toString().toLowerCase(), model.getValueAt(i, model.findColumn("State")).toString());
			}
			return states;
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while reading the services of " + obj.getName(), e);
			return null;
		}
	}

	public void handleDeviceFail(OpManagerObject obj, PolledData polledData, CollectedInfo collectedInfo, MultiplePolledData multiPolledData)
	{
	}

	public void handleAlarmClearOrDelete(OpManagerObject obj, Alert alert, PolledData polledData)
	{
	}
}
