package com.adventnet.me.opmanager.server.scheduler.datastore;

import com.adventnet.me.opmanager.server.scheduler.ScheduleUtil;
import com.adventnet.me.opmanager.server.scheduler.TimeMap;
import com.adventnet.me.opmanager.server.scheduler.persistence.DataObject;
import com.adventnet.me.opmanager.server.scheduler.persistence.PersistenceUtil;
import com.adventnet.me.opmanager.server.scheduler.persistence.Row;

import java.sql.Timestamp;

/**
 * The task inputs kept in table TaskInput. The refresh controller reads the due ones itself; an
 * executed one gets its execution times and its next schedule time (-1 when its schedule has
 * no further time) written back.
 */
public class DBStore implements DataStore
{
	public void refreshSchedule(int period)
	{
	}

	public void notifyListener(DataObject taskInput) throws Exception
	{
		Row row = taskInput.getFirstRow("TaskInput");
		try
		{
			Timestamp previous = (Timestamp) row.get("TI_SCHEDULETIME");
			Long next = ScheduleUtil.calculateNextScheduleTime(PersistenceUtil.getSchedule(row.getLong("TI_SCHEDULEID"), true), Long.valueOf(previous.getTime()), true);
			row.set("TI_SCHEDULETIME", new Timestamp(next.longValue()));
			PersistenceUtil.updateTaskInput(taskInput);
		}
		finally
		{
			TimeMap.executed(row.getLong("TI_INSTANCEID"));
		}
	}
}
