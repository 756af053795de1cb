/*
 * Shows the server's trap parsers as a table of parser name and trap, lets the user add, delete
 * and edit rows, and sends back only the differences. fetchValues empties the table and asks the
 * server for the list, with this screen as the callback. showResponse fills the rows sorted by
 * name and keeps the reply's table in loaded as the baseline. save compares the rows with that
 * baseline, sends separate add, modify and delete requests, each only when it is non-empty, and
 * then reloads.
 */
package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.commlayer.OpManagerClientConnection;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The server's trap parsers: added, changed and deleted row by row.
 */
public class TrapParserUI extends ClientScreen
{
	private static TrapParserUI screen = null;
	private DefaultTableModel model = new DefaultTableModel(new String[] {"Parser", "Trap"}, 0);
	private JTable table = new JTable(model);
	/**
	 * Baseline of the last reply, from parser name to trap. Before any reply it is empty, so save
	 * treats every named row as new.
	 */
	private Hashtable loaded = new Hashtable();

	public static TrapParserUI getScreenInstance()
	{
		if(screen == null)
		{
			screen = new TrapParserUI();
		}
		return screen;
	}

	private TrapParserUI()
	{
		super("Trap Parsers");
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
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
				if(table.getSelectedRow() >= 0)
				{
					model.removeRow(table.getSelectedRow());
				}
			}
		});
		button("Add", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.addRow(new Object[] {"", ""});
			}
		});
	}

	public void fetchValues()
	{
		// The table is cleared before the request so that the reply's rows replace the old ones
		// instead of being appended to them.
		model.setRowCount(0);
		OpManagerClientConnection.getInstance().sendRequestToServer(310, new Properties(), this);
	}

	protected void showResponse(Properties response)
	{
		loaded = (Hashtable) response.get("GET_TRAP_PARSERS");
		// Sorting by key puts the rows in alphabetical order of parser name, for example "b", "a"
		// becomes "a", "b".
		TreeMap parsers = new TreeMap(loaded);
		Object[] names = parsers.keySet().toArray();
		for(int i = 0; i < names.length; i++)
		{
			model.addRow(new Object[] {names[i], parsers.get(names[i])});
		}
	}

	/** Sends the new, changed and deleted parsers. */
	void save()
	{
		Hashtable added = new Hashtable();
		Hashtable changed = new Hashtable();
		Vector deleted = new Vector(loaded.keySet());
		for(int i = 0; i < model.getRowCount(); i++)
		{
			// Names are trimmed, and a row with a blank name is skipped. An added row left empty
			// is therefore neither added nor kept from deletion.
			String name = ((String) model.getValueAt(i, 0)).trim();
			Object trap = model.getValueAt(i, 1);
			if(name.length() == 0)
			{
				continue;
			}
			// Whatever stays in deleted after the loop is a loaded name that has no row. A renamed
			// row therefore becomes a delete of the old name plus an add of the new one.
			deleted.removeElement(name);
			if(!loaded.containsKey(name))
			{
				added.put(name, trap);
			}
			else if(!loaded.get(name).equals(trap))
			{
				changed.put(name, trap);
			}
		}
		// The add, modify and delete requests are sent in that order, each waiting for its reply
		// before the next.
		send(311, "ADD_TRAP_PARSERS", added, added.isEmpty());
		send(312, "MOD_TRAP_PARSERS", changed, changed.isEmpty());
		send(313, "DEL_TRAP_PARSERS", deleted, deleted.isEmpty());
		// Reloading refreshes both the rows and the baseline, so a second save does not resend the
		// same changes.
		fetchValues();
	}

	private void send(int requestID, String key, Object value, boolean empty)
	{
		// When nothing changed in that group, no request is sent for it.
		if(!empty)
		{
			Properties props = new Properties();
			props.put(key, value);
			isError(OpManagerClientConnection.getInstance().syncSendRequestToServer(requestID, props));
		}
	}
}
