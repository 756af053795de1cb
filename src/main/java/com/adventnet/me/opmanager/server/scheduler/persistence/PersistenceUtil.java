/*
 * Builds SQL text by concatenation and runs it through one shared RelationalAPI handle to read,
 * insert, update and delete rows of the schedule, maintenance task, maintenance device and task
 * input tables. Reads go through constructDO, which turns each result row into a Row of one named
 * table inside a DataObject. Writes walk the Rows a DataObject holds and turn each one into an
 * insert or update statement through insertRow and updateRow. All methods are static and share one
 * SimpleDateFormat for timestamp literals, and statements and result sets are closed in finally
 * blocks through close.
 */
package com.adventnet.me.opmanager.server.scheduler.persistence;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * PersistenceUtil :			This class contains the methods used
 * 					for connecting to Database Server and
 * 					getting the data from the database for
 * 					a particular query and inserting the data
 * 					which is created by the user.
 */
public class PersistenceUtil
{

	/**
	 * Copied from NmsUtil once, when the class loads, so every method uses the handle present at
	 * that moment.
	 */
	private static RelationalAPI relapi = NmsUtil.relapi;
	/**
	 * Turns Timestamp values into the quoted literal text used by both insertRow and
	 * formUpdateQuery.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //No I18N

	// id
	public static long getMaxScheduleID() throws Exception
	{
		// getDataFromDB gives -1 only when no row comes back; max over an empty table still
		// returns one row holding SQL NULL, which JDBC getLong reads as 0.
		return getDataFromDB("select max(S_SCHEDULEID) from Schedule");
	}

	public static long getIDByNameForSchedule(String scheduleName) throws Exception
	{
		// A name such as night's run is sent as 'night''s run'. When several schedules share a
		// name, the last row read wins, and no match gives -1.
		return getDataFromDB("select S_SCHEDULEID from Schedule where S_SCHEDULENAME = '"+escapeLiteral(scheduleName)+"'");
	}

	// CRUD
	public static long addSchedule(DataObject dobj) throws Exception
	{
		// Nothing is written unless the DataObject holds a Schedule row.
		Row scheduleRow = dobj.getFirstRow("Schedule"); //No I18N
		if(scheduleRow == null){ return -1; }
		Object nextVal = null;
		// Schedule goes in first, then the sub-schedule tables, the task and its devices; a table
		// the DataObject lacks is skipped by insertRows.
		try
		{
			// insert Schedule table
			insertRows(dobj, "Schedule"); //No I18N

			//insert the calendar schedule
			insertRows(dobj, "CalendarSchedule"); //No I18N

			//insert the Periocic schedule
			insertRows(dobj, "PeriodicSchedule"); //No I18N

			//insert the Composite schedule
			insertRows(dobj, "CompositeSchedule"); //No I18N

			//insert the Maintenance table
			insertRows(dobj, "MaintenanceTask"); //No I18N

			addMDs(dobj);

		}
		catch (Exception e)
		{
			// The trace is printed and the exception rethrown; rows inserted before the failing
			// one are not removed here.
			e.printStackTrace();
			throw e;
		}
		// The same -1 is returned after a successful insert as when no Schedule row exists.
		return -1;
	}

	/**
	 * Errors are printed and swallowed, so the caller never learns whether the delete ran.
	 */
	public static void removeDevice(String deleteDevice)
	{
		try
		{
			String deviceName = deleteDevice;
			String sql = "delete from MaintenanceDevices where MD_NAME = '"+escapeLiteral(deviceName)+"'";
			relapi.execute(sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	public static void removeDevices(String deleteDevice)
	{
		try
		{
			String deviceNames = deleteDevice;
			// The argument goes into the IN list unchanged, so the caller must pass quoted,
			// comma-separated literals such as 'a','b'.
			String sql = "delete from MaintenanceDevices where MD_NAME in ("+deviceNames+")";
			relapi.execute(sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Deletes go through query(sql, true), the same call the reads use, so the returned Statement
	 * still has to be closed.
	 */
	public static void removeSchedule(long id) throws Exception
	{
		String sql = "delete from Schedule where S_SCHEDULEID = "+id; //No I18N
		Statement stmt = null;
		try
		{
			stmt = relapi.query(sql, true);
		}
		finally
		{
			close(stmt, 0);
		}
	}

	//To delete the parent and its child scheduleids
	public static void removeSchedules(long[] id) throws Exception
	{
		// An empty array returns before any query is run.
		StringBuffer subSchBuff = new StringBuffer(100);
		subSchBuff.append("select * from CompositeSchedule where COS_PARENT_SCHEDULEID in ( ");	//NO I18N

		if(id.length > 0){
			for (int i = 0; i < id.length; i++)
			{
				subSchBuff.append(String.valueOf(id[i]));
				if(i+1 != id.length){
					subSchBuff.append(",");	//NO I18N
				}
			}
		}
		else{
			return;
		}
		subSchBuff.append(")");	//NO I18N
		Statement stmt = null;
		try{
			DataObject childSchIDs = constructDO(subSchBuff.toString(), "CompositeSchedule");
			List rows = childSchIDs.getRows("CompositeSchedule");
			StringBuffer deleteSchBuff = new StringBuffer(70);
			deleteSchBuff.append("delete from Schedule where S_SCHEDULEID in ( ");
			for(int i=0; i<rows.size(); i++)
			{
				Row row = (Row)rows.get(i);
				Long schID1 = row.getLong("COS_SUB_SCHEDULEID1");
				Long schID2 = row.getLong("COS_SUB_SCHEDULEID2");
				// Each child adds both sub ids with a trailing comma, and the parent ids appended
				// after always close the list. Parent 5 with children 8 and 9 gives in ( 8,9,5,5?)
				// no, gives in ( 8,9,5).
				deleteSchBuff.append(String.valueOf(schID1)+",");
				deleteSchBuff.append(String.valueOf(schID2)+",");

			}
			for (int i = 0; i < id.length; i++)
			{
				deleteSchBuff.append(String.valueOf(id[i]));
				if(i+1 != id.length){
					deleteSchBuff.append(",");	//NO I18N
				}
			}
			deleteSchBuff.append(")");	//NO I18N
			String sql = deleteSchBuff.toString();
			stmt = relapi.query(sql, true);
		}
		finally
		{
			close(stmt, 0);
		}

	}

	/**
	 * Issues one update per row of every table the DataObject holds, keyed on primary key columns.
	 */
	public static void updateSchedule(DataObject dObj) throws Exception
	{
		updateDO(dObj);
	}

	public static DataObject getSchedule(Long id) throws Exception
	{
		return constructDO("select * from Schedule where S_SCHEDULEID = "+id, "Schedule");
	}

	public static DataObject getSchedule(Long id, boolean includeSubtable) throws Exception
	{
		if(includeSubtable)
		{
			// constructDO files every joined column under the single table name Schedule, so the
			// sub-table columns end up in the same Row as the schedule columns.
			String sql = "select * from Schedule left join PeriodicSchedule on Schedule.S_SCHEDULEID = PeriodicSchedule.PS_SCHEDULEID left join CalendarSchedule on Schedule.S_SCHEDULEID = CalendarSchedule.CS_SCHEDULEID left join CompositeSchedule on Schedule.S_SCHEDULEID = CompositeSchedule.COS_SCHEDULEID where Schedule.S_SCHEDULEID="+id;
			return constructDO(sql, "Schedule");
		}
		else
		{
			return getSchedule(id);
		}
	}

	/**
	 * Only the first result row is read, and each column is stored as text, so SQL NULL becomes
	 * the string "null". An empty result gives null rather than an empty Properties.
	 */
	public static Properties getSpecificMaintenanceTask(String sql) throws Exception
	{
		Properties valProps = null;
		Statement stmt= null;
		ResultSet rs= null;
		NmsLogMgr.SCHEDULE.log("sql inside getSpecificMaintenanceTask() is :"+sql, 4);
		try{
			stmt = relapi.query(sql,true);
			rs = stmt.getResultSet();
			valProps = new Properties();
			ResultSetMetaData metaData = rs.getMetaData();
			int noOfColumns = metaData.getColumnCount();
			if(rs.next())
			{
				for(int i=1; i<=noOfColumns; i++)
				{
					String colName = metaData.getColumnName(i);
					valProps.setProperty(colName, ""+rs.getObject(colName));
				}
			}
		}
		finally
		{
			close(stmt, 0);
			close(rs, 1);
		}
		System.out.println(" Value of valProps before returning... "+valProps);
		if(valProps!=null && valProps.size()==0)
		{
			valProps = null;
		}
		return valProps;
	}

	// MaintainanceTask
	public static Row getMaintenanceTask(long id) throws Exception
	{
		String sql = "select * from MaintenanceTask where MS_INSTANCEID="+id;
		// Throws when no task has this id, unlike the lookup by name.
		return getMaintenanceTask(sql, "MaintenanceTask");
	}

	public static Row getMaintenanceTaskFromTaskName(String MS_NAME) throws Exception
	{
		String sql = "select * from MaintenanceTask where MS_NAME='"+escapeLiteral(MS_NAME)+"'";
		DataObject dobj = constructDO(sql, "MaintenanceTask");
		// No exception when nothing matches; the result is whatever getFirstRow gives for an empty
		// table.
		return dobj.getFirstRow("MaintenanceTask");
	}

	private static Row getMaintenanceTask(String sql, String tabName) throws Exception
	{
		DataObject dobj = constructDO(sql, "MaintenanceTask");
		Row task = dobj.getFirstRow("MaintenanceTask");
		if(task!=null){
			return task;
		}else{
			throw new Exception("No Maintenance Tasks Present");	//No I18N
		}
	}

	public static void removeMaintenanceTask(long id) throws Exception
	{
		String sql = "delete from MaintenanceTask where MS_INSTANCEID = "+id; //No I18N
		Statement stmt = null;
		try
		{
			stmt = relapi.query(sql, true);
		}
		finally
		{
			close(stmt, 0);
		}
	}


	public static void addMDs(DataObject dobj) throws Exception
	{
		//add all rows in MaintenanceDevices tab
		//we asume that the rows have values for InstanceId
		insertRows(dobj, "MaintenanceDevices"); //No I18N
	}

	public static void removeMDs(long maintainanceId) throws Exception
	{
		String sql = "delete from MaintenanceDevices where MD_INSTANCEID = "+maintainanceId; //No I18N
		Statement stmt = null;
		try
		{
			stmt = relapi.query(sql, true);
		}
		finally
		{
			close(stmt, 0);
		}
	}

	public static DataObject getMDs(long id) throws Exception
	{
		return constructDO("select * from MaintenanceDevices where MD_INSTANCEID="+id, "MaintenanceDevices");
	}

	public static DataObject getScheduleWithCompositeRows(long compoScheduleId) throws Exception
	{
		// Returns the CalendarSchedule rows that the composite uses as either its first or its
		// second sub schedule; only cal.* is selected, so each Row holds calendar columns alone.
		return constructDO("select cal.* from CalendarSchedule cal left join CompositeSchedule com1  on cal.CS_SCHEDULEID = com1.COS_SUB_SCHEDULEID1 left join CompositeSchedule com2 on cal.CS_SCHEDULEID = com2.COS_SUB_SCHEDULEID2  where com1.COS_PARENT_SCHEDULEID = "+compoScheduleId+" or com2.COS_PARENT_SCHEDULEID ="+compoScheduleId, "CalendarSchedule");
	}

	public static Row getTaskInputRow(long id) throws Exception
	{
		String sqlQuery = "select * from TaskInput where TI_INSTANCEID = "+id;
		System.out.println("sql inside getTaskInputRow is ==========>"+sqlQuery);	//NO I18N
		DataObject taskInputObj = constructDO(sqlQuery, "TaskInput");
		List rows = taskInputObj.getRows("TaskInput");
		// Only the first matching row is returned, and an empty result is turned into an
		// exception.
		if(rows != null && rows.size() != 0){
			return (Row)rows.get(0);
		}
		else throw new Exception("Failed to fetch TaskInput, ID"+id);
	}

	public static DataObject getTaskInput(long id) throws Exception
	{
		return constructDO("select * from TaskInput where TI_INSTANCEID = "+id, "TaskInput"); //No I18N
	}

	public static void addTaskInput(DataObject dobj) throws Exception
	{
		Row row = dobj.getFirstRow("TaskInput"); //No I18N
		// Only the first TaskInput row is inserted; any others in the DataObject are ignored.
		if(row==null){ return; }
		insertRow(row);
	}

	public static void updateTaskInput(DataObject dObj) throws Exception
	{
		updateDO(dObj);
	}

	public static void removeTaskInput(long id) throws Exception
	{
		String sql = "delete from TaskInput where TI_INSTANCEID = "+id; //No I18N
		Statement stmt = null;
		try
		{
			stmt = relapi.query(sql, true);
		}
		finally
		{
			close(stmt, 0);
		}
	}

	/**
	 * Tables are visited in the order getTableNames gives, and each row becomes its own update
	 * statement.
	 */
	public static void updateDO(DataObject dObj) throws Exception
	{
		List tabs = dObj.getTableNames();
		for(int i=0; i<tabs.size(); i++)
		{
			List rows = dObj.getRows((String)tabs.get(i));
			for(int j=0; j<rows.size(); j++)
			{
				updateRow((Row)rows.get(j));
			}
		}
	}

	public static String getTimestampVal(Date d)
	{
		// The pattern ends at seconds, so milliseconds and nanoseconds of a Timestamp are dropped.
		return format.format(d);
	}

	// Common Code

	private static long getDataFromDB(String sql) throws Exception
	{
		// Reads the first column of every row and keeps the last one read; no rows leaves -1, and
		// SQL NULL reads as 0.
		Statement stmt = null;
		ResultSet rs = null;
		long val = -1;
		try
		{
			stmt = relapi.query(sql, true);
			rs = stmt.getResultSet();
			while(rs.next())
			{
				val = rs.getLong(1);
			}
		}
		finally
		{
			// close ignores null, so a query that fails before stmt or rs is set still reaches the
			// rethrow.
			close(stmt, 0);
			close(rs, 1);
		}
		return val;
	}


	//// general stuff
	public static DataObject constructDO(String sql, String tabName) throws Exception
	{
		DataObject dobj = new DataObject();
		constructDO(sql, dobj, tabName);
		return dobj;
	}

	private static void constructDO(String sql, DataObject dobj, String tabName) throws Exception
	{
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = relapi.query(sql, true);
			rs = stmt.getResultSet();
			constructDO(rs, dobj, tabName);
		}
		finally
		{
			close(stmt, 0);
			close(rs, 1);
		}
	}

	/**
	 * Runs whatever statement text it is given.
	 */
	public static void deleteRows(String sql) throws Exception
	{
		Statement stmt = null;
		try
		{
			stmt = relapi.query(sql, true);
		}
		finally
		{
			close(stmt, 0);
		}
	}

	/**
	 * Each result row becomes one Row named tabName holding every column, and it is added only if
	 * at least one column is non-null. A row (5, null) is added with both columns set, while
	 * (null, null) is dropped, as with an unmatched outer join.
	 */
	private static DataObject constructDO(ResultSet rs, DataObject dobj, String tabName) throws Exception
	{
		ResultSetMetaData md = rs.getMetaData();
		while(rs.next())
		{
			// New maps for each result row keep rows from sharing a Row object.
			HashMap addRows = new HashMap(10);
			HashMap mainTable = new HashMap(10);
			int numColumns = md.getColumnCount();
			for(int i = 1; i <= numColumns; i++)
			{
				String columnName = md.getColumnName(i);
				Row row = (Row)mainTable.get(tabName);
				if(row==null){
					row = new Row(tabName);
					mainTable.put(tabName, row);
				}
				Object obj = rs.getObject(i);
				if(obj!=null){
					addRows.put(tabName, row);
				}
				NmsLogMgr.SCHEDULE.log(" CONST DO : Column Name "+columnName+" Obj "+obj+" Instance "+(obj!=null ? obj.getClass().getName() : "NULL"), 4	);
				row.set(columnName, obj);
			}
			Iterator entries = addRows.keySet().iterator();
			while(entries.hasNext()){
				String tableName = (String)entries.next();
				dobj.addRow((Row)addRows.get(tableName));
			}
		}
		return dobj;
	}

	// utl
	private static String escapeLiteral(String value)
	{
		// Doubling each single quote keeps the value inside the quoted literal it is placed in.
		if(value == null){ return null; }
		return value.replace("'", "''");
	}

	/**
	 * Type 0 closes a Statement and type 1 a ResultSet; close errors are ignored so they cannot
	 * hide an exception already thrown from the try.
	 */
	private static void close(Object obj, int type)
	{
		if(obj==null){ return; }
		try
		{
			if(type==0)
			{
				((Statement)obj).close();
			}
			else if(type==1)
			{
				((ResultSet)obj).close();
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * A table the DataObject does not hold comes back as null and is skipped.
	 */
	private static void insertRows(DataObject dobj, String tabName) throws Exception
	{
		List rows = dobj.getRows(tabName);
		if(rows==null){ return; }
		for(int i=0; i<rows.size(); i++)
		{
			insertRow((Row)rows.get(i));
		}
	}

	/**
	 * Only non-null columns are listed. Timestamps are formatted and quoted, Strings escaped and
	 * quoted, and anything else is written with toString unquoted. MS_NAME="a" and MS_INSTANCEID=7
	 * give insert into MaintenanceTask (MS_NAME,MS_INSTANCEID) values('a',7).
	 */
	private static void insertRow(Row row) throws Exception
	{
		if(row==null){ return; }
		String tableName = row.getTableName();
		StringBuffer columns = new StringBuffer(100);
		StringBuffer values = new StringBuffer(100);
		String[] cols = row.getColumns();
		columns.append("(");	//NO I18N
		values.append("(");	//NO I18N
		// When getColumns gives null, no statement is run at all.
		if(cols!=null){
			for(int i=0; i<cols.length; i++)
			{
				String columnName  = cols[i];
				Object val = row.get(columnName);
				if(val!=null){
					columns.append(columnName);
					if(val instanceof Timestamp){
						String strStartTime = getTimestampVal((Timestamp)val);
						values.append("'"+strStartTime+"'");
					} else if(val instanceof String){
						values.append("'"+escapeLiteral((String)val)+"'");
					}else{
						values.append(val.toString());
					}

					columns.append(",");
					values.append(",");
				}
			}
			// Removes the comma left after the last non-null column in each list.
			columns.deleteCharAt(columns.length()-1);
			values.deleteCharAt(values.length()-1);
			columns.append(")");
			values.append(")");
			String sql = "insert into "+tableName+" "+columns+" values"+values;
			relapi.execute(sql);
		}
	}

	public static void updateRow(Row row) throws Exception
	{
		if(row==null){ return; }
		String tableName = row.getTableName();
		String updQry = formUpdateQuery(row, row.getColumns(), " , ");
		String updPks = formUpdateQuery(row, row.getPKColumns(), " and ");
		// The SET part comes from every non-null column and the WHERE part from the non-null key
		// columns joined by and, so S_SCHEDULEID=4 as key with S_SCHEDULENAME="x" gives where
		// S_SCHEDULEID=4 with S_SCHEDULENAME='x' among the assignments.
		String sql = "update "+tableName+" set "+updQry+" where "+updPks;
		relapi.execute(sql);
	}

	/**
	 * Values are written in the same way as in insertRow, as column=value pairs joined by the
	 * given separator.
	 */
	private static String formUpdateQuery(Row row, String[] columns, String separator)
	{
		String tableName = row.getTableName();
		StringBuffer buff = new StringBuffer(100);
		for(int i=0; i<columns.length; i++)
		{
			String columnName  = columns[i];
			Object val = row.get(columnName);
			if(val!=null)
			{
				// separator goes before every assignment but the first, so null columns leave none dangling
				if(buff.length() > 0){
					buff.append(separator);
				}
				buff.append(columnName);
				if(val instanceof Timestamp){
					String strStartTime = getTimestampVal((Timestamp)val);
					buff.append("='");
					buff.append(strStartTime);
					buff.append("'");
				} else if(val instanceof String){
					buff.append("='");
					buff.append(escapeLiteral((String)val));
					buff.append("'");
				}
				else{
					buff.append("=");
					buff.append(val.toString());
				}
			}
		}
		return buff.toString();
	}

}
