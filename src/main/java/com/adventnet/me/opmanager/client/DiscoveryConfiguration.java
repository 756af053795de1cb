/*
 * Reads the server's discovery configuration file and splits it into two read-only tables: SEED
 * lines give addresses, and other lines give parameter and value pairs. Unlike the other screens,
 * sendRequest fetches the file synchronously and shows the reply itself, so the rows appear before
 * it returns. init must run first to create the models.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;

import java.awt.BorderLayout;
import java.io.StringReader;
import java.io.BufferedReader;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The server's discovery settings (conf/discovery.conf): the seed addresses and the SNMP
 * parameters, each on its panel.
 */
public class DiscoveryConfiguration extends ClientScreen
{
	private static DiscoveryConfiguration screen = null;
	private DefaultTableModel seeds;
	private DefaultTableModel parameters;

	public static DiscoveryConfiguration getScreenInstance()
	{
		if(screen == null)
		{
			screen = new DiscoveryConfiguration();
		}
		return screen;
	}

	private DiscoveryConfiguration()
	{
		super("Discovery");
	}

	public void init()
	{
		if(panels != null)
		{
			return;
		}
		panels = new JTabbedPane();
		seeds = new DefaultTableModel(new String[] {"Address"}, 0);
		parameters = new DefaultTableModel(new String[] {"Parameter", "Value"}, 0);
		panels.addTab("Seeds", new JScrollPane(new JTable(seeds)));
		panels.addTab("Parameters", new JScrollPane(new JTable(parameters)));
		getContentPane().add(panels, BorderLayout.CENTER);
	}

	/** Reads the settings over the request channel, at once. */
	public void sendRequest()
	{
		seeds.setRowCount(0);
		parameters.setRowCount(0);
		Properties reply = RequestSender.getFileFromServer("conf/discovery.conf");
		if(!isError(reply))
		{
			showResponse(reply);
		}
	}

	protected void showResponse(Properties response)
	{
		try
		{
			BufferedReader lines = new BufferedReader(new StringReader(response.getProperty("FileContent")));
			for(String line = lines.readLine(); line != null; line = lines.readLine())
			{
				// Each line is split at its first run of whitespace into a key and the rest: "SEED
				// host1" gives SEED and host1, and "TIMEOUT 5 10" gives TIMEOUT and "5 10".
				String[] parts = line.trim().split("\\s+", 2);
				// Comment lines, blank lines and lines with only a key are skipped.
				if(line.trim().startsWith("#") || parts.length < 2)
				{
					continue;
				}
				if(parts[0].equals("SEED"))
				{
					seeds.addRow(new Object[] {parts[1]});
				}
				else
				{
					// The two-element array itself becomes the parameter row.
					parameters.addRow(parts);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
