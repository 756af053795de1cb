/*
 * Lists each device's status polling flag and interval and sends back the rows that were edited.
 * Unlike the other screens, the table and the Save button are built in the constructor, so
 * sendRequest can run at once. loaded keeps, for each device name, the flag and interval joined by
 * a tab, and save compares each row in the same form.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The status polling of the devices: whether each is polled, and every how many seconds.
 */
public class StatusPollSettings extends ClientScreen
{
	private static StatusPollSettings screen = null;
	private DefaultTableModel model;
	private Hashtable loaded = new Hashtable();

	public static StatusPollSettings getInstance()
	{
		if(screen == null)
		{
			screen = new StatusPollSettings();
		}
		return screen;
	}

	private StatusPollSettings()
	{
		super("Status Polling");
		model = table(new String[] {"Device", "Status Polling", "Interval (seconds)"}, 1, 2, BorderLayout.CENTER);
		button("Save", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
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
		loaded.clear();
		for(int i = 0; i < objects.size(); i++)
		{
			Properties device = (Properties) objects.elementAt(i);
			Object[] row = new Object[] {device.getProperty("name"), Boolean.valueOf(device.getProperty("statusPollEnabled")), device.getProperty("pollInterval", "")};
			// For a polled device with interval 300, the stored text is "true", then a tab, then
			// "300".
			loaded.put(row[0], row[1] + "\t" + row[2]);
			model.addRow(row);
		}
	}

	/** Sends the devices whose settings changed. */
	void save()
	{
		for(int i = 0; i < model.getRowCount(); i++)
		{
			String name = (String) model.getValueAt(i, 0);
			String raw = ((String) model.getValueAt(i, 2)).trim();
			// The interval is parsed and printed back, so "0300" compares as 300; a blank interval
			// stays blank and is not sent.
			String interval = raw.length() == 0 ? "" : String.valueOf(Integer.parseInt(raw));
			String settings = model.getValueAt(i, 1) + "\t" + interval;
			if(!settings.equals(loaded.get(name)))
			{
				Properties props = new Properties();
				props.setProperty("statusPollEnabled", String.valueOf(model.getValueAt(i, 1)));
				if(interval.length() > 0)
				{
					props.setProperty("pollInterval", interval);
				}
				RequestSender.setMOProps(name, props);
				// The new form becomes the baseline, so the row is not sent again.
				loaded.put(name, settings);
			}
		}
	}
}
