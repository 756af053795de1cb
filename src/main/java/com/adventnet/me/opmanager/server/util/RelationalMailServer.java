package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * The mail server settings stored in table MailServerSettings: ID 1 is the primary server, ID 2
 * the secondary one.
 */
public class RelationalMailServer
{
	private static RelationalMailServer handle = new RelationalMailServer();

	public static RelationalMailServer getInstance()
	{
		return handle;
	}

	/**
	 * Keys mailservername, mailserverport, emailid, mailusername and mailpassword (unset ones
	 * are left out), or null when no server of that id is set.
	 */
	public Properties getMailServerSettings(int id)
	{
		String[] keys = {"mailservername", "mailserverport", "emailid", "mailusername", "mailpassword"};
		PreparedStatement ps = null;
		try
		{
			ps = NmsUtil.relapi.getPreparedStatement("select MAILSERVERNAME, MAILSERVERPORT, EMAILID, MAILUSERNAME, MAILPASSWORD from MailServerSettings where ID = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			Properties settings = null;
			if(rs.next())
			{
				settings = new Properties();
				for(int i = 0; i < keys.length; i++)
				{
					if(rs.getString(i + 1) != null)
					{
						settings.setProperty(keys[i], rs.getString(i + 1));
					}
				}
			}
			ps.close();
			return settings;
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while reading the mail server settings", e);
			if(ps != null)
			{
				try
				{
					ps.close();
				}
				catch(Exception ex)
				{
				}
			}
			return null;
		}
	}
}
