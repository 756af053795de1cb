/*
 * Reads a device's SNMP table columns straight from its agent and shows one row per index.
 * sendRequest parses the column list, resets the table and asks for the device's properties.
 * showResponse then walks each column OID on a background thread and hands the rows back to the
 * event thread. Each sendRequest replaces the oids field, so a walk started for an earlier request
 * is recognised and its rows are dropped.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.awt.BorderLayout;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * An SNMP table of a device (objName), read from its agent: the columns are the OIDs of the
 * "columns" value ("oid=title;..."), a row each index found under them.
 */
public class SNMPTableView extends ClientScreen
{
	private static SNMPTableView screen = null;
	private DefaultTableModel model;
	private Vector oids = new Vector();

	public static SNMPTableView getScreenInstance()
	{
		if(screen == null)
		{
			screen = new SNMPTableView();
		}
		return screen;
	}

	private SNMPTableView()
	{
		super("SNMP Table View");
		// The table starts with no columns; sendRequest sets them.
		model = table(new String[0], -1, -1, BorderLayout.CENTER);
	}

	public void setDialogTitle(String title)
	{
		setTitle(title);
	}

	/** Asks for the device's agent settings; its table is read once they come. */
	public void sendRequest(Properties props)
	{
		if(props.getProperty("screenTitle") != null)
		{
			setDialogTitle(props.getProperty("screenTitle"));
		}
		Vector oids = new Vector();
		Vector titles = new Vector();
		titles.addElement("Index");
		StringTokenizer columns = new StringTokenizer(props.getProperty("columns", ""), ";");
		while(columns.hasMoreTokens())
		{
			String column = columns.nextToken();
			// For columns "1.2.3=Name;1.2.4=Speed" the OIDs are 1.2.3 and 1.2.4, and the titles
			// are Index, Name and Speed.
			oids.addElement(column.substring(0, column.indexOf('=')));
			titles.addElement(column.substring(column.indexOf('=') + 1));
		}
		this.oids = oids;
		model.setDataVector(new Vector(), titles);
		RequestSender.getMOProps(props.getProperty("objName"), this);
	}

	protected void showResponse(final Properties response)
	{
		// The column list is captured before the thread starts, so the event-thread check can
		// compare it with the current one.
		final Vector columns = oids;
		new Thread()
		{
			public void run()
			{
				final Vector rows = readTable((Properties) response.get("MOProps"), columns);
				javax.swing.SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if(columns != oids)
						{
							return;
						}
						for(int i = 0; i < rows.size(); i++)
						{
							model.addRow((Vector) rows.elementAt(i));
						}
					}
				});
			}
		}.start();
	}

	/** The rows of the table under the column OIDs, by index. */
	private Vector readTable(Properties device, Vector oids)
	{
		TreeMap rows = new TreeMap();
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(device.getProperty("ipAddress", device.getProperty("name")));
		target.setTargetPort(Integer.parseInt(device.getProperty("snmpport", "161")));
		target.setCommunity(device.getProperty("community", "public"));
		for(int i = 0; i < oids.size(); i++)
		{
			// A leading dot is dropped and then restored, so 1.2.3 and .1.2.3 query the same
			// object.
			String oid = ((String) oids.elementAt(i)).startsWith(".") ? ((String) oids.elementAt(i)).substring(1) : (String) oids.elementAt(i);
			target.setObjectID("." + oid);
			SnmpVarBind[][] values = target.snmpGetAllVariableBindings();
			for(int j = 0; values != null && j < values.length; j++)
			{
				// Dropping oid.length() + 2 characters removes the leading dot, the column OID and
				// the dot after it: for 1.2.3 and a returned .1.2.3.7, the index is 7.
				String index = values[j][0].getObjectID().toString().substring(oid.length() + 2);
				if(rows.get(index) == null)
				{
					Vector row = new Vector();
					row.addElement(index);
					// Each row holds the index at 0 and column i at i + 1; cells for which a
					// column returns no value stay null.
					row.setSize(oids.size() + 1);
					rows.put(index, row);
				}
				((Vector) rows.get(index)).setElementAt(values[j][0].getVariable().toString(), i + 1);
			}
		}
		return new Vector(rows.values());
	}
}
