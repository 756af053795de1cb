package com.adventnet.me.opmanager.server.scheduler.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rows of scheduler tables, by table. A row read from a join of Schedule with its detail tables
 * stands for those detail tables too: it holds their columns (PS_, CS_, COS_).
 */
public class DataObject
{
	private static final String[][] DETAIL_KEYS = {{"PeriodicSchedule", "PS_SCHEDULEID"}, {"CalendarSchedule", "CS_SCHEDULEID"}, {"CompositeSchedule", "COS_SCHEDULEID"}};
	private LinkedHashMap tables = new LinkedHashMap();

	public void addRow(Row row)
	{
		List rows = (List) tables.get(row.getTableName());
		if(rows == null)
		{
			rows = new ArrayList();
			tables.put(row.getTableName(), rows);
		}
		rows.add(row);
	}

	/** The rows of the table; empty when there is none. */
	public List getRows(String table)
	{
		List rows = (List) tables.get(table);
		return rows == null ? new ArrayList() : rows;
	}

	/** The first row of the table, or the joined row that holds its columns; null when there is none. */
	public Row getFirstRow(String table)
	{
		List rows = getRows(table);
		return rows.isEmpty() ? joinedRow(table) : (Row) rows.get(0);
	}

	public boolean containsTable(String table)
	{
		return !getRows(table).isEmpty() || joinedRow(table) != null;
	}

	private Row joinedRow(String table)
	{
		for(int i = 0; i < DETAIL_KEYS.length; i++)
		{
			if(DETAIL_KEYS[i][0].equals(table))
			{
				List rows = getRows("Schedule");
				for(int r = 0; r < rows.size(); r++)
				{
					if(((Row) rows.get(r)).get(DETAIL_KEYS[i][1]) != null)
					{
						return (Row) rows.get(r);
					}
				}
			}
		}
		return null;
	}

	public List getTableNames()
	{
		return new ArrayList(tables.keySet());
	}

	public String toString()
	{
		return tables.toString();
	}
}
