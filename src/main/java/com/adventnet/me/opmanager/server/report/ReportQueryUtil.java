package com.adventnet.me.opmanager.server.report;

import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The devices a report may show, as a list ready for a SQL "in (...)", or null for no
 * restriction.
 */
public class ReportQueryUtil
{
	/**
	 * Users are not restricted to some devices here: every user sees every device.
	 */
	public static String getAgentsForUser(String userName)
	{
		return null;
	}

	/**
	 * A business view is a map of its own, "<view>_bview.netmap": its devices are the nodes its
	 * symbols stand for. With none, the list holds only the empty name, so a report shows no
	 * device.
	 */
	public static String getAgentsForBusinessView(String businessView)
	{
		StringBuffer agents = new StringBuffer();
		PreparedStatement ps = null;
		try
		{
			ps = NmsUtil.relapi.getPreparedStatement("select distinct MapSymbol.objName from MapSymbol join Node on Node.name = MapSymbol.objName where MapSymbol.mapName = ?");
			ps.setString(1, businessView + "_bview.netmap");
			ResultSet rs = ps.executeQuery();
			while(rs.next())
			{
				if(agents.length() > 0)
					agents.append(",");
				agents.append("'" + rs.getString(1).replaceAll("'", "''") + "'");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(ps != null)
			{
				try
				{
					ps.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return agents.length() > 0 ? agents.toString() : "''";
	}
}
