package com.adventnet.me.opmanager.server.scheduler.persistence;

import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One row of a scheduler table: its column values by name, in the order they were set.
 * Date and time values are kept as Timestamps.
 */
public class Row
{
	private static Hashtable primaryKeys = new Hashtable();
	private String tableName;
	private LinkedHashMap values = new LinkedHashMap();

	public Row(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void set(String column, Object value)
	{
		values.put(column, value instanceof LocalDateTime ? Timestamp.valueOf((LocalDateTime) value) : value);
	}

	public Object get(String column)
	{
		return values.get(column);
	}

	public Long getLong(String column)
	{
		Object value = get(column);
		return value == null ? null : Long.valueOf(((Number) value).longValue());
	}

	public String getString(String column)
	{
		Object value = get(column);
		return value == null ? null : value.toString();
	}

	public String[] getColumns()
	{
		return (String[]) values.keySet().toArray(new String[0]);
	}

	/** The primary key columns of the row's table, read once from the database. */
	public String[] getPKColumns() throws Exception
	{
		synchronized(primaryKeys)
		{
			String[] keys = (String[]) primaryKeys.get(tableName);
			if(keys == null)
			{
				List list = new ArrayList();
				ResultSet rs = NmsUtil.relapi.getConnectionPool().getConnection().getMetaData().getPrimaryKeys(null, null, tableName);
				while(rs.next())
				{
					list.add(rs.getString("COLUMN_NAME"));
				}
				rs.close();
				keys = (String[]) list.toArray(new String[0]);
				primaryKeys.put(tableName, keys);
			}
			return keys;
		}
	}

	public String toString()
	{
		return tableName + values;
	}
}
