package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The host-resource monitoring settings of the devices (the login used to read their
 * resources), kept in table HostResourceDetails.
 */
public class HostResourceAPI
{
	private static HostResourceAPI handle = new HostResourceAPI();

	public static HostResourceAPI getInstance()
	{
		return handle;
	}

	/** The login of the device, or null when none is set. */
	public HRDetails getHRDetails(String name)
	{
		HRDetails details = null;
		try
		{
			PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select USERNAME, PASSWORD from HostResourceDetails where NAME = ?");
			try
			{
				ps.setString(1, name);
				ResultSet rs = ps.executeQuery();
				if(rs.next())
				{
					details = new HRDetails(rs.getString(1), rs.getString(2));
				}
			}
			finally
			{
				ps.close();
			}
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while reading the host resource settings of " + name, e);
		}
		return details;
	}

	/** Removes the settings of a deleted device. */
	public void deleteObject(String name, String type)
	{
		try
		{
			PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("delete from HostResourceDetails where NAME = ?");
			try
			{
				ps.setString(1, name);
				ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while removing the host resource settings of " + name + " (" + type + ")", e);
		}
	}
}
