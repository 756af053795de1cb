/*
 * Edits a table of system OID to device type pairs. sendRequest clears the rows and asks the
 * server for the map, passing this screen as the callback. showResponse fills the rows in OID
 * order, and save sends the filled rows back in one synchronous request. One shared instance is
 * kept, and init must run before sendRequest, because the table model is built there.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.commlayer.OpManagerClientConnection;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.table.DefaultTableModel;

/**
 * The device types of the system OIDs: a device whose sysObjectID is listed gets its type.
 * Rows are added and changed, and saved as a whole.
 */
public class AddNewDeviceType extends ClientScreen
{
	private static AddNewDeviceType screen = null;
	private DefaultTableModel model;

	public static AddNewDeviceType getScreenInstance()
	{
		if(screen == null)
		{
			screen = new AddNewDeviceType();
		}
		return screen;
	}

	private AddNewDeviceType()
	{
		super("Device Types");
	}

	public void init()
	{
		// A second init on the shared screen would add another table and more buttons, so it stops
		// once the model exists.
		if(model != null)
		{
			return;
		}
		model = table(new String[] {"System OID", "Type"}, 0, 1, BorderLayout.CENTER);
		button("Save", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		button("Add", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.addRow(new Object[] {"", ""});
			}
		});
	}

	public void sendRequest()
	{
		model.setRowCount(0);
		OpManagerClientConnection.getInstance().sendRequestToServer(308, new Properties(), this);
	}

	protected void showResponse(Properties response)
	{
		// The OIDs are listed in string order through a TreeMap copy, so 1.3.10 comes before
		// 1.3.2.
		TreeMap types = new TreeMap((Hashtable) response.get("GET_OID_TYPE"));
		Object[] oids = types.keySet().toArray();
		for(int i = 0; i < oids.length; i++)
		{
			model.addRow(new Object[] {oids[i], types.get(oids[i])});
		}
	}

	/** Sends the rows that have both an OID and a type. */
	void save()
	{
		Hashtable types = new Hashtable();
		for(int i = 0; i < model.getRowCount(); i++)
		{
			String oid = ((String) model.getValueAt(i, 0)).trim();
			String type = ((String) model.getValueAt(i, 1)).trim();
			// Rows left blank after Add, or with only one side filled, are dropped; a later row
			// with the same OID overwrites the earlier one in the map.
			if(oid.length() > 0 && type.length() > 0)
			{
				types.put(oid, type);
			}
		}
		Properties props = new Properties();
		props.put("SET_OID_TYPE", types);
		isError(OpManagerClientConnection.getInstance().syncSendRequestToServer(309, props));
	}
}
