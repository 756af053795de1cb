/*
 * Adds a link between the two selected symbols of a map, or changes the label of an existing link.
 * The caller sets the model and the mode and calls init. It then calls fetchInitialValues for a
 * new link or populateData for an existing one. Both of these fill link and showLink displays it.
 * save copies the typed label into link. It then either updates the model's link by name or adds a
 * new MapLinkComponent, and closes the dialog.
 */
package com.adventnet.me.opmanager.client.custommaps;

import com.adventnet.me.opmanager.client.ClientScreen;
import com.adventnet.nms.mapui.DefaultMapModel;
import com.adventnet.nms.mapui.MapLinkComponent;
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

/**
 * A link of a map between two symbols: added between the two selected symbols, or its label
 * changed.
 */
public class AddLink extends ClientScreen
{
	private static AddLink screen = null;
	private boolean modify;
	private String mapName;
	private DefaultMapModel model;
	private JLabel ends = new JLabel();
	private JTextField label = new JTextField();
	/**
	 * Properties of the link being edited. They are replaced on each fetchInitialValues or
	 * populateData, and save writes them to the model.
	 */
	private Properties link = new Properties();

	public static AddLink getScreenInstance()
	{
		if(screen == null)
		{
			screen = new AddLink();
		}
		return screen;
	}

	private AddLink()
	{
		super("Link");
	}

	public void setModify(boolean modify)
	{
		this.modify = modify;
		setTitle(modify ? "Modify Link" : "Add Link");
	}

	public void init()
	{
		// ends gets a parent once init has added the fields, so later calls return before building
		// the form again.
		if(ends.getParent() != null)
		{
			return;
		}
		JPanel fields = new JPanel(new GridLayout(2, 2));
		fields.add(new JLabel("Between"));
		fields.add(ends);
		fields.add(new JLabel("Label"));
		fields.add(label);
		getContentPane().add(fields, BorderLayout.NORTH);
		button("OK", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
	}

	public void setMapModel(DefaultMapModel model)
	{
		this.model = model;
	}

	public void setMapName(String mapName)
	{
		this.mapName = mapName;
	}

	/** A new link between the two selected symbols. */
	public void fetchInitialValues(Properties props)
	{
		// At least two symbols must be selected, and only the first two are used. With fewer,
		// elementAt throws. The props argument is not read.
		Vector selected = model.getSelectedSymbols();
		String source = ((MapSymbolComponent) selected.elementAt(0)).getName();
		String dest = ((MapSymbolComponent) selected.elementAt(1)).getName();
		link = new Properties();
		// The link is named from its two ends, for example source "r1" and dest "sw2" give
		// "r1-sw2".
		link.setProperty("name", source + "-" + dest);
		link.setProperty("source", source);
		link.setProperty("dest", dest);
		showLink();
	}

	/** The link to change: the map's link of that name, else the given properties. */
	public void populateData(Properties props)
	{
		MapLinkComponent known = model.getLinkByName(props.getProperty("name"));
		// Uses the model's link of that name when there is one. Otherwise it uses a clone, so
		// edits do not reach the caller's Properties.
		link = known != null ? known.getProperties() : (Properties) props.clone();
		showLink();
	}

	private void showLink()
	{
		ends.setText(link.getProperty("source") + " - " + link.getProperty("dest"));
		// A link without a label shows an empty field.
		label.setText(link.getProperty("label", ""));
	}

	protected void showResponse(Properties response)
	{
	}

	void save()
	{
		// The label is set as typed, so a blank field clears it.
		link.setProperty("label", label.getText().trim());
		if(modify)
		{
			// In modify mode the link is looked up by its "name", so that property must match the
			// link already in the model.
			model.updateSymbol(link.getProperty("name"), link, true);
		}
		else
		{
			MapLinkComponent object = new MapLinkComponent();
			object.setProperties(link);
			model.addObject(object, true);
		}
		setVisible(false);
	}
}
