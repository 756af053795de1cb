/*
 * Executes due maintenance tasks one at a time. Each pass looks up the MaintenanceTask whose
 * manage or unmanage schedule ID equals the input's TI_SCHEDULEID. It then sets every device
 * listed for that task to managed or unmanaged through TopoAPI. Start and finish times are written
 * into the task input row, and the owning data store is notified with it. Exceptions are logged
 * and the loop keeps going until destroy clears the flag.
 */
package com.adventnet.me.opmanager.server.scheduler;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.scheduler.persistence.DataObject;
import com.adventnet.me.opmanager.server.scheduler.persistence.PersistenceUtil;
import com.adventnet.me.opmanager.server.scheduler.persistence.Row;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Timestamp;
import java.util.List;

/**
* Runs in its own thread, taking the next task input from the time map
* and executing the maintenance task it belongs to.
**/
public class ScheduleExecutor implements Runnable 
{
	private volatile boolean running = true;
	
	private static LogUser out = LogMgr.MISCUSER;
	
	private static LogUser err = LogMgr.MISCERR;	

	public ScheduleExecutor()
	{
	}

	public void run()
	{
		System.out.println("SchduleExecutor Thread started");
		while(running)
		{
			try
			{
				executeNextTask();
			}
			catch(Exception e)
			{
				err.logException(e, 1);
			}
		}
	}
		
	private void executeNextTask() throws Exception
	{
		TaskInputWrapper 	tiw 			= TimeMap.getNextTaskInput();
		Long 				instanceID 	= tiw.getID();
		Row 				row 			= tiw.getRow();
		DataObject 			taskInputDO	= tiw.taskInputDO;
		Long 				taskID 			= (Long)row.get("TI_SCHEDULEID");
		long 				taskIDValue 	= taskID.longValue();
			
		row.set("TI_EXECUTION_START_TIME" , new Timestamp(System.currentTimeMillis()));

		// A schedule ID may match either column; only the first matching row is used.
		String maintenanceTaskQuery = "select * from MaintenanceTask where MS_MANAGE_SCHEDULEID = "+taskID+
					" or MS_UNMANAGE_SCHEDULEID="+taskID;
		Row maintenanceTaskRow = null;
		try
		{
			DataObject tdo = PersistenceUtil.constructDO(maintenanceTaskQuery, "MaintenanceTask");
			List rows = tdo.getRows("MaintenanceTask");
			if(rows == null || rows.size() == 0)
			{
		    	System.out.println("Failed to get MainatainenceTask from DB, TaskInput ID being "+instanceID);
				return;
			}
			maintenanceTaskRow = (Row)rows.get(0);
		}
		catch(Exception e)
		{
			err.logException(e, 1);
		}

		// Null here means the lookup threw. The exception has been logged, and the input is
		// dropped with no finish time and no listener notification.
		if(maintenanceTaskRow == null)
		{
	    	System.out.println("Failed to get MainatainenceTask from DB, TaskInput ID being "+instanceID);
			return;
		}
		else
		{
			long manageScheduleID = maintenanceTaskRow.getLong("MS_MANAGE_SCHEDULEID");
			long unManageScheduleID = maintenanceTaskRow.getLong("MS_UNMANAGE_SCHEDULEID");
			boolean doManage = false;
			// Matching the manage ID means set managed; otherwise the input came from the unmanage
			// schedule. For example, ID 12 equal to MS_UNMANAGE_SCHEDULEID 12 gives false.
			if(manageScheduleID == taskIDValue)
			{
				doManage = true;
			}
			String deviceQuery = "select * from MaintenanceDevices where MD_INSTANCEID = "+
					maintenanceTaskRow.getLong("MS_INSTANCEID");
			DataObject tdo = PersistenceUtil.constructDO(deviceQuery, "MaintenanceDevices");
			List rows = tdo.getRows("MaintenanceDevices");
			doManage(maintenanceTaskRow.getString("MS_NAME"), rows, doManage);
		}
		//Record the execution finish time
		row.set("TI_EXECUTION_FINISH_TIME", new Timestamp(System.currentTimeMillis()));

		// Reached only when the task was found, so the store receives the start and finish times
		// together.
		tiw.getDataStore().notifyListener(taskInputDO);
	}

	private void doManage(String taskName, List taskList, boolean toDoManage) 
	{
		System.out.println("MaintenanceTask "+taskName+" MOs updation starts "+toDoManage);
		// A null or empty device list ends here without TopoAPI being touched.
		if(taskList == null || taskList.size() == 0)
		{
			System.out.println("MaintenanceTask "+taskName+" No ManagedObjects present for this");
			return;
		}

		TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		if(topoAPI == null)
		{
			System.out.println("MaintenanceTask "+taskName+" TopoAPI is null");
			return;
		}

		DataObject tdo = null;
		try
		{
			// An exception from setManaged leaves this loop, so devices after the failing one keep
			// their previous state.
			for(int i=0;i < taskList.size();i++)
			{
				Row row = (Row)taskList.get(i);
				String mo = row.getString("MD_NAME");
				System.out.println("MaintenanceTask "+taskName+" Updating MO "+mo+" to "+toDoManage);
				topoAPI.setManaged(mo, toDoManage);
			}
		}
		catch(Exception e)
		{
			try
			{	
				err.logException(e, 1);
			}
			catch(Exception ex)
			{
				err.logException(ex, 1);
			}
		}
		
	}

	public void destroy()
	{
		running = false;
	}
}
