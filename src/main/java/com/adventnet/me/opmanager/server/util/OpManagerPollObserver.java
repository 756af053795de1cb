/*
 * Receives poll results and turns per-interface counter values for routers into a table keyed by
 * interface description, which is pushed to clients through OpManagerSessionHandler. Interface
 * details come from a database query cached in routerDetail, which is filled on the first router
 * result and refreshed on topology changes. It also runs as its own thread: update(int,
 * PolledData) queues newly added multi-instance polled data, and run() walks each queued display
 * column over SNMP and stores the instance/value rows in the InstanceData table. When a batch of
 * polled data is reported deleted, the agent name is sent to clients as DELETED_ROUTER.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.commlayer.OpManagerSessionHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.DataCollectionConstants;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PollObserver;
import com.adventnet.nms.poll.PollUnitObserver;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.PollingObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class OpManagerPollObserver extends Thread implements PollObserver, PollUnitObserver, TopoActionListener{

    /**
     * Set true by the constructor so the first router result loads the interface cache once before
     * any lookup.
     */
    private boolean firstTime = false;
    /**
     * Cache of router name to a table that maps "." + IFINDEX to a table holding DISPLAYNAME,
     * IPADDRESS and IFDESCR; filled only by setRouterInterfaceNames.
     */
    private Hashtable routerDetail = new Hashtable();
    /**
     * Holds the agent of the last router key seen in dataUpdate; it is the single key under which
     * the whole result table is sent.
     */
    String routerName = null;
    /**
     * Queue shared between update(int, PolledData), which appends [displayColumn, PolledData]
     * pairs, and run(), which drains it.
     */
    private Vector polledDataAdded = null;
    
    /**
     * The thread is started here, so run() begins polling the queue as soon as the observer is
     * built.
     */
    public OpManagerPollObserver(){
        this.firstTime = true;
        this.polledDataAdded = new Vector(10000);
        this.start();
    }

    public void dataUpdate(CollectedInfo ci) {
    		Hashtable indexValuePair;
        Vector keys = ci.getKeys();
        Hashtable snmpPropsTable = new Hashtable();
        Hashtable routersTable = new Hashtable();
        Enumeration keysWrapper = keys.elements();
        while(keysWrapper.hasMoreElements()){
            String key = (String)keysWrapper.nextElement();
            PolledData p = ci.getPolledData(key);
    		// isRouter issues one topology query per key, and each router key overwrites
    		// routerName.
    		if(this.isRouter(p.getAgent())){
    			routerName = p.getAgent();
    			
    			 if(firstTime){
                 	this.setRouterInterfaceNames();
                 	firstTime = false;
                 }
    			 
                Hashtable instances2Values = ci.getInstanceValuePair(key);
                String instance = null;
                if(instances2Values != null){
                    Enumeration instances = instances2Values.keys();
                    while(instances.hasMoreElements()){
                        instance = (String)instances.nextElement();
                        String indexName = null;
                        String interfaceName = null;
                        String interfaceIp = null;
                        
                        		 // An agent missing from the cache triggers a full reload before
                        		 // lookup, which picks up routers added since the last load.
                        		 if(routerDetail.containsKey(p.getAgent())== true){
                        		   indexName  = getIndexName(instance,p.getAgent());
                        		   interfaceName = getDisplayName(instance,p.getAgent());
                        		   interfaceIp =  getIpAddress(instance,p.getAgent());
                        		 }
                        		 else{
                        			this.setRouterInterfaceNames();
                        			indexName  = getIndexName(instance,p.getAgent());
                        			interfaceName = getDisplayName(instance,p.getAgent());
                        			interfaceIp =  getIpAddress(instance,p.getAgent());
                        		 }
                        
                        // Instances with no cached interface yield a null index name and are
                        // dropped.
                        if(indexName != null){
                            if(snmpPropsTable.containsKey(indexName)){
                                indexValuePair = (Hashtable)snmpPropsTable.get(indexName);
                                // Instance values must be Long, otherwise the cast throws and the
                                // whole update aborts.
                                indexValuePair.put(p.getName(),((Long)instances2Values.get(instance)).toString());
                                snmpPropsTable.put(indexName,indexValuePair);
                            }
                            else{
                            	// DISPLAYNAME and IPADDRESS are stored only when an interface is
                            	// first seen; Hashtable rejects null values, so both must be
                            	// present in the cache.
                            	indexValuePair  = new Hashtable();
                            	indexValuePair.put(p.getName(),((Long)instances2Values.get(instance)).toString());
                            	indexValuePair.put("DISPLAYNAME",interfaceName); 
                            	indexValuePair.put("IPADDRESS",interfaceIp);
                                snmpPropsTable.put(indexName,indexValuePair);
                            }
                        }                        
                        
                    }
                }
                
            }
    			
    		}
        // Nothing is sent when no router interface matched.
        if(snmpPropsTable.size()>=1){
			    routersTable.put(routerName,snmpPropsTable);
		    	Properties accountProps = new Properties();
			    accountProps.put("ROUTER_INTERFACES",routersTable);
			    OpManagerSessionHandler.autoResponseToClient(accountProps);
        	 }
    }

	/**
	 * Only instances starting with "." can match, since cache keys are built as "." + IFINDEX; any
	 * other instance, or an uncached agent, gives null.
	 */
	private String getIpAddress(String instance, String agent){
		String ipAddress = null;
    	Hashtable details = (Hashtable)routerDetail.get(agent);
    	
		if(instance.startsWith(".") && details != null){
			if(details.containsKey(instance)){
		  Hashtable interfaceDetail = (Hashtable)details.get(instance);
		  ipAddress = (String)interfaceDetail.get("IPADDRESS");
		}
	}
	return ipAddress;
}

    
     private String getDisplayName(String instance, String agent){
    	String displayName = null;
    	Hashtable details = (Hashtable)routerDetail.get(agent);
		if(instance.startsWith(".") && details != null){
			if(details.containsKey(instance)){
              Hashtable interfaceDetail = (Hashtable)details.get(instance);
             displayName = (String)interfaceDetail.get("DISPLAYNAME");
            }
        }
     return displayName;
    }
   

    /**
     * Returns the interface description, which dataUpdate uses as the grouping key rather than the
     * index itself.
     */
    private String getIndexName(String instance, String agent) {
		String interfaceName = null;
		Hashtable details = (Hashtable)routerDetail.get(agent);
		if(instance.startsWith(".") && details != null){
			if(details.containsKey(instance)){
              Hashtable interfaceDetail = (Hashtable)details.get(instance);
              interfaceName = (String)interfaceDetail.get("IFDESCR");
            }
    }
   return interfaceName;
  }
  
  
    /**
     * Loads interface details for every device whose OpManagerObject category is Router, joining
     * interface, address, managed and topology rows by name. Existing routers are merged into, not
     * cleared, so entries for interfaces no longer returned stay in the cache.
     */
    private void setRouterInterfaceNames(){
     
     	ResultSet rs =null;
        Statement stmt =null;
        try{
        	Hashtable detailTable =null;
		 	    stmt = NmsUtil.relapi.getConnectionPool().getConnection().createStatement();
				 detailTable = new Hashtable();
				 Hashtable interfaceDetail = null;
				 // interfaces of all routers: index, description, router name, display name and ip address
				 rs = stmt.executeQuery("select IFINDEX,IFDESCR,OpManagerObject.NAME,ManagedObject.DISPLAYNAME,TopoObject.IPADDRESS from SnmpInterface,IpAddress,OpManagerObject,ManagedObject,TopoObject where ManagedObject.NAME=SnmpInterface.NAME AND SnmpInterface.NAME=TopoObject.NAME AND SnmpInterface.NAME=IpAddress.NAME AND IpAddress.PARENTNODE=OpManagerObject.NAME AND OpManagerObject.category='Router'");
				while(rs.next())
         
         {
                   // Column 3 is the router name, column 1 the interface index, used as "." +
                   // index to match poll instance strings.
                   if(!routerDetail.containsKey(rs.getString(3))){
					detailTable = new Hashtable();
					interfaceDetail = new Hashtable();
					interfaceDetail.put("DISPLAYNAME",rs.getString(4));
					interfaceDetail.put("IPADDRESS",rs.getString(5));
					interfaceDetail.put("IFDESCR",rs.getString(2));
					detailTable.put("."+rs.getString(1),interfaceDetail);
					routerDetail.put(rs.getString(3),detailTable);
					detailTable = new Hashtable();
                   }
                   else{
					interfaceDetail = new Hashtable();
					interfaceDetail.put("DISPLAYNAME",rs.getString(4));
					interfaceDetail.put("IPADDRESS",rs.getString(5));
					interfaceDetail.put("IFDESCR",rs.getString(2));
					Hashtable interfaces1 =(Hashtable)routerDetail.get(rs.getString(3)); 
					interfaces1.put("."+rs.getString(1),interfaceDetail);
					routerDetail.put(rs.getString(3),interfaces1);
					detailTable = new Hashtable();
                   }
       			 }
     		 }
     		catch(Exception e){
     			 // Any failure is logged at level 4 and the cache keeps whatever rows were read
     			 // before the failure.
     			 OpManagerLogger.printLog(4, "SQL Exception "+e);
     		 }
        	 finally{
			  	try{
			  		if (stmt!=null){
						stmt.close();
			  			stmt =null;
					}
					if(rs!=null){
						rs.close();
						rs=null; 
        		}
        	 	}catch(Exception e){}
        	}
        	
    }

    /**
     * Treats the agent as a router when a topology object exists with that name and category
     * Router; any lookup exception counts as not a router.
     */
    private boolean isRouter(String agent){
        Properties props = new Properties();
        props.put("name",agent);
        props.put("category","Router");
        TopoAPI ta = (TopoAPI)NmsUtil.getAPI("TopoAPI");
        try{
            Vector v = ta.getObjectNamesWithProps(props);
            if (v.size() > 0) {
                return true;
            }
            else{
                return false;
            }
        }
        catch(Exception ex){
            return false;
        }
    }
    
    public void dataUpdate(String key, long time, long value) {
        // do nothing
    }
    
    public void dataUpdate(String key, long time, String value) {
        // do nothing
    }
    
   /**
    * Only ADDED events with a graph definition are queued; the SNMP walk itself happens on the
    * observer thread, not on the caller.
    */
   public void update(int operation, PolledData pd) {
            	if(operation == PollAPI.ADDED){
                String policyName = pd.getPolicyName();
                String protocol = pd.getProtocol();
                Properties graphInfo = CustomGraphInfoParser.getInstance().getSingleGraphInfo(policyName);
                // A policy with no graph entry of its own is matched by name plus OID, and the
                // first match is taken.
                if(graphInfo == null){
                    Properties reqProp = new Properties();
                    // if dc only policy with oid equals the policyname,
                    // then graphInfo will be null
                    reqProp.setProperty("name", policyName);
                    reqProp.setProperty("oid",     pd.getOid());
                    Vector snmpPropVector = CustomGraphInfoParser.getInstance().getGraphInfos(reqProp);
                    if(snmpPropVector!=null && snmpPropVector.size() >0){
                        graphInfo = (Properties)snmpPropVector.elementAt(0);
                    }
                }
                if(graphInfo != null)
                    {
                        String type = (String)graphInfo.get("type");
                        // Only multi-instance polled data with a DisplayColumn are queued, as the
                        // column OID is what run() walks.
                        if(pd.getIsMultiplePolledData()){
                            String displayColumn = (String)graphInfo.get("DisplayColumn");
                            if(displayColumn != null) {
                                Vector addedPolledData = new Vector();
                                addedPolledData.addElement(displayColumn);
                                addedPolledData.addElement(pd);
                                this.polledDataAdded.add(addedPolledData);
                            }
                        }
                    }
                }
    }

    /**
     * Works on a snapshot so pairs added during a pass are not lost; each processed pair is
     * removed from the live queue and the snapshot is discarded.
     */
    public void run(){
        while(true){
            try{
                Vector addedPolledData = (Vector)this.polledDataAdded.clone();
                for(int i=0;i<addedPolledData.size();i++){
                    Vector snmpData = (Vector)addedPolledData.elementAt(i);
                    this.polledDataAdded.remove(snmpData);
                    String table = (String)snmpData.elementAt(0);
                    PolledData polledData = (PolledData)snmpData.elementAt(1);
                    SnmpOID snmpOid = new SnmpOID(table);
                    SnmpTarget snmpTarget = new SnmpTarget();
                    String ip = polledData.getAgent();
                    snmpTarget.setTargetHost(ip);
                    snmpTarget.setTargetPort(polledData.getPort());
                    snmpTarget.setCommunity(polledData.getCommunity());
                    snmpTarget.setTimeout(DataCollectionConstants.SNMP_TIMEOUT);
                    // "v2" selects SNMP version value 1; every other version string selects 0.
                    if(polledData.getSnmpVersion().equals("v2")) {
                        snmpTarget.setSnmpVersion(1);
                    }
                    else {
                        snmpTarget.setSnmpVersion(0);
                    }
                    snmpTarget.setSnmpOID(snmpOid);
                    // Walks the display column table; a null result means the walk failed and only
                    // the error is logged.
                    SnmpVarBind values[][] = snmpTarget.snmpGetAllVariableBindings();
                    if(values == null) {
                        NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while fetching Instance data for host-")+ip+" : "+snmpTarget.getErrorString(),2);
                    }
                    else{
                        long pollId = polledData.getId();
                        try{
                            DataObject dobj = DataAccess.constructDataObject();
                            for(int j=0;j<values.length;j++){
                                // Each row carries POLLID; INSTANCE and VALUE are set only for
                                // non-null values, so empty rows are still added.
                                Row r = new Row("InstanceData");
                                r.set("POLLID",new Long(pollId));
                                SnmpVar var = (SnmpVar)values[j][0].getVariable();
                                SnmpOID oidVal = (SnmpOID)values[j][0].getObjectID();
                                if(var != null && !var.toString().equals("NULL") && !var.toString().equals("null")) {
                                    // The instance is the returned OID with the table OID removed:
                                    // table .1.2.3 and returned .1.2.3.7 give ".7".
                                    r.set("INSTANCE",oidVal.toString().substring(snmpOid.toString().length()));
                                    r.set("VALUE",var.toString());
                                }
                                dobj.addRow(r);
                            }
                            DataAccess.add(dobj);
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                            OpManagerLogger.printLog(4,"Exception while populating InstanceData for polled data with id "+pollId +" " +ex) ;
                        }
                    }
                }
                // Waits in 200 ms steps until something is queued, then starts the next pass.
                while(this.polledDataAdded.size() == 0){
                    try{
                        Thread.sleep(200);
                    }
                    catch(InterruptedException ex){
                        ex.printStackTrace();
                    }
                }
            }
            catch(Exception e) {e.printStackTrace();}
        }
    }
    public void update(int operation, PollingObject po) {
        // do nothing
    }
    /**
     * Sends only the agent of the last element; an empty vector leaves deviceName null, and
     * putting null into Properties throws NullPointerException.
     */
    public void update(Vector polledDatas) {
    	String deviceName = null;
    	for(int i = 0 ; i< polledDatas.size(); i++){
    	PolledData pd = (PolledData) polledDatas.elementAt(i);
    	deviceName = pd.getAgent();
    	}
    	Properties accountProps = new Properties();
		accountProps.put("DELETED_ROUTER", deviceName);
		OpManagerSessionHandler.autoResponseToClient(accountProps);
    }
    public void update(XMLNode node) {
        // do nothing
    }
    
    /**
     * Reloads the interface cache on any non-"Added" event whose old object is a ManagedObject;
     * the reload merges, so removals are not reflected.
     */
    public void update(TopoNotificationEvent event) {
    	
		if(event.getOldManagedObject() instanceof ManagedObject && !event.getUpdateType().equals("Added")){
    	 this.setRouterInterfaceNames();
		}
    }
     
	
}
