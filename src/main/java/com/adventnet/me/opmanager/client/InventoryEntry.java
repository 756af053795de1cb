/*
 * Shows a device's properties as editable name and value rows and sends back only the values that
 * were edited. setMOName picks the device, and sendRequest clears the rows and asks for its
 * properties. showResponse keeps the received Properties as loaded, which is the baseline save
 * compares against.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.table.DefaultTableModel;

/**
 * The asset details of a device: its properties, whose values are edited and saved.
 */
public class InventoryEntry extends ClientScreen
{
	private static InventoryEntry screen = null;
	private String moName;
	private DefaultTableModel model;
	private Properties loaded = new Properties();

	public static InventoryEntry getScreenInstance()
	{
		if(screen == null)
		{
			screen = new InventoryEntry();
		}
		return screen;
	}

	private InventoryEntry()
	{
		super("Asset Details");
	}

	public void init()
	{
		if(model != null)
		{
			return;
		}
		// Only the Value column can be edited, so the property names in column 0 stay as loaded.
		model = table(new String[] {"Property", "Value"}, 1, 1, BorderLayout.CENTER);
		button("Save", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
	}

	public void setMOName(String moName)
	{
		this.moName = moName;
		setTitle("Asset Details: " + moName);
	}

	public void sendRequest()
	{
		model.setRowCount(0);
		RequestSender.getMOProps(moName, this);
	}

	protected void showResponse(Properties response)
	{
		loaded = (Properties) response.get("MOProps");
		TreeMap sorted = new TreeMap(loaded);
		Object[] names = sorted.keySet().toArray();
		for(int i = 0; i < names.length; i++)
		{
			model.addRow(new Object[] {names[i], sorted.get(names[i])});
		}
	}

	/** Sends the values that changed. */
	void save()
	{
		Properties changed = new Properties();
		for(int i = 0; i < model.getRowCount(); i++)
		{
			// String.valueOf turns the cell into text that can be compared with the stored string;
			// an unchanged value equals it and is left out.
			String value = String.valueOf(model.getValueAt(i, 1));
			if(!value.equals(loaded.getProperty((String) model.getValueAt(i, 0))))
			{
				changed.setProperty((String) model.getValueAt(i, 0), value);
			}
		}
		if(!changed.isEmpty())
		{
			RequestSender.setMOProps(moName, changed);
			// Merging the sent values into the baseline keeps them from being sent again.
			loaded.putAll(changed);
		}
	}
}
