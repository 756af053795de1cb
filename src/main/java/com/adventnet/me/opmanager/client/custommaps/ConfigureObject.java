/*
 * Either changes the label and icon of several selected map symbols, or adds devices to a map. In
 * modify mode the fields are shown, populateData fills them from the first symbol, and save
 * applies them to every symbol in symbolsList. In add mode, initializeComponents finds the map's
 * model and asks for the devices. showResponse then lists the devices not yet on the map, and save
 * places the checked ones. The caller sets the mode, map name and symbols before calling
 * initializeComponents. addDevices is static so that AddCustomMap can reuse it.
 */
package com.adventnet.me.opmanager.client.custommaps;

import com.adventnet.me.opmanager.client.ClientScreen;
import com.adventnet.nms.mapui.DefaultMapModel;
import com.adventnet.nms.mapui.MapApplet;
import com.adventnet.nms.mapui.MapClientAPI;
import com.adventnet.nms.mapui.MapSymbolComponent;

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
 * The objects of a map: the checked devices are added to it, or the label and icon of the
 * selected symbols are changed.
 */
public class ConfigureObject extends ClientScreen
{
	private static ConfigureObject screen = null;
	/**
	 * The symbols to change. populateData reads only the first, while save updates all of them.
	 */
	private Vector symbolsList = new Vector();
	private DefaultMapModel model;
	private boolean modify;
	private String mapName;
	private JTextField label = new JTextField();
	private JTextField iconName = new JTextField();
	/**
	 * Label and icon fields. They are hidden in add mode, where only the device table is used.
	 */
	private JPanel fields = new JPanel(new GridLayout(2, 2));
	private DefaultTableModel devices;

	public static ConfigureObject getInstance()
	{
		if(screen == null)
		{
			screen = new ConfigureObject();
		}
		return screen;
	}

	private ConfigureObject()
	{
		super("Map Objects");
		fields.add(new JLabel("Label"));
		fields.add(label);
		fields.add(new JLabel("Icon"));
		fields.add(iconName);
		getContentPane().add(fields, BorderLayout.NORTH);
		// The table is built in the constructor, so clearData can be called before
		// initializeComponents.
		devices = table(new String[] {"Add", "Device"}, 0, 0, BorderLayout.CENTER);
		button("OK", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
	}

	public void setSymbolsList(Vector symbolsList)
	{
		this.symbolsList = symbolsList;
	}

	public void setMapModel(DefaultMapModel model)
	{
		this.model = model;
	}

	public void setModify(boolean modify)
	{
		this.modify = modify;
	}

	public void setMapName(String mapName)
	{
		this.mapName = mapName;
	}

	public void clearData()
	{
		label.setText("");
		iconName.setText("");
		devices.setRowCount(0);
	}

	/** Shows the fields of the symbols to change, or asks for the devices to add; false without a map. */
	public boolean initializeComponents()
	{
		if(!modify)
		{
			MapApplet canvas = MapClientAPI.getInstance().getMapCanvas(mapName);
			// Uses the model of the open map canvas when that canvas shows this map. Otherwise it
			// loads the model by name, so a canvas showing another map is not used.
			model = canvas != null && mapName.equals(canvas.getModel().getName()) ? canvas.getModel() : MapApplet.mapClientInitializer.getMapModel(mapName, true);
			if(model == null)
			{
				// Without a model no device request is sent and the caller gets false.
				return false;
			}
			requestDevices();
		}
		fields.setVisible(modify);
		// The title counts the symbols in modify mode, for example three symbols give "Modify 3
		// Map Object(s)".
		setTitle(modify ? "Modify " + symbolsList.size() + " Map Object(s)" : "Add Devices to " + mapName);
		return true;
	}

	/** The label and icon of the first selected symbol. */
	public void populateData(Properties props)
	{
		// symbolsList must not be empty. The props argument is not read.
		MapSymbolComponent first = (MapSymbolComponent) symbolsList.elementAt(0);
		// A missing label or icon shows as an empty field.
		label.setText(first.getProperty("label") == null ? "" : first.getProperty("label"));
		iconName.setText(first.getProperty("iconName") == null ? "" : first.getProperty("iconName"));
	}

	protected void showResponse(Properties response)
	{
		Vector objects = (Vector) response.get("OBJECTS");
		for(int i = 0; i < objects.size(); i++)
		{
			String name = ((Properties) objects.elementAt(i)).getProperty("name");
			// Devices that already have a symbol of that name on the map are left out. This needs
			// the model resolved by initializeComponents.
			if(model.getSymbolByName(name) == null)
			{
				devices.addRow(new Object[] {Boolean.FALSE, name});
			}
		}
	}

	void save()
	{
		// The loop runs only in modify mode.
		for(int i = 0; modify && i < symbolsList.size(); i++)
		{
			MapSymbolComponent symbol = (MapSymbolComponent) symbolsList.elementAt(i);
			Properties props = symbol.getProperties();
			// A blank field leaves that property unchanged, so only the label, or only the icon,
			// can be changed across many symbols.
			if(label.getText().trim().length() > 0)
			{
				props.setProperty("label", label.getText().trim());
			}
			if(iconName.getText().trim().length() > 0)
			{
				props.setProperty("iconName", iconName.getText().trim());
			}
			// Each symbol is updated by its key.
			model.updateSymbol(symbol.getKey(), props, true);
		}
		if(!modify)
		{
			addDevices(model, devices);
		}
		setVisible(false);
	}

	/** Puts a symbol of each checked device (column 1; the check in column 0) on the map. */
	static void addDevices(DefaultMapModel model, DefaultTableModel devices)
	{
		for(int i = 0; i < devices.getRowCount(); i++)
		{
			// Only a cell holding Boolean.TRUE counts as checked. A null or non-Boolean cell is
			// skipped.
			if(Boolean.TRUE.equals(devices.getValueAt(i, 0)))
			{
				Properties props = new Properties();
				// The device name becomes the symbol's name, objName and label alike.
				props.setProperty("name", (String) devices.getValueAt(i, 1));
				props.setProperty("objName", (String) devices.getValueAt(i, 1));
				props.setProperty("label", (String) devices.getValueAt(i, 1));
				MapSymbolComponent symbol = new MapSymbolComponent();
				symbol.setProperties(props);
				model.addObject(symbol, true);
			}
		}
	}
}
