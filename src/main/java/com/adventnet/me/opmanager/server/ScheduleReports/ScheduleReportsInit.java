package com.adventnet.me.opmanager.server.ScheduleReports;

import java.util.Timer;
import java.util.TimerTask;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.RunProcessInterface;

/**
 * Starts the scheduled reports at the server's start: the run times that passed while the server
 * was down are moved on, then every minute the schedules due within the minute are run.
 */
public class ScheduleReportsInit implements RunProcessInterface
{
	private Timer timer = new Timer("ScheduleReports", true);
	private boolean initialized;

	public void callMain(String[] args)
	{
		try
		{
			new ScheduleReports().checkScheduleTime();
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while moving on the overdue report schedules", e);
		}
		timer.scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				try
				{
					new ScheduleReports().getScheduleIDs();
				}
				catch(Exception e)
				{
					OpManagerLogger.printErr(2, "Exception while running the report schedules", e);
				}
			}
		}, 0, 60000);
		initialized = true;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void shutDown()
	{
		timer.cancel();
	}
}
