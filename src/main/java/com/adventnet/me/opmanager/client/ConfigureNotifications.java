/*
 * Lists each device with its notification profile value and sends back only the values that were
 * edited. sendRequest clears the table and asks for the devices. showResponse records each loaded
 * value by device name in loaded, and save compares the rows with it. Only the Profiles column can
 * be edited. setSelectOnly disables Save, so it must follow init, which creates that button.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.table.DefaultTableModel;

/**
 * The notification profiles of the devices (comma-separated names of the alert filters that
 * notify about a device's alarms), edited unless the screen is set to select only.
 */
public class ConfigureNotifications extends ClientScreen
{
	private static ConfigureNotifications screen = null;
	private DefaultTableModel model;
	private JButton save;
	/**
	 * Maps each device name to the profile last loaded or sent; save compares each row with this
	 * baseline.
	 */
	private Hashtable loaded = new Hashtable();

	public static ConfigureNotifications getScreenInstance()
	{
		if(screen == null)
		{
			screen = new ConfigureNotifications();
		}
		return screen;
	}

	private ConfigureNotifications()
	{
		super("Notification Profiles");
	}

	public void init()
	{
		if(model != null)
		{
			return;
		}
		model = table(new String[] {"Device", "Profiles"}, 1, 1, BorderLayout.CENTER);
		save = button("Save", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
	}

	public void setSelectOnly(boolean selectOnly)
	{
		save.setEnabled(!selectOnly);
	}

	public void sendRequest()
	{
		model.setRowCount(0);
		requestDevices();
	}

	protected void showResponse(Properties response)
	{
		Vector objects = (Vector) response.get("OBJECTS");
		loaded.clear();
		for(int i = 0; i < objects.size(); i++)
		{
			Properties device = (Properties) objects.elementAt(i);
			// A device without a profile shows, and is recorded as, an empty string, so an
			// untouched blank row is not sent.
			String profile = device.getProperty("profile", "");
			loaded.put(device.getProperty("name"), profile);
			model.addRow(new Object[] {device.getProperty("name"), profile});
		}
	}

	/** Sends the profiles that changed. */
	void save()
	{
		for(int i = 0; i < model.getRowCount(); i++)
		{
			String name = (String) model.getValueAt(i, 0);
			String profile = ((String) model.getValueAt(i, 1)).trim();
			if(!profile.equals(loaded.get(name)))
			{
				Properties props = new Properties();
				props.setProperty("profile", profile);
				RequestSender.setMOProps(name, props);
				// Updating the baseline keeps a second Save from sending the same value again.
				loaded.put(name, profile);
			}
		}
	}
}
