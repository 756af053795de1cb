package com.adventnet.me.opmanager.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs WMI and Windows script collections on threads of their own, so a slow Windows host does
 * not hold up the poller that handed them on.
 */
public class WMIScheduler
{
	private static WMIScheduler handle = null;
	private ExecutorService threads;

	private WMIScheduler()
	{
		threads = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r)
			{
				Thread t = new Thread(r, "WMIScheduler");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized WMIScheduler getInstance() throws BadInitializeException
	{
		if(handle == null)
		{
			handle = new WMIScheduler();
		}
		return handle;
	}

	/** Queues the job; false when it cannot be taken. */
	public boolean scheduleNow(Runnable job)
	{
		try
		{
			threads.execute(job);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
