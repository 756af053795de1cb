package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The interfaces and switch ports of a device whose up/down alarms are not notified, kept by
 * ifIndex in table NotNotifiedInterfaces (TYPE "IF" or "PORT").
 */
public class OpManagerDBUtil
{
	private static OpManagerDBUtil handle = new OpManagerDBUtil();

	public static OpManagerDBUtil getInstance()
	{
		return handle;
	}

	public ArrayList getInterfacesNotToNotify(String device)
	{
		return getNotNotified(device, "IF");
	}

	public ArrayList getSwitchPortsNotToNotify(String device)
	{
		return getNotNotified(device, "PORT");
	}

	private ArrayList getNotNotified(String device, String type)
	{
		ArrayList list = new ArrayList();
		PreparedStatement ps = null;
		try
		{
			ps = NmsUtil.relapi.getPreparedStatement("select IFINDEX from NotNotifiedInterfaces where DEVICE = ? and TYPE = ?");
			ps.setString(1, device);
			ps.setString(2, type);
			ResultSet rs = ps.executeQuery();
			while(rs.next())
			{
				list.add(rs.getString(1));
			}
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while reading the interfaces not to notify of " + device, e);
		}
		finally
		{
			// closing the statement closes its result set too
			try
			{
				if(ps != null)
				{
					ps.close();
				}
			}
			catch(Exception e)
			{
			}
		}
		return list;
	}
}
