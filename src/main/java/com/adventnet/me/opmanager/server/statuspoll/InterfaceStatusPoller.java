package com.adventnet.me.opmanager.server.statuspoll;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.Vector;

/**
 * The status of the SNMP interfaces of a device (its SnmpInterface objects) from their
 * ifOperStatus: 1 is up (clear), 2 down (major). The interfaces that went down raise one event
 * of the device (entity device + "_Poll", alarm code IF-DOWN_ followed by their ifIndexes
 * separated by "_"), those that came up one clear event (IF-UP_...).
 */
public class InterfaceStatusPoller
{
	private static InterfaceStatusPoller handle = new InterfaceStatusPoller();

	public static InterfaceStatusPoller getInstance()
	{
		return handle;
	}

	/** The interfaces are found for each device; nothing is set up for a category. */
	public void initialize(String category)
	{
	}

	private Vector getInterfaces(OpManagerObject device)
	{
		TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		Vector names = api.getInterfacesOfNode(device.getName());
		Vector interfaces = new Vector();
		for(int i = 0; i < names.size(); i++)
		{
			ManagedObject mo = api.getByName((String) names.elementAt(i));
			if(mo instanceof SnmpInterface && mo.getManaged())
			{
				interfaces.addElement(mo);
			}
		}
		return interfaces;
	}

	public void poll(OpManagerObject device)
	{
		Vector interfaces = getInterfaces(device);
		if(interfaces.isEmpty())
		{
			return;
		}
		String[] oids = new String[interfaces.size()];
		for(int i = 0; i < oids.length; i++)
		{
			oids[i] = ".1.3.6.1.2.1.2.2.1.8." + ((SnmpInterface) interfaces.elementAt(i)).getIfIndex();
		}
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(device.getIpAddress());
		target.setTargetPort(device.getSnmpport());
		target.setCommunity(device.getCommunity());
		target.setAttemptPartial(true);
		target.setObjectIDList(oids);
		String[] values = target.snmpGetList();
		target.releaseResources();
		if(values == null)
		{
			return;
		}
		SeverityInfo severities = SeverityInfo.getInstance();
		int major = severities.getValue("Major");
		StringBuffer down = new StringBuffer();
		StringBuffer up = new StringBuffer();
		for(int i = 0; i < values.length; i++)
		{
			SnmpInterface iface = (SnmpInterface) interfaces.elementAt(i);
			int status = "1".equals(values[i]) ? severities.getClear() : "2".equals(values[i]) ? major : -1;
			if(status != -1 && status != iface.getStatus())
			{
				((TopoAPI) NmsUtil.getAPI("TopoAPI")).updateStatus(iface.getName(), status);
				(status == major ? down : up).append("_").append(iface.getIfIndex());
			}
		}
		raise(device, major, down, "down", "IF-DOWN");
		raise(device, severities.getClear(), up, "up", "IF-UP");
	}

	private void raise(OpManagerObject device, int severity, StringBuffer indexes, String state, String alarmCode)
	{
		if(indexes.length() > 0)
		{
			String list = indexes.substring(1).replace("_", ", ");
			String text = (list.indexOf(',') < 0 ? "Interface " + list + " is " : "Interfaces " + list + " are ") + state;
			OpManagerServerUtil.generateEvent(device.getName(), severity, device.getName() + "_Poll", device.getCategory(), text, alarmCode + indexes, device.getDisplayName());
		}
	}

	/** The interfaces of a device that stopped answering take its status. */
	public void handleDeviceFail(OpManagerObject device)
	{
		Vector interfaces = getInterfaces(device);
		for(int i = 0; i < interfaces.size(); i++)
		{
			((TopoAPI) NmsUtil.getAPI("TopoAPI")).updateStatus(((SnmpInterface) interfaces.elementAt(i)).getName(), device.getStatus());
		}
	}

	/** When an interface-down alarm is cleared or deleted, the interfaces that are down become clear. */
	public void handleAlarmClearOrDelete(OpManagerObject device, Alert alert, PolledData statusPoll)
	{
		String alarmCode = alert.getProperties().getProperty("ALARMCODE", "");
		if(!alarmCode.startsWith("IF-DOWN"))
		{
			return;
		}
		Vector interfaces = getInterfaces(device);
		for(int i = 0; i < interfaces.size(); i++)
		{
			SnmpInterface iface = (SnmpInterface) interfaces.elementAt(i);
			if(iface.getStatus() == SeverityInfo.getInstance().getValue("Major"))
			{
				((TopoAPI) NmsUtil.getAPI("TopoAPI")).updateStatus(iface.getName(), SeverityInfo.getInstance().getClear());
			}
		}
	}
}
