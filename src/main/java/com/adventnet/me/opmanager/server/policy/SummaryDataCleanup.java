/*
 * Drops the raw data day tables older than DeleteAfter days (default 7). It lists the tables whose
 * names start with STATSDATA, reads the month, day and year from each matching name, and collects
 * the tables dated before the cutoff. The collected tables are dropped only after the listing's
 * result set is closed.
 */
package com.adventnet.me.opmanager.server.policy;

import com.adventnet.management.policydb.Policy;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The policy that keeps the raw collected data for DeleteAfter days: the day tables
 * STATSDATA<month>_<day>_<year> of older days are dropped.
 */
public class SummaryDataCleanup extends Policy
{
	private static final Pattern DAY_TABLE = Pattern.compile("STATSDATA(\\d+)_(\\d+)_(\\d+)");

	public void executePolicy() throws Exception
	{
		int days = Integer.parseInt(getProperties().getProperty("DeleteAfter", "7"));
		Calendar oldest = Calendar.getInstance();
		oldest.add(Calendar.DAY_OF_MONTH, -days);
		Vector old = new Vector();
		ResultSet rs = NmsUtil.relapi.query("show tables like 'STATSDATA%'");
		while(rs.next())
		{
			Matcher m = DAY_TABLE.matcher(rs.getString(1));
			if(m.matches())
			{
				Calendar day = Calendar.getInstance();
				// Calendar months count from 0, so a name's month 3 becomes month 2 (March); the
				// current time of day is kept, so the cutoff day's own table is not before oldest
				// and stays.
				day.set(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(1)) - 1, Integer.parseInt(m.group(2)));
				if(day.before(oldest))
				{
					old.addElement(rs.getString(1));
				}
			}
		}
		rs.close();
		for(int i = 0; i < old.size(); i++)
		{
			OpManagerLogger.printLog(4, "Dropping the collected data of " + old.elementAt(i));
			NmsUtil.relapi.execute("DROP TABLE " + old.elementAt(i));
		}
	}
}
