/*
 * Forwards node deletions from the topology to every listener registered with the single instance,
 * passing each deleted node's name.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;

import java.util.Vector;

/**
 * Tells the registered listeners of each node deleted from the topology (a topology hook of
 * conf/TopoHooks.conf).
 */
public class OpManagerBulkDeletionHandler implements TopoActionListener
{
	private static OpManagerBulkDeletionHandler handle = new OpManagerBulkDeletionHandler();
	/**
	 * Static, so the registered listeners are kept for the life of the class.
	 */
	private static Vector listeners = new Vector();

	public static OpManagerBulkDeletionHandler getInstance()
	{
		return handle;
	}

	public void registerForNotification(OpManagerBulkDeletionListener listener)
	{
		listeners.addElement(listener);
	}

	public void update(TopoNotificationEvent event)
	{
		ManagedObject deleted = event.getOldManagedObject();
		if(event.getUpdateType().equals("Deleted") && deleted instanceof Node)
		{
			// Copying to an array lets a listener register while the others are being told,
			// without disturbing the loop.
			Object[] all = listeners.toArray();
			for(int i = 0; i < all.length; i++)
			{
				((OpManagerBulkDeletionListener) all[i]).deleteNode(deleted.getName());
			}
		}
	}
}
