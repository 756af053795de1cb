package com.adventnet.me.opmanager.server.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Checks mail servers before notifications are sent, and gives the secondary server to fall
 * back on.
 */
public class MailServerHandler
{
	private static MailServerHandler handle = new MailServerHandler();

	public static MailServerHandler getInstance()
	{
		return handle;
	}

	/**
	 * True when an SMTP server answers with its ready greeting (220) at the host and port within
	 * 10 seconds. The account is checked when the mail is sent.
	 */
	public boolean checkMailServer(String server, String port, String userName, String password)
	{
		try
		{
			Socket socket = new Socket();
			try
			{
				socket.connect(new InetSocketAddress(server, Integer.parseInt(port.trim())), 10000);
				socket.setSoTimeout(10000);
				String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				return greeting != null && greeting.startsWith("220");
			}
			finally
			{
				socket.close();
			}
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/** Keys mailservername, mailserverport, mailusername and mailpassword, or null when none is set. */
	public Properties getSecondaryMailServer()
	{
		Properties secondary = RelationalMailServer.getInstance().getMailServerSettings(2);
		if(secondary != null)
		{
			secondary.setProperty("mailusername", secondary.getProperty("mailusername", ""));
			secondary.setProperty("mailpassword", secondary.getProperty("mailpassword", ""));
		}
		return secondary;
	}
}
