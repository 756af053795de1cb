package com.adventnet.me.opmanager.server.scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The task inputs waiting for their schedule time, earliest first, and the ids of those being
 * executed.
 */
public class TimeMap
{
	/** Ids (Long) of the task inputs being executed. */
	public static List executingTasks = Collections.synchronizedList(new ArrayList());
	private static List waiting = new ArrayList();

	/** Queues the task input unless it is queued or being executed already. */
	public static synchronized void addToTimeMap(TaskInputWrapper tiw)
	{
		if(executingTasks.contains(tiw.getID()))
		{
			return;
		}
		for(int i = 0; i < waiting.size(); i++)
		{
			if(((TaskInputWrapper) waiting.get(i)).getID().equals(tiw.getID()))
			{
				return;
			}
		}
		int at = 0;
		while(at < waiting.size() && ((TaskInputWrapper) waiting.get(at)).getScheduleTime() <= tiw.getScheduleTime())
		{
			at++;
		}
		waiting.add(at, tiw);
		TimeMap.class.notifyAll();
	}

	/** Waits for the earliest task input's time and hands it out as being executed. */
	public static synchronized TaskInputWrapper getNextTaskInput() throws InterruptedException
	{
		while(true)
		{
			long wait = waiting.isEmpty() ? 0 : ((TaskInputWrapper) waiting.get(0)).getScheduleTime() - System.currentTimeMillis();
			if(!waiting.isEmpty() && wait <= 0)
			{
				TaskInputWrapper next = (TaskInputWrapper) waiting.remove(0);
				executingTasks.add(next.getID());
				return next;
			}
			TimeMap.class.wait(wait);
		}
	}

	/** The task input of that id has been executed. */
	public static void executed(Long id)
	{
		executingTasks.remove(id);
	}
}
