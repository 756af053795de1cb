package com.adventnet.me.opmanager.server.scheduler;

import com.adventnet.me.opmanager.server.scheduler.datastore.DataStore;
import com.adventnet.me.opmanager.server.scheduler.persistence.DataObject;
import com.adventnet.me.opmanager.server.scheduler.persistence.Row;

import java.sql.Timestamp;

/**
 * A task input (one TaskInput row) waiting in the time map, with the store it came from.
 */
public class TaskInputWrapper
{
	DataObject taskInputDO;
	private boolean transientInput;
	private DataStore dataStore;

	/** transientInput is false for a task input read from the store. */
	public TaskInputWrapper(DataObject taskInputDO, boolean transientInput, DataStore dataStore)
	{
		this.taskInputDO = taskInputDO;
		this.transientInput = transientInput;
		this.dataStore = dataStore;
	}

	public Row getRow()
	{
		return taskInputDO.getFirstRow("TaskInput");
	}

	public Long getID()
	{
		return getRow().getLong("TI_INSTANCEID");
	}

	public long getScheduleTime()
	{
		return ((Timestamp) getRow().get("TI_SCHEDULETIME")).getTime();
	}

	public DataStore getDataStore()
	{
		return dataStore;
	}
}
