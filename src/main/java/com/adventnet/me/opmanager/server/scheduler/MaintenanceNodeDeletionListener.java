/*
 * Keeps maintenance-schedule persistence in step with node deletions. One lazily created instance
 * registers itself with the bulk deletion handler when it is constructed. The single-node and
 * network callbacks pass the given resource name on to PersistenceUtil and report true.
 */
package com.adventnet.me.opmanager.server.scheduler;

import com.adventnet.me.opmanager.server.scheduler.persistence.PersistenceUtil;
import com.adventnet.me.opmanager.server.util.OpManagerBulkDeletionHandler;
import com.adventnet.me.opmanager.server.util.OpManagerBulkDeletionListener;

public class MaintenanceNodeDeletionListener implements OpManagerBulkDeletionListener
{
	private static MaintenanceNodeDeletionListener handle = null;
	private MaintenanceNodeDeletionListener()
	{
		// Registration is tied to construction, so getInstance must be called before deletion
		// notifications can reach this listener.
		OpManagerBulkDeletionHandler.getInstance().registerForNotification(this);
	}
	public static MaintenanceNodeDeletionListener getInstance()
	{
		System.out.println("MaintenanceNodeDeletionListener getInstance called... ");
		if(handle == null)
		{
			handle = new MaintenanceNodeDeletionListener();
		}
		return handle;
	}

	public boolean deleteNode(String res)
	{
		System.out.println(" Single Node deletion "+res);
		PersistenceUtil.removeDevice(res);
		return true;
	}

	public  	boolean deleteNodes(String res)
	{
		System.out.println(" Network deletion "+res);
		PersistenceUtil.removeDevices(res);
		return true;
	}

	public 	boolean deleteNodes(String[] resArray)
	{
		return true;		
	}

}
