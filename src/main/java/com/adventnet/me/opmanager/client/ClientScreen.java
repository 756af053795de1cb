package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.commlayer.OpManagerClientCallBack;
import com.adventnet.me.opmanager.client.util.RequestSender;
import com.adventnet.nms.util.NmsClientUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A product screen: a dialog of the main window that shows the server's replies to its requests,
 * a table of them, and its buttons at the bottom. A reply is shown on the event thread; a reply
 * with an ERROR shows it on the status line.
 */
public abstract class ClientScreen extends JDialog implements OpManagerClientCallBack
{
	protected JPanel buttons = new JPanel();
	protected JTabbedPane panels;

	protected ClientScreen(String title)
	{
		super(NmsClientUtil.getParentFrame(), title);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		button("Close", new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				setVisible(false);
			}
		});
		setSize(520, 380);
	}

	/** A table of the columns, of which those from first to last may be edited; a column of Booleans shows check boxes; at an edge of the dialog it is a few rows high. */
	protected DefaultTableModel table(String[] columns, final int first, final int last, String place)
	{
		DefaultTableModel model = new DefaultTableModel(columns, 0)
		{
			public Class getColumnClass(int column)
			{
				return getRowCount() > 0 && getValueAt(0, column) instanceof Boolean ? Boolean.class : Object.class;
			}

			public boolean isCellEditable(int row, int column)
			{
				return column >= first && column <= last;
			}
		};
		JTable table = new JTable(model);
		table.setPreferredScrollableViewportSize(new Dimension(450, 100));
		getContentPane().add(new JScrollPane(table), place);
		return model;
	}

	protected JButton button(String text, ActionListener listener)
	{
		JButton button = new JButton(text);
		button.addActionListener(listener);
		buttons.add(button, 0);
		return button;
	}

	public void show()
	{
		NmsClientUtil.centerWindow(this);
		super.show();
	}

	public void receiveResponse(int requestID, final Properties response)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if(!isError(response))
				{
					showResponse(response);
				}
			}
		});
	}

	/** True when the reply is an error, which goes to the status line. */
	protected static boolean isError(Properties reply)
	{
		if(reply.getProperty("ERROR") == null)
		{
			return false;
		}
		NmsClientUtil.showStatusOnLabel(reply.getProperty("ERROR"), NmsClientUtil.ERROR_COLOR);
		return true;
	}

	/** Asks for the devices: the objects that have a category. */
	protected void requestDevices()
	{
		Properties devices = new Properties();
		devices.setProperty("category", "*");
		RequestSender.getObjectPropsWithProps(devices, this);
	}

	/** Shows the panel of that title. */
	public void showPanel(String panelName)
	{
		int index = panels.indexOfTab(panelName);
		if(index >= 0)
		{
			panels.setSelectedIndex(index);
		}
	}

	/** Shows a reply of the server, on the event thread. */
	protected abstract void showResponse(Properties response);
}
