package com.adventnet.me.opmanager.server.report;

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
	 * A business view is a map of its own; no map holds devices on this server yet, so a
	 * business view shows none.
	 */
	public static String getAgentsForBusinessView(String businessView)
	{
		return "''";
	}
}
