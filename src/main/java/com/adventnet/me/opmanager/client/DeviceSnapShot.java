/*
 * Shows one device's properties and interfaces in two read-only tables, filled from two separate
 * replies. setHostName picks the device, init builds the tables once, and clearValues empties
 * them. sendRequest asks for both lists but does not clear the tables, so a caller refreshing the
 * screen calls clearValues first.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;

import java.awt.BorderLayout;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * A device's summary: its properties and its interfaces.
 */
public class DeviceSnapShot extends ClientScreen
{
	private static DeviceSnapShot screen = null;
	private String hostName;
	private DefaultTableModel properties;
	private DefaultTableModel interfaces;

	public static DeviceSnapShot getScreenInstance()
	{
		if(screen == null)
		{
			screen = new DeviceSnapShot();
		}
		return screen;
	}

	private DeviceSnapShot()
	{
		super("Device Snapshot");
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
		setTitle("Device Snapshot: " + hostName);
	}

	public void init()
	{
		if(properties == null)
		{
			// Column bounds of -1 make every cell read-only, because no column index falls between
			// them.
			properties = table(new String[] {"Property", "Value"}, -1, -1, BorderLayout.CENTER);
			interfaces = table(new String[] {"Interface", "Address", "Status"}, -1, -1, BorderLayout.NORTH);
		}
	}

	public void clearValues()
	{
		properties.setRowCount(0);
		interfaces.setRowCount(0);
	}

	public void sendRequest()
	{
		RequestSender.getMOProps(hostName, this);
		RequestSender.getInterfaceDetails(hostName, this);
	}

	protected void showResponse(Properties response)
	{
		if(response.get("MOProps") != null)
		{
			// Properties are listed in name order through a TreeMap copy.
			TreeMap sorted = new TreeMap((Properties) response.get("MOProps"));
			Object[] names = sorted.keySet().toArray();
			for(int i = 0; i < names.length; i++)
			{
				properties.addRow(new Object[] {names[i], sorted.get(names[i])});
			}
		}
		Vector all = (Vector) response.get("INTERFACES");
		for(int i = 0; all != null && i < all.size(); i++)
		{
			Properties one = (Properties) all.elementAt(i);
			// An interface without a display name falls back to its name.
			interfaces.addRow(new Object[] {one.getProperty("displayName", one.getProperty("name")), one.getProperty("ipAddress"), one.getProperty("status")});
		}
	}
}
