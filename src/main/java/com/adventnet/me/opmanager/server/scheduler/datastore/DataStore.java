package com.adventnet.me.opmanager.server.scheduler.datastore;

import com.adventnet.me.opmanager.server.scheduler.persistence.DataObject;

/**
 * A store of scheduled task inputs that the refresh controller reads and the executor reports
 * back to.
 */
public interface DataStore
{
	/** Hands the task inputs due within the next period (minutes) to the time map. */
	void refreshSchedule(int period) throws Exception;

	/** A task input (TaskInput row) has been executed. */
	void notifyListener(DataObject taskInput) throws Exception;
}
