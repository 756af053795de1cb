package com.adventnet.me.opmanager.client.util;

import com.adventnet.me.opmanager.client.ClientScreen;
import com.adventnet.nms.util.NmsClientUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JComboBox;

/**
 * The user's home page: the panel of the client's tree chosen to show first.
 */
public class SetHomePage extends ClientScreen
{
	private static SetHomePage screen = null;
	private JComboBox pages = new JComboBox();

	private SetHomePage()
	{
		super("Home Page");
		getContentPane().add(pages, BorderLayout.NORTH);
		button("OK", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				RequestSender.setHomePage((String) pages.getSelectedItem(), SetHomePage.this);
			}
		});
		setSize(360, 120);
	}

	/** Shows the panels of the tree to choose the home page from. */
	public static void showHomePage()
	{
		if(screen == null)
		{
			screen = new SetHomePage();
		}
		screen.pages.removeAllItems();
		Object[] panels = new TreeSet(NmsClientUtil.getMainPanel().panelList.keySet()).toArray();
		for(int i = 0; i < panels.length; i++)
		{
			screen.pages.addItem(panels[i]);
		}
		screen.pages.setSelectedItem(NmsClientUtil.panelBeingViewed);
		screen.setVisible(true);
	}

	protected void showResponse(Properties response)
	{
		setVisible(false);
	}
}
