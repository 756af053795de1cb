/*
 * Removes configuration tied to a managed object when a deletion request arrives, and keeps group
 * status and managed flags consistent when topology objects change. A single instance registers
 * itself with the topology API as both observer and listener, so the update callbacks arrive here.
 * On status or manage changes it re-polls the groups an object belongs to, and for node manage
 * changes it copies the node's managed flag onto objects whose interfaceName property equals the
 * node name. deleteObject reads the PROPS attributes of an XML request and performs the cleanup
 * for the parentkey object. It then hands the nodes of the parent network to a background thread,
 * which deletes the matching objects in batches.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.me.opmanager.exchange.ConfigureExchangeMonitors;
import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.topodb.ManagedGroupObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class MODeletionHandler implements com.adventnet.nms.topodb.TopoObserver, com.adventnet.nms.topodb.TopoListener

{

    /**
     * Lazily created by getInstance; creating it also registers it with the topology API.
     */
    private static MODeletionHandler handle = null;
    private EventFilterAPI eventFilterAPI = null;

	private MODeletionHandler()
	{
		NmsWrapperUtil.registerWithTopoAPI(this);
		try
		{
			// A failure here is only printed: the instance is still created, and the
			// registerWithTopoAPI call above is not undone.
			NmsWrapperUtil.getTopoAPI().addTopoListener(this);
		}
		catch(Exception e )
		{
			e.printStackTrace();
		}
	}

	public static MODeletionHandler getInstance()
	{
		// The first call builds the instance and registers it; later calls return the same object.
		if(handle  == null)
		{
			handle = new MODeletionHandler();
		}
		return handle;
	}

	public void update(String updateName,String point)
		throws java.rmi.RemoteException
	{
	}

	public void update(String updateName,ManagedObject mo)
		throws java.rmi.RemoteException
	{
		// Manage and status changes on nodes or groups both make every group containing the object
		// recompute its status through pollStatus.
		if((updateName.equals("Manage Update")  || updateName.equals("Status Update")) && ((mo instanceof com.adventnet.nms.topodb.Node) || (mo instanceof ManagedGroupObject)))
		{
			pollGroups(mo);
		}
		// Only a manage change on a node is propagated, so a node that is unmanaged or managed
		// again takes its related interface objects with it.
		if(updateName.equals("Manage Update") && (mo instanceof com.adventnet.nms.topodb.Node))
		{
            Properties prop = new Properties();
            prop.setProperty("interfaceName",mo.getName());
            Vector interfaceObjects = null;
            try {
                 // Looks up objects whose interfaceName property equals the node's name; if the
                 // lookup fails, the vector stays null and nothing is changed.
                 interfaceObjects = NmsWrapperUtil.getTopoAPI().getObjectNamesWithProps(prop);
            }
            catch(Exception e) {
                e.printStackTrace();
            }    
            if(interfaceObjects !=  null)
            {    
                setManaged(interfaceObjects,mo.getManaged());
            }
        }

	}
    
    
    private void setManaged(Vector objects, boolean value) {
        int len = objects.size();
        for(int i = 0; i < len; i++) {
            // Each object has its own try, so one failing name does not stop the rest from being
            // updated.
            try {
            NmsWrapperUtil.getTopoAPI().setManaged((String) objects.elementAt(i), value);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }    
    }
    
    protected void setManaged(String[] objects, boolean value) {
        for(int i = 0; i < objects.length; i++) {
            try {
                NmsWrapperUtil.getTopoAPI().setManaged(objects[i], value);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

	public void getEventFilterAPI()
	{
		eventFilterAPI = (com.adventnet.nms.eventdb.EventFilterAPI)NmsUtil.getAPI("EventFilterAPI");
	}

	private void handleMODeletion(ManagedObject mo)
	{
		// The filter API is fetched on first use and kept for later deletions.
		if(eventFilterAPI == null)
		{
			getEventFilterAPI();
		}
		try
		{
			FilterObject[] fo = eventFilterAPI.getCompleteList();
			for(int i = 0;i< fo.length;i++)
			{
				// Names are compared without regard to case, and the break means at most one
				// filter is deleted.
				if((fo[i].filtername).equalsIgnoreCase(mo.getName()))
				{
					String[] filter = new String[]{mo.getName()};
					eventFilterAPI.deleteFilters(filter);
					break;
				}
			}
			// This shares the try with the filter lookup, so an exception from the filter API also
			// skips the group status recalculation.
			pollStatusGroups(mo);
		}
		catch(Exception e)
		{
			OpManagerLogger.printLog(2,"Exception while getting filter object from file " + e);
		}
	}

	private void pollGroups(ManagedObject mo)
	{

		if(mo != null)
		{
			String[] groupMembers = mo.getGroupNames();
			if(groupMembers != null)
			{
				try
				{

					// One try wraps the whole loop, so an exception on one group stops polling of
					// the remaining groups.
					for(String group : groupMembers)
					{
						ManagedGroupObject mgo = (ManagedGroupObject)NmsWrapperUtil.getTopoAPI().getByName(group);
						if(mgo!= null)
						{
							mgo.pollStatus();
						}
					}
				}
				catch(Exception e)
				{
					OpManagerLogger.printLog(2,"Exception while invoking the pollstatus of the group Object... "+ e);
					e.printStackTrace();   
				}
			}
		}
	}

	private void pollStatusGroups(ManagedObject mo)
	{
		if(mo != null)
		{
			String[] groupMembers = mo.getGroupNames();
			if(groupMembers != null)
			{
				try
				{
					for(String group : groupMembers)
					{
						ManagedGroupObject mgo = (ManagedGroupObject)NmsWrapperUtil.getTopoAPI().getByName(group);
						if(mgo != null)
						{
							// Recomputes the group's status with the deleted object left out of
							// its members.
							updateStatus(mo.getName(),mgo);
						}
					}
				}
				catch(Exception e)
				{
					OpManagerLogger.printLog(2,"Exception while invoking the pollstatus of the group Object... "+ e);
					e.printStackTrace();   
				}
			}
		}
	}


	private void updateStatus(String name,ManagedGroupObject group) {
		TopoAPI topoAPI = NmsWrapperUtil.getTopoAPI();
		try { 
			String[] members = group.getGroupMembers();
			if(members != null && members.length > 0){
				// Builds a parameterised query for the lowest status among the group's managed
				// members; the column names come from RelationalUtil aliases.
				StringBuffer query = new StringBuffer("select min(status) from ManagedObject where ")
				.append(RelationalUtil.getAlias("managed"))
				.append("='true' and ")
				.append(RelationalUtil.getAlias("name"))
				.append(" in ( ");
				Vector params = new Vector();
				boolean first = true;
				for(int i=0; i<members.length; i++) {
					String rName = members[i];
					// The member being deleted is skipped; for members a, b, c and name b, the
					// list becomes "? ,? " with parameters a and c.
					if(!rName.equals(name)) {
						if(first) {
							first = false;
						}
						else {
							query.append(",");
						}
						query.append("? ");
						params.addElement(rName);
					}
				}
				// No member remains once the deleted one is excluded, so the group is set to clear
				// without querying.
				if(first) {
					setClear(group,topoAPI);
				}
				else {
					query.append(")");
					String sqlQuery = query.toString();
					System.err.println("SQL QUERY "+sqlQuery);
					PreparedStatement pstmt = NmsUtil.relapi.getPreparedStatement(sqlQuery);
					ResultSet rs = null;
					try {
					for(int j=0; j<params.size(); j++) {
						pstmt.setString(j + 1, (String) params.elementAt(j));
					}
					rs = NmsUtil.relapi.executeQuery(pstmt);
					String statusStr = "-1";

					// If no managed rows match, min returns SQL NULL, which sends the group to
					// clear in the branch below.
					if(rs.next()) {
						statusStr = rs.getString(1);
					}
					if(statusStr == null || statusStr.toLowerCase().equals("null")) {
						setClear(group,topoAPI);
					}
					else{
						int status = Integer.parseInt(statusStr);
						System.err.println("MAX STATUS for Grooup : "+name +" IS "+ status);

						// The group is updated only when the value is a known severity and differs
						// from its current status, which avoids redundant topology updates.
						if(SeverityInfo.getInstance().contains(status)) {
							if(group.getStatus() != status) {
								topoAPI.updateStatus(group.getName(), status);
							}	
						}
					}	
					} finally {
						// The nested finally closes the statement even if closing the result set
						// throws.
						try {
							if(rs != null) {
								rs.close();
							}
						} finally {
							if(pstmt != null) {
								pstmt.close();
							}
						}
					}
				}

			}
			else{
				// A group with no members at all is set to clear.
				setClear(group,topoAPI);
			}	
		}
		catch (Exception ex) {
			ex.printStackTrace();
			OpManagerLogger.printErr(2, "Exception occured while getting max status of group ... ",ex);
		}
	}

	private void setClear(ManagedObject group,TopoAPI topoAPI) {
		try {    
			SeverityInfo severityInfo = SeverityInfo.getInstance();
			// The update is sent only when the status actually changes.
			if(group.getStatus() != severityInfo.getClear()) {
				topoAPI.updateStatus(group.getName(),severityInfo.getClear());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public boolean deleteObject(XMLNode delNode)
	{ 
        Hashtable ntable=null;
		Vector propNode=delNode.getChildNodes();
		// If several PROPS children are present, the last one wins; with none, nothing is deleted
		// and true is still returned.
		for(Enumeration s=propNode.elements();s.hasMoreElements();)
		{
			XMLNode cnode=(XMLNode)s.nextElement();
			if(cnode != null && cnode.getNodeName().equalsIgnoreCase("PROPS"))
			{
				ntable=cnode.getAttributeList();
			}
		}

		if(ntable != null)
		{
			try
			{
				String pKey=(String)ntable.get("parentkey");
				if(pKey != null)
				{
					ManagedObject mo=NmsWrapperUtil.getTopoAPI().getByName(pKey);
					if(mo != null)
					{
						// Cleanup runs in this order: event filter and group status first, then
						// host resources, then Exchange services. An exception stops the later
						// steps, but the isNode handling below still runs.
						handleMODeletion(mo);
						HostResourceAPI.getInstance().deleteObject(mo.getName(),mo.getType());
                        ConfigureExchangeMonitors.deleteExchangeServicesForDevice(mo.getName());
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}


			String isNode=(String)ntable.get("isNode");
			// Only the exact string "true" marks the request as a node deletion.
			if(isNode != null && isNode.equals("true"))
			{
				String net=(String)ntable.get("parentNet");
				if(net != null)
				{
					Vector ifs=null;
					try
					{
						ifs=NmsWrapperUtil.getTopoAPI().getNodesOfNetwork(net);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					if(ifs!=null && ifs.size() >0)
					{    
						// Deletion happens on a separate thread, so deleteObject returns before
						// those objects are removed.
						deleteInetServiceObjects(ifs,net);
					}    
				}
            }
		}
		// True is returned on every path, including when lookups or cleanup fail.
		return true;
    }
    

    private void deleteInetServices(String nodeName) {
        Vector<String>ips=new Vector<String>();
        ips.addElement(nodeName);
        deleteInetServiceObjects(ips,nodeName);
    }

    protected void deleteInetServiceObjects(Vector ifs,String nodeName) {
        // The thread starts itself in its constructor, so creating it is enough to begin deletion.
        new DeleteInetServices(ifs);
    }

    private static class DeleteInetServices extends Thread {
        Vector ifs=null;
        /**
         * Limits how many names go into one batch string; see the counting in getStringList.
         */
        int maxQueryExpr=100;
        
        public DeleteInetServices(Vector ifs) {
            this.ifs=ifs;
            start();    
        }
        
        public void run() {
            Properties props = new Properties();
            try {
                Vector ipSets = getStringList(ifs);
                int setLen = ipSets.size();
                for(int i=0; i< setLen; i++) {
                    String ips = (String) ipSets.elementAt(i);
                    props.setProperty("interfaceName",ips);
                    // Each batch is passed as the interfaceName property in its own deleteObjects
                    // call; an exception stops the remaining batches.
                    NmsWrapperUtil.getTopoAPI().deleteObjects(null,props);
                }    
            }catch(Exception e) {
                e.printStackTrace();
            }    
        } 
        
        // Joins the names into comma-separated batches bounded by maxQueryExpr
        private Vector getStringList(Vector ifs) {
            Vector sets = new Vector();
            StringBuffer ip;
            int count = 0;
            if(ifs != null) {
                int len = ifs.size();
                if(len != 0) {
                    ip = new StringBuffer((String)ifs.elementAt(0));
                    // count starts at 2 for the first name, and names are appended while count is
                    // below 100, so a batch holds at most 99 names. For example, 150 names give
                    // batches of 99 and 51.
                    count += 2;
                    for(int i = 1; i<len; i++) {
                        if(count < maxQueryExpr) {
                            ip.append(",").append((String) ifs.elementAt(i));
                            count++;
                        }
                        else {
                            sets.addElement(ip.toString());
                            ip = new StringBuffer((String)ifs.elementAt(i));
                            count = 2;
                        }
                    }
                    sets.addElement(ip.toString());
                }    
            }
            return sets;
        }
    }    
}
