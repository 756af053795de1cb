/*
 * Edits the server's custom services in one tab and lists data collection definitions in another.
 * sendRequest asks for both lists, and showResponse handles either reply by its key, replacing
 * only that tab's rows. save compares the service rows with loaded, the service map last received.
 * It sends an add for each new name, a modify for each changed one and a delete for each name no
 * longer in the table, passing this screen with each request.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The server's settings: the custom services that discovery looks for on a port (added, changed
 * and deleted) and the data collection definitions (Monitors).
 */
public class OpManagerSettings extends ClientScreen
{
	private static OpManagerSettings screen = null;
	/**
	 * The models and the services table are built with the object, not in init, so the Delete
	 * button can read the selected row.
	 */
	private DefaultTableModel services = new DefaultTableModel(new String[] {"Service", "Port", "Protocol", "Timeout"}, 0);
	private JTable servicesTable = new JTable(services);
	private DefaultTableModel monitors = new DefaultTableModel(new String[] {"Monitor", "OID"}, 0);
	private Hashtable loaded = new Hashtable();

	public static OpManagerSettings getScreenInstance()
	{
		if(screen == null)
		{
			screen = new OpManagerSettings();
		}
		return screen;
	}

	private OpManagerSettings()
	{
		super("Settings");
	}

	public void init()
	{
		if(panels != null)
		{
			return;
		}
		panels = new JTabbedPane();
		panels.addTab("Services", new JScrollPane(servicesTable));
		panels.addTab("Monitors", new JScrollPane(new JTable(monitors)));
		getContentPane().add(panels);
		button("Save", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		button("Delete", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(servicesTable.getSelectedRow() >= 0)
				{
					services.removeRow(servicesTable.getSelectedRow());
				}
			}
		});
		button("Add", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				services.addRow(new Object[] {"", "", "TCP", "1"});
			}
		});
	}

	public void sendRequest()
	{
		RequestSender.getSupportedServicesList(this);
		RequestSender.getDataCollectionParameters(this);
	}

	protected void showResponse(Properties response)
	{
		if(response.get("ServiceList") != null)
		{
			services.setRowCount(0);
			// The received map replaces the baseline, so a later save compares against this reply.
			loaded = (Hashtable) response.get("ServiceList");
			TreeMap sorted = new TreeMap(loaded);
			Object[] names = sorted.keySet().toArray();
			for(int i = 0; i < names.length; i++)
			{
				Properties service = (Properties) sorted.get(names[i]);
				services.addRow(new Object[] {names[i], service.getProperty("PortNo"), service.getProperty("Protocol"), service.getProperty("Timeout")});
			}
		}
		Vector definitions = (Vector) response.get("DataCollectionParameters");
		if(definitions != null)
		{
			monitors.setRowCount(0);
		}
		for(int i = 0; definitions != null && i < definitions.size(); i++)
		{
			Properties definition = (Properties) definitions.elementAt(i);
			monitors.addRow(new Object[] {definition.getProperty("name"), definition.getProperty("oid")});
		}
	}

	/** Sends the new, changed and deleted services; each answer lists them all again. */
	void save()
	{
		// Every loaded name starts out as deleted and is struck off when its row is found; the
		// names left over are deleted at the end.
		Vector deleted = new Vector(loaded.keySet());
		for(int i = 0; i < services.getRowCount(); i++)
		{
			String name = ((String) services.getValueAt(i, 0)).trim();
			if(name.length() == 0)
			{
				// Rows with a blank name are skipped, so a row that was added but not filled in
				// sends nothing.
				continue;
			}
			deleted.removeElement(name);
			String port = (String) services.getValueAt(i, 1);
			String protocol = (String) services.getValueAt(i, 2);
			int timeout;
			try
			{
				timeout = Integer.parseInt(((String) services.getValueAt(i, 3)).trim());
			}
			catch(NumberFormatException ex)
			{
				// A timeout that is not a whole number skips the row; its name has already been
				// struck off, so the service is neither changed nor deleted.
				continue;
			}
			Properties service = (Properties) loaded.get(name);
			// A known service keeps its Scripts vector in the request; a new one sends an empty
			// vector.
			Vector scripts = service == null || service.get("Scripts") == null ? new Vector() : (Vector) service.get("Scripts");
			if(service == null)
			{
				RequestSender.addNewCustomService(name, port, timeout, protocol, scripts, this);
			}
			else if(!port.equals(service.getProperty("PortNo")) || !protocol.equals(service.getProperty("Protocol")) || !String.valueOf(timeout).equals(service.getProperty("Timeout")))
			{
				// The timeout is compared as a decimal string, so " 30" typed over a stored 30 is
				// trimmed and parsed to "30" and counts as unchanged.
				RequestSender.modifyCustomService(name, port, timeout, protocol, scripts, this);
			}
		}
		for(int i = 0; i < deleted.size(); i++)
		{
			RequestSender.deleteCustomService((String) deleted.elementAt(i), this);
		}
	}
}
