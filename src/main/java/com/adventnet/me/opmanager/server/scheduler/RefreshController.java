/*
 * Periodically refreshes schedules from the registered data stores. The run loop calls refreshAll
 * and then sleeps one minute, for as long as the shared running flag stays set. Stores that are
 * not database stores refresh themselves through refreshSchedule. A database store instead
 * triggers a query for active TaskInput rows due before the next pass; each row is wrapped on its
 * own and placed in the TimeMap. destroy clears the flag, so the loop ends after its current pass
 * and sleep.
 */
package com.adventnet.me.opmanager.server.scheduler;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.scheduler.datastore.DBStore;
import com.adventnet.me.opmanager.server.scheduler.datastore.DataStore;
import com.adventnet.me.opmanager.server.scheduler.persistence.DataObject;
import com.adventnet.me.opmanager.server.scheduler.persistence.PersistenceUtil;
import com.adventnet.me.opmanager.server.scheduler.persistence.Row;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RefreshController implements Runnable 
{
	private static LogUser logger = LogMgr.MISCUSER;
	
    private static final int REFRESH_PERIOD = 1;
    
    protected static final int WAIT_TIME = 60*1000; // 1 minute
    
    /**
     * The flag is static, so destroy on any instance stops the loop of every instance. It is
     * volatile so the running thread sees the change.
     */
    protected static volatile boolean running = true;

    /**
     * This raw list is shared by all instances. Writes go through the synchronized static methods,
     * which lock RefreshController.class, the same lock refreshAll takes to copy the list.
     */
    protected static ArrayList dataStores = new ArrayList();

    public static synchronized void addDataStore(DataStore ds)
    {
    	dataStores.add(ds);
    }
    
    public static synchronized void removeDataStore(DataStore ds)
    {
    	dataStores.remove(ds);
    }

    /**
     * Returns the first DBStore in registration order, or null when none is registered. It reads
     * the list without taking the class lock.
     */
    public static DataStore getDBDataStore()
    {
    	int count = dataStores.size();
    	
    	for(int i=0; i<count; i++)
    	{
    		DataStore ds = (DataStore)dataStores.get(i);
    		
    		if (ds instanceof DBStore)
    		{
    			return ds;
    		}
    	}

    	return null;
    }

    public void triggerRefresh(DataStore ds) throws Exception
    {
        ds.refreshSchedule(REFRESH_PERIOD);
    }

    public void run() 
    {
        while(running) 
        {
            try
            {
                refreshAll();
                // An exception from refreshAll skips this sleep, so the next pass starts straight
                // after the exception is logged.
                Thread.sleep(WAIT_TIME);
            }
            catch (Exception e)
            {
            	logger.logException(e, 1);
            }
        }
    }

    protected void refreshAll() throws Exception
    {
        //Refresh the data stores
        List stores;
        synchronized (RefreshController.class)
        {
            // Cloning under the lock lets the stores be refreshed without holding it. A store
            // added meanwhile is picked up on the next pass.
            stores = (List)dataStores.clone();
        }
        int count = stores.size();

        for (int i = 0 ; i < count; i++)
        {
        	try
        	{
        		DataStore curDataStore = (DataStore)stores.get(i);
            
        		// Each DBStore found in the list runs its own bulkRefresh.
        		if (curDataStore instanceof DBStore)
        		{
        			//taking care of database
        			bulkRefresh();
        		}
        		else //other stores
        		{
        			triggerRefresh(curDataStore);
        		}
        	}
        	catch(Exception e)
        	{
            	logger.logException(e, 1);
        	}
        }
    }

    private void bulkRefresh() throws Exception
    {
        StringBuffer qry = new StringBuffer(300);
        qry.append("select * from TaskInput where ");

        // Tasks that are already executing are excluded by instance ID, so the query does not
        // return them again.
        List curExecutingList = TimeMap.executingTasks;

        logger.log("ExecutingTask List is "+curExecutingList, 4);
        
        // The cutoff is one WAIT_TIME ahead: anything due before now plus 60000 ms is fetched in
        // this pass rather than the next.
        long now = (System.currentTimeMillis() + WAIT_TIME);

        if(curExecutingList.size() > 0)
        {
        	qry.append(" TaskInput.TI_INSTANCEID not in ( ");
        	
        	for(int i=0; i<curExecutingList.size(); i++)
        	{
        		qry.append((Long)curExecutingList.get(i));

        		// For IDs 5 and 7 this loop produces "not in ( 5 , 7 ) ", and the following " and
        		// " joins the next condition.
        		if((i+1) == curExecutingList.size())
        		{
        			qry.append(" ) ");
        		}
        		else
        		{
        			qry.append(" , ");
        		}
	         }

        	qry.append(" and ");
        }
        
        qry.append(" TaskInput.TI_OPERATIONAL_STATUS = ");
        qry.append (String.valueOf(3));
	
        qry.append(" and TaskInput.TI_ADMIN_STATUS = ");
        qry.append (String.valueOf(3));

        //exclude task inputs without a schedule (schedule time of -1)
        
        qry.append(" and TaskInput.TI_SCHEDULETIME < '"); 
        qry.append(PersistenceUtil.getTimestampVal(new Date(now)));
        qry.append("'");
        qry.append(" and TaskInput.TI_SCHEDULETIME != '");
        qry.append(PersistenceUtil.getTimestampVal(new Date(-1L)));
        qry.append("'");
        
        qry.append(" and TaskInput.TI_SCHEDULETIME is not NULL");

        // Ordering by schedule time hands the rows to the TimeMap earliest first.
        qry.append(" order by ");
        qry.append(" TaskInput.TI_SCHEDULETIME");

        String qryStr = qry.toString();

        logger.log(" SQL to execute **** is "+qryStr , 4);

        DataObject tasks = null;

        tasks = PersistenceUtil.constructDO(qryStr, "TaskInput");
        logger.log(" Fetched TaskInputs are  ****  "+tasks , 4);
        List taskList = splitTaskInputs(tasks);

        distributeTaskInputs(taskList);
    }
    
    /**
     * Wraps each fetched row in its own DataObject, one per task input. Returns null when the
     * result holds no TaskInput rows, which distributeTaskInputs treats as nothing to do.
     */
    private List splitTaskInputs(DataObject tdo)
    {
    	List rows = tdo.getRows("TaskInput");
    	
    	if(rows == null)
    	{
    		System.out.println(" No Tasks are available");
    	    return null;
    	}

    	List taskInputs = new ArrayList(10);
    	
    	for(int i=0; i<rows.size(); i++)
    	{
    		DataObject taskDO = new DataObject();
    		taskDO.addRow((Row)rows.get(i));
    		taskInputs.add(taskDO);
    	}
    	
    	return taskInputs;
    }
    
    private void distributeTaskInputs(List taskList) throws Exception
    {
    	if(taskList == null) return;
    	
        int count = taskList.size();

        for (int i = 0; i < count; i++)
        {
            DataObject taskDO = (DataObject)taskList.get(i);

            Row row = taskDO.getFirstRow("TaskInput");
            // The store is looked up again for each row; when no DBStore is registered, the
            // wrapper receives null.
            DataStore ds = getDBDataStore();

            TaskInputWrapper tiw = new TaskInputWrapper(taskDO, false, ds);

            TimeMap.addToTimeMap(tiw);
        }
    }

    public void destroy()
    {
        running = false;
    }

    private static void sleepFor(long time)
    {
        try { Thread.sleep(time); } catch (Exception ex){}
    }
}
