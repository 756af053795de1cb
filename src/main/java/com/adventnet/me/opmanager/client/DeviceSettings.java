/*
 * Shows one device's display name, category and polled monitors, and sends back the first two when
 * they change. setParameters names the device and init builds the two tabs once. sendRequest
 * starts three requests whose replies may arrive in any order. showResponse checks each reply for
 * its own key, so one handler serves all three. loaded holds the device properties last received
 * and is the baseline for save.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * A device's settings: its display name and category (General) and its monitors (Monitors).
 */
public class DeviceSettings extends ClientScreen
{
	private static DeviceSettings screen = null;
	private String objName;
	private String mapName;
	private JTextField displayName = new JTextField();
	private JComboBox category = new JComboBox();
	private DefaultTableModel monitors;
	private Properties loaded = new Properties();

	public static DeviceSettings getScreenInstance()
	{
		if(screen == null)
		{
			screen = new DeviceSettings();
		}
		return screen;
	}

	private DeviceSettings()
	{
		super("Device Settings");
	}

	public void setParameters(String objName, String mapName)
	{
		this.objName = objName;
		this.mapName = mapName;
		// The map name only adds a suffix to the title: for objName router1 and mapName Network
		// the title ends "router1 (Network)", and a null or empty map name adds nothing.
		setTitle("Device Settings: " + objName + (mapName == null || mapName.length() == 0 ? "" : " (" + mapName + ")"));
	}

	public void init()
	{
		if(panels != null)
		{
			return;
		}
		JPanel general = new JPanel(new GridLayout(2, 2));
		general.add(new JLabel("Display Name"));
		general.add(displayName);
		general.add(new JLabel("Category"));
		general.add(category);
		JPanel top = new JPanel(new BorderLayout());
		top.add(general, BorderLayout.NORTH);
		monitors = new DefaultTableModel(new String[] {"Monitor", "OID", "Interval"}, 0);
		panels = new JTabbedPane();
		panels.addTab("General", top);
		panels.addTab("Monitors", new JScrollPane(new JTable(monitors)));
		getContentPane().add(panels, BorderLayout.CENTER);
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
		// Only the monitor rows are cleared here; the text field and the combo box keep their old
		// values until the new replies replace them.
		monitors.setRowCount(0);
		RequestSender.categoryInfo(this);
		RequestSender.getMOProps(objName, this);
		RequestSender.getPolledDataForAgent(objName, this);
	}

	protected void showResponse(Properties response)
	{
		if(response.get("ALL_CATEGORY_INFO") != null)
		{
			// The current choice is kept across the refill, so a category reply that comes after
			// the device reply does not lose the device's category.
			Object selected = category.getSelectedItem();
			category.removeAllItems();
			// Category names are sorted by copying the map's keys into a TreeSet.
			Object[] names = new TreeSet(((Hashtable) response.get("ALL_CATEGORY_INFO")).keySet()).toArray();
			for(int i = 0; i < names.length; i++)
			{
				category.addItem(names[i]);
			}
			category.setSelectedItem(selected);
		}
		if(response.get("MOProps") != null)
		{
			loaded = (Properties) response.get("MOProps");
			displayName.setText(loaded.getProperty("displayName", ""));
			category.setSelectedItem(loaded.getProperty("category"));
		}
		Vector polls = (Vector) response.get("POLLEDDATA");
		// The null check inside the loop condition lets replies without POLLEDDATA skip the loop.
		for(int i = 0; polls != null && i < polls.size(); i++)
		{
			Properties poll = (Properties) polls.elementAt(i);
			monitors.addRow(new Object[] {poll.getProperty("name"), poll.getProperty("oid"), poll.getProperty("period")});
		}
	}

	/** Sends the display name and the category when they changed. */
	void save()
	{
		if(!displayName.getText().equals(loaded.getProperty("displayName", "")))
		{
			Properties props = new Properties();
			props.setProperty("displayName", displayName.getText());
			RequestSender.setMOProps(objName, props);
			loaded.setProperty("displayName", displayName.getText());
		}
		Object newCategory = category.getSelectedItem();
		// A null selection, as when the list is still empty, sends nothing.
		if(newCategory != null && !newCategory.equals(loaded.getProperty("category")))
		{
			Properties device = new Properties();
			device.setProperty("name", objName);
			device.setProperty("NEWCATEGORY", (String) newCategory);
			RequestSender.modifyCategory(new Properties[] {device});
			// The baseline is updated after each send so the same change is not sent twice.
			loaded.setProperty("category", (String) newCategory);
		}
	}
}
