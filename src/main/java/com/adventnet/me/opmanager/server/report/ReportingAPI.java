package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Runs the report queries on the collected data. A query names its statistics table $tableName and
 * its value columns $minColumn, $maxColumn and $avgColumn: they are filled with the table that
 * ReportUtil picks for the start of the time window. The raw data lies in one table a day
 * (STATSDATA<month>_<day>_<year>): the days of the window that have a table are read together.
 * A summary table that does not exist yet falls back to the raw tables.
 */
public class ReportingAPI
{
	private static final String STATS_ALIAS = "STATSDATA";

	private static ReportingAPI api = new ReportingAPI();

	public static ReportingAPI getInstance()
	{
		return api;
	}

	/**
	 * The rows of the query, a Vector of String cells each; empty when there is no data.
	 */
	public Vector getResultVector(String query, long startTime, long endTime)
	{
		return getResultVector(query, new Object[0], startTime, endTime);
	}

	/**
	 * The rows of the query whose ? parameters take the values.
	 */
	public Vector getResultVector(String query, Object[] values, long startTime, long endTime)
	{
		Vector rows = new Vector();
		String sql = fillQuery(query, startTime, endTime);
		if(sql == null)
		{
			return rows;
		}
		PreparedStatement ps = null;
		try
		{
			ps = NmsUtil.relapi.getPreparedStatement(sql);
			for(int i = 0; i < values.length; i++)
			{
				ps.setObject(i + 1, values[i]);
			}
			ResultSet rs = NmsUtil.relapi.executeQuery(ps);
			int columns = rs.getMetaData().getColumnCount();
			while(rs.next())
			{
				Vector row = new Vector();
				for(int i = 1; i <= columns; i++)
				{
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while running the report query " + sql, e);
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
		return rows;
	}

	/**
	 * The rows of the query under the given column names.
	 */
	public DefaultTableModel getTableModelForQuery(String query, Object[] columnNames, long startTime, long endTime)
	{
		String sql = fillQuery(query, startTime, endTime);
		if(sql == null)
		{
			return new DefaultTableModel(columnNames, 0);
		}
		PreparedStatement ps = null;
		try
		{
			ps = NmsUtil.relapi.getPreparedStatement(sql);
			return ReportUtil.getResultSetsAsTableModel(NmsUtil.relapi.executeQuery(ps), columnNames);
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while running the report query " + sql, e);
			return new DefaultTableModel(columnNames, 0);
		}
		finally
		{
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
	}

	/**
	 * The query with its table and columns filled in, or null when the window has no data table.
	 */
	String fillQuery(String query, long startTime, long endTime)
	{
		if(query == null || query.indexOf("$tableName") < 0)
		{
			return query;
		}
		ReportUtil util = ReportUtil.getInstance();
		Properties keys = new Properties();
		String table = startTime > 0 ? util.getMoreGranularTableName(startTime) : ReportUtil.RAW_DATA_TABLE;
		if(!table.equals(ReportUtil.RAW_DATA_TABLE) && util.isTableExist(table))
		{
			keys.setProperty("$tableName", table);
			keys.setProperty("$minColumn", ReportUtil.MINVALUE_COLUMN);
			keys.setProperty("$maxColumn", ReportUtil.MAXVALUE_COLUMN);
			keys.setProperty("$avgColumn", ReportUtil.VALUE_COLUMN);
			return util.replaceKeysByValues(query, keys);
		}
		Vector tables = getRawTables(startTime, endTime);
		if(tables.isEmpty())
		{
			return null;
		}
		if(tables.size() == 1)
		{
			keys.setProperty("$tableName", (String)tables.get(0));
		}
		else
		{
			StringBuffer union = new StringBuffer("(");
			for(int i = 0; i < tables.size(); i++)
			{
				union.append(i > 0 ? " union all " : "").append("select POLLID, INSTANCE, TTIME, VAL from ").append(tables.get(i));
			}
			query = query.replace("$tableName.", STATS_ALIAS + ".");
			keys.setProperty("$tableName", union.append(") ").append(STATS_ALIAS).toString());
		}
		keys.setProperty("$minColumn", ReportUtil.VALUE_COLUMN);
		keys.setProperty("$maxColumn", ReportUtil.VALUE_COLUMN);
		keys.setProperty("$avgColumn", ReportUtil.VALUE_COLUMN);
		return util.replaceKeysByValues(query, keys);
	}

	/**
	 * The raw tables that exist for the days from startTime to endTime (today for no time).
	 */
	private Vector getRawTables(long startTime, long endTime)
	{
		long now = System.currentTimeMillis();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(startTime > 0 ? startTime : now);
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(endTime > 0 ? Math.min(endTime, now) : now);
		Vector tables = new Vector();
		while(!day.after(last) || sameDay(day, last))
		{
			String table = ReportUtil.getRawTableName(day);
			if(ReportUtil.getInstance().isTableExist(table))
			{
				tables.add(table);
			}
			if(sameDay(day, last))
			{
				break;
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return tables;
	}

	private static boolean sameDay(Calendar a, Calendar b)
	{
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
