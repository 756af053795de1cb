/*
 * Creates a business view map under a parent map, or changes its label, and puts the checked
 * devices on it. The caller sets the parent key, the mode and the map name. It then calls init,
 * which builds the form only once, and fetchInitialValues, which fills the fields and asks for
 * devices. showResponse lists each device unchecked. save either creates the map or saves its
 * label, then adds the checked devices through ConfigureObject.addDevices and hides the dialog.
 */
package com.adventnet.me.opmanager.client.custommaps;

import com.adventnet.me.opmanager.client.ClientScreen;
import com.adventnet.nms.mapui.DefaultMapModel;
import com.adventnet.nms.mapui.MapApplet;
import com.adventnet.nms.util.NmsUiAPI;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * A custom map (business view, "<name>_bview.netmap") under its parent map: its label and the
 * devices put on it. A new map joins the tree.
 */
public class AddCustomMap extends ClientScreen
{
	private static AddCustomMap screen = null;
	private String parentMapKey;
	private String mapName;
	/**
	 * Chooses the path taken by fetchInitialValues and save: read and relabel an existing map, or
	 * create a new one.
	 */
	private boolean modify;
	private JTextField name = new JTextField();
	private JTextField label = new JTextField();
	/**
	 * Stays null until init builds the table. init's guard depends on it, and clearAllData must
	 * not run before init.
	 */
	private DefaultTableModel devices;

	public static AddCustomMap getScreenInstance()
	{
		if(screen == null)
		{
			screen = new AddCustomMap();
		}
		return screen;
	}

	private AddCustomMap()
	{
		super("Business View");
	}

	public void setParentMapKey(String parentMapKey)
	{
		this.parentMapKey = parentMapKey;
	}

	public void setModify(boolean modify)
	{
		this.modify = modify;
		// The name cannot be edited when modifying, because save keeps using the stored mapName
		// and ignores the field.
		name.setEditable(!modify);
		setTitle(modify ? "Modify Business View" : "Add Business View");
	}

	public void setMapName(String mapName)
	{
		this.mapName = mapName;
	}

	public void init()
	{
		// A second init returns here, so the fields, table and button are added to the layout only
		// once.
		if(devices != null)
		{
			return;
		}
		JPanel fields = new JPanel(new GridLayout(2, 2));
		fields.add(new JLabel("Name"));
		fields.add(name);
		fields.add(new JLabel("Label"));
		fields.add(label);
		getContentPane().add(fields, BorderLayout.NORTH);
		devices = table(new String[] {"On the map", "Device"}, 0, 0, BorderLayout.CENTER);
		button("OK", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
	}

	public void clearAllData()
	{
		name.setText("");
		label.setText("");
		devices.setRowCount(0);
	}

	/** The map's name and label when it is modified, and the devices to put on it. */
	public void fetchInitialValues()
	{
		if(modify)
		{
			Properties node = NmsUiAPI.getTreeNodeProperties(mapName);
			name.setText(mapName);
			// The label falls back to the map name when the tree has no node for it or the node
			// has no TREE-NAME.
			label.setText(node == null ? mapName : node.getProperty("TREE-NAME", mapName));
		}
		requestDevices();
	}

	protected void showResponse(Properties response)
	{
		Vector objects = (Vector) response.get("OBJECTS");
		for(int i = 0; i < objects.size(); i++)
		{
			// Every device starts unchecked and is shown by its "name" property.
			devices.addRow(new Object[] {Boolean.FALSE, ((Properties) objects.elementAt(i)).getProperty("name")});
		}
	}

	/** Creates the map (or sets its label), then puts the checked devices on it. */
	void save()
	{
		Properties props = new Properties();
		if(!modify)
		{
			// The map name is built from the typed name, for example "Sales" becomes
			// "Sales_bview.netmap".
			mapName = name.getText().trim() + "_bview.netmap";
			// A blank label falls back to the name. With the name "Sales" and an empty label, the
			// label is "Sales".
			props.setProperty("label", label.getText().trim().length() > 0 ? label.getText().trim() : name.getText().trim());
			props.setProperty("parentNode", parentMapKey);
			// The name-to-label mapping is recorded before the map is added.
			MapApplet.updateMapNameVsLabel(mapName, props.getProperty("label"));
			MapApplet.mapClientInitializer.addNewMap(mapName, null, -1, props, new Properties());
		}
		else
		{
			// When modifying, the label is saved as typed, even if it is blank.
			props.setProperty("label", label.getText().trim());
			MapApplet.mapClientInitializer.saveMap(mapName, props);
		}
		// Without a model for the map, no devices are added, but the dialog still closes.
		DefaultMapModel model = MapApplet.mapClientInitializer.getMapModel(mapName, true);
		if(model != null)
		{
			ConfigureObject.addDevices(model, devices);
		}
		setVisible(false);
	}
}
