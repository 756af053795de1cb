package com.adventnet.me.opmanager.server.scheduler;

import com.adventnet.me.opmanager.server.scheduler.datastore.DBStore;
import com.adventnet.nms.util.RunProcessInterface;

/**
 * Starts the maintenance schedules at the server's start: the task inputs of table TaskInput
 * are read by the refresh controller and run by the schedule executor, and deleted nodes leave
 * the maintenance device lists.
 */
public class ScheduleInit implements RunProcessInterface
{
	private RefreshController refresh = new RefreshController();
	private ScheduleExecutor executor = new ScheduleExecutor();
	private boolean initialized;

	public void callMain(String[] args)
	{
		RefreshController.addDataStore(new DBStore());
		MaintenanceNodeDeletionListener.getInstance();
		Thread refreshThread = new Thread(refresh, "ScheduleRefresh");
		refreshThread.setDaemon(true);
		refreshThread.start();
		Thread executorThread = new Thread(executor, "ScheduleExecutor");
		executorThread.setDaemon(true);
		executorThread.start();
		initialized = true;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void shutDown()
	{
		refresh.destroy();
		executor.destroy();
	}
}
