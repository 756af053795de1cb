/*
 * Lists the devices that are not in the Server category, each with a check box. OK moves the
 * checked ones to the Server category in one request and closes the screen. Only the check box
 * column can be edited.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Puts devices on the Servers map: the checked devices of other categories become servers.
 */
public class ServerMapPopulation extends ClientScreen
{
	private static ServerMapPopulation screen = null;
	private DefaultTableModel model;

	public static ServerMapPopulation getScreenInstance()
	{
		if(screen == null)
		{
			screen = new ServerMapPopulation();
		}
		return screen;
	}

	private ServerMapPopulation()
	{
		super("Populate the Servers Map");
	}

	public void init()
	{
		if(model != null)
		{
			return;
		}
		model = table(new String[] {"Server", "Device", "Category"}, 0, 0, BorderLayout.CENTER);
		button("OK", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				populate();
			}
		});
	}

	public void sendRequest()
	{
		model.setRowCount(0);
		requestDevices();
	}

	protected void showResponse(Properties response)
	{
		Vector objects = (Vector) response.get("OBJECTS");
		for(int i = 0; i < objects.size(); i++)
		{
			Properties device = (Properties) objects.elementAt(i);
			if(!"Server".equals(device.getProperty("category")))
			{
				// The first column holds Boolean.FALSE, which makes the model report Boolean for
				// it and the table draw check boxes.
				model.addRow(new Object[] {Boolean.FALSE, device.getProperty("name"), device.getProperty("category")});
			}
		}
	}

	/** The checked devices go to the Server category, and so to the Servers map. */
	void populate()
	{
		Vector servers = new Vector();
		// Rows are walked from last to first so that removing a row does not shift the rows still
		// to be checked.
		for(int i = model.getRowCount() - 1; i >= 0; i--)
		{
			if(Boolean.TRUE.equals(model.getValueAt(i, 0)))
			{
				Properties device = new Properties();
				device.setProperty("name", (String) model.getValueAt(i, 1));
				device.setProperty("NEWCATEGORY", "Server");
				servers.addElement(device);
				model.removeRow(i);
			}
		}
		// With nothing checked no request is sent, but the screen still closes.
		if(!servers.isEmpty())
		{
			RequestSender.modifyCategory((Properties[]) servers.toArray(new Properties[0]));
		}
		setVisible(false);
	}
}
