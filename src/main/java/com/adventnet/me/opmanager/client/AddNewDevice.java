package com.adventnet.me.opmanager.client;

import com.adventnet.me.opmanager.client.util.RequestSender;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Adds a device by its name: the server discovers it at its address and answers with its
 * properties, or with the error of a device it does not know.
 */
public class AddNewDevice extends ClientScreen
{
	private JTextField name = new JTextField();

	public AddNewDevice()
	{
		super("Add Device");
	}

	public void init()
	{
		JPanel fields = new JPanel(new GridLayout(1, 2));
		fields.add(new JLabel("Device Name"));
		fields.add(name);
		getContentPane().add(fields, BorderLayout.NORTH);
		button("Add", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				add();
			}
		});
		setSize(400, 120);
	}

	void add()
	{
		Properties props = new Properties();
		props.setProperty("name", name.getText().trim());
		Properties reply = RequestSender.reDiscover(props);
		if(!isError(reply))
		{
			showResponse(reply);
		}
	}

	protected void showResponse(Properties response)
	{
		setVisible(false);
	}
}
