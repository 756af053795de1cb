/*
 * Turns discovered nodes into status-poll-disabled OpManagerObject instances and hands them to OS
 * identification on a background thread. filterObject runs in the discovery caller's thread and
 * only queues converted nodes on moList. The thread started by the constructor drains that shared
 * list. It keeps at most five OSFinder tasks in flight before starting another.
 */
package com.adventnet.me.opmanager.discovery;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.me.opmanager.server.util.OSFinder;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.FoundFilter;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;

import java.util.Vector;

public class OpManagerDiscoveryFilter extends Thread implements FoundFilter{
    /**
     * Shared between the discovery thread (which appends) and run (which removes); Vector's
     * methods are synchronized, so the two threads can touch it without extra locking.
     */
    private Vector moList = new Vector();

    public OpManagerDiscoveryFilter()
    {
        // The worker thread starts as soon as the filter is built, so nodes queued by the first
        // filterObject call are picked up without any further setup call.
        start();
    }

    public ManagedObject filterObject(ManagedObject mObj,TopoAPI topoapi) throws UserTransactionException, NmsStorageException
    {
        if( (mObj instanceof SnmpNode) || (mObj instanceof Node))
        {
            deviceInstantiation(mObj,topoapi);
            // Nodes are handed back as null, and their OpManagerObject copy goes onto the queue;
            // any other object passes through with only status polling turned off.
            return null;
        }
        mObj.setStatusPollEnabled(false);
        return mObj;
    }


    private void deviceInstantiation(ManagedObject mObj,TopoAPI topoapi)
        throws UserTransactionException, NmsStorageException
    {
        OpManagerObject omObj = null;
        String mObjName = mObj.getName();
        try
        {
            omObj = new OpManagerObject();
            // setting properties //
            java.util.Properties mObjProps = mObj.getProperties();
            // The name entry is dropped from the copied properties; the name is then set on its
            // own through setName just below.
            mObjProps.remove("name");
            omObj.setProperties( mObjProps );

            omObj.setName( mObjName );
            omObj.setClassname( "com.adventnet.me.opmanager.topodb.OpManagerObject" );
            omObj.setTester( "usertest" );
            omObj.setUClass( "com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller" );
            omObj.setPollInterval(180);
            omObj.setStatusPollEnabled(false);
            // Queuing is the last step, so an object whose setup throws is never handed to OS
            // identification.
            moList.addElement(omObj);
        }
        catch(Exception e)
        {
            System.err.println(" Exception while adding/updating the object : "+omObj.getName());
            e.printStackTrace();
        }
    }

    public void run()
    {
        while(true)
        {
            // Loops over a snapshot so that nodes appended during the loop do not disturb the
            // indexes; those nodes are handled on the next pass.
            Vector copyOfmoList = (Vector)moList.clone();
            for(int i=0 ;i < copyOfmoList.size(); i++)
            {
                OpManagerObject mo = (OpManagerObject)copyOfmoList.elementAt(i);
                moList.removeElement(mo);
                scheduleOSIdentification(mo);
            }

            // Sleeps only when the queue is empty, so a backlog is drained pass after pass without
            // pausing.
            if( moList.size() == 0)
            {
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void scheduleOSIdentification(OpManagerObject mo)
    {
        // Polls every 100 ms until fewer than five OSFinder tasks are reported, which blocks run
        // and holds back the rest of the queue meanwhile.
        while( OSFinder.getNoOfTasks() >= 5)
        {
            try
            {
                Thread.sleep(100);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        new OSFinder( mo );
    }
}
