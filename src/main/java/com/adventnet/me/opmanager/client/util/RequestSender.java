/*
 * Static helpers that turn client-side arguments into a Properties request and hand it, with an
 * integer request code, to the shared OpManagerClientConnection instance. Methods come in two
 * styles. Some call syncSendRequestToServer and return or drop the Properties it gives back.
 * Others call sendRequestToServer with an OpManagerClientCallBack and return nothing, leaving the
 * reply to that callback. Several overloads fill in default arguments and delegate to a fuller
 * version, and no state is kept between calls.
 */
package com.adventnet.me.opmanager.client.util;

import com.adventnet.me.opmanager.client.commlayer.OpManagerClientCallBack;
import com.adventnet.me.opmanager.client.commlayer.OpManagerClientConnection;
import com.adventnet.me.opmanager.client.commlayer.OpManagerRequestIDs;
import com.adventnet.nms.util.NmsClientUtil;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class RequestSender implements OpManagerRequestIDs
{

	/**
	 * Sends the caller's node Properties unchanged as request 229 and returns what
	 * syncSendRequestToServer gives back; the debug line logs the whole map first.
	 */
	public static Properties reDiscover(Properties props)
	{
		NmsClientUtil.dbg( " Node Props : "+props);

		return OpManagerClientConnection.getInstance().syncSendRequestToServer(229, props); 
	}
	
	public static void getDataForAgent(String name, String oid, OpManagerClientCallBack clientCallBack)
	{
  		// Asks for everything up to now: new Date(0).getTime() is 0, the epoch, and new
  		// Date().getTime() is the current time in milliseconds, so StartTime goes out as "0" and
  		// EndTime as the current millisecond count.
  		getDataForAgent(name, oid, new Date(0).getTime(), new Date().getTime(), clientCallBack);
	}

	/**
	 * Builds the same keys and code 102 as the synchronous four-argument overload below, but hands
	 * the reply to clientCallBack.
	 */
	public static void getDataForAgent( String name, String oid, long startTime, long endTime, OpManagerClientCallBack clientCallBack)
	{
          	Properties props = new Properties();
          	// A null name leaves Instance out of the request entirely rather than sending an empty
          	// value.
          	if ( name != null )
            	props.setProperty("Instance", name );
         	// A null oid makes setProperty throw NullPointerException, since Properties holds no
         	// null values; the times go out as decimal strings, e.g. 0 becomes "0".
         	props.setProperty("PollDataKey", oid);
         	props.setProperty("StartTime", startTime+"");
          	props.setProperty("EndTime", endTime+"");

		OpManagerClientConnection.getInstance().sendRequestToServer(102, props, clientCallBack);
	}

	public static void setHomePage(String mapName, OpManagerClientCallBack clientCallBack){
		Properties props = new Properties();
		props.setProperty("nodeID", mapName);
                // The user name is read from the static NmsClientUtil.userName field at call time
                // and sent next to the map name, which travels under the key nodeID.
                props.setProperty("userName", NmsClientUtil.userName);
		OpManagerClientConnection.getInstance().sendRequestToServer(237, props, clientCallBack);

	}

	/**
	 * Blocking counterpart of the two-argument callback overload: same epoch-to-now range,
	 * delegating to the four-argument version that returns the reply.
	 */
	public static Properties getDataForAgent(String name, String oid)
	{
		return getDataForAgent( name, oid, new Date(0).getTime(), new Date().getTime());
	}

	public static void removeLink(Properties props)
	{
		// The Properties returned by the synchronous send are discarded, so this method tells the
		// caller nothing about the outcome.
		OpManagerClientConnection.getInstance().syncSendRequestToServer(215, props);
	}

	public static void removeGroupObject(Properties props)
	{
		OpManagerClientConnection.getInstance().syncSendRequestToServer(243, props);
	}

	public static Properties removeTreeNode(String mapID)
	{
    		Properties props = new Properties();
    		// The map ID is sent under the key nodeName.
    		props.setProperty("nodeName", mapID);
    		return OpManagerClientConnection.getInstance().syncSendRequestToServer(235, props);
  	}

	public static Properties getDataForAgent( String name, String oid, long startTime, long endTime)
	{
          	Properties props = new Properties();
          	if ( name != null )
            	props.setProperty("Instance", name );
          	props.setProperty("PollDataKey", oid);
          	props.setProperty("StartTime", startTime+"");
          	props.setProperty("EndTime", endTime+"");

    		return OpManagerClientConnection.getInstance().syncSendRequestToServer(102, props); 
	}

	public static Properties getBulkDataForAgent(Vector instanceNames, Vector oids, long startTime, long endTime)
	{
    		Properties props = new Properties();
    		// Whole Vectors are stored with put because setProperty only accepts Strings. The if
    		// guards only the Instance entry; PollDataKey, StartTime and EndTime are set on every
    		// call regardless of indentation, and a null oids Vector makes put throw
    		// NullPointerException.
    		if ( instanceNames != null )
    			props.put("Instance", instanceNames );
    			props.put("PollDataKey", oids);
    			props.setProperty("StartTime", startTime+"");
   			props.setProperty("EndTime", endTime+"");
    			return OpManagerClientConnection.getInstance().syncSendRequestToServer(110, props);
  	}

	/**
	 * Callback form of the bulk request above, with the same keys and code 110 and the same rule
	 * that only Instance is optional.
	 */
	public static void getBulkDataForAgent(Vector instanceNames, Vector oids, long startTime, long endTime, OpManagerClientCallBack clientCallBack)
	{
    		Properties props = new Properties();
    		if ( instanceNames != null )
      			props.put("Instance", instanceNames );
    			props.put("PollDataKey", oids);
    			props.setProperty("StartTime", startTime+"");
    			props.setProperty("EndTime", endTime+"");
    			OpManagerClientConnection.getInstance().sendRequestToServer(110, props, clientCallBack);
  	}

  	public static Properties getFileFromServer(String fileName) 
  	{
    		Properties props = new Properties();
    		props.setProperty("FileName", fileName);

    		// Request 109 carries only the file name; whatever Properties come back are logged and
    		// returned as they are.
    		Properties outProps =  OpManagerClientConnection.getInstance().syncSendRequestToServer(109, props);

    		NmsClientUtil.dbg(" Props in REQ SENDER : "+outProps);

    		return outProps;
  	}

  	public static void getInterfaceDetails(String name, OpManagerClientCallBack clientCallBack)
  	{
    		Properties props = new Properties();
    		props.setProperty("MOName", name);
    		OpManagerClientConnection.getInstance().sendRequestToServer(103, props, clientCallBack);
  	}

	public static void getAvailablity(String agentName, long start, long end, OpManagerClientCallBack clientCallBack)
	{
  		Properties props = new Properties();
  		props.setProperty("AgentName", agentName);
  		// Both times go out as decimal strings of the given longs; nothing checks that start
  		// precedes end.
  		props.setProperty("StartTime", start+"");
  		props.setProperty("EndTime", end+"");
  		OpManagerClientConnection.getInstance().sendRequestToServer(104, props, clientCallBack);
	}
	
	public static void getMOProps(String moName, OpManagerClientCallBack clientCallBack)
  	{
                // Defaults to not asking for the service list, so IsServiceListNeeded is sent as
                // "false".
                getMOProps(moName, false, clientCallBack);
        }

	public static void getMOProps(String moName, boolean isServiceListNeeded, OpManagerClientCallBack clientCallBack)
  	{
    		Properties props = new Properties();
    		props.setProperty("MOName", moName);
    		props.setProperty("IsServiceListNeeded", isServiceListNeeded+"");
    		OpManagerClientConnection.getInstance().sendRequestToServer(105, props, clientCallBack);
  	}

	public static void setMOProps(String moName, Properties props)
	{
		// The debug line logs props before MOName is added below, so the logged map lacks the
		// name.
		NmsClientUtil.dbg(" Before sending request : "+props);

		// The server sets the properties of the object named MOName (sent as getMOProps sends it),
		// so the name goes with them.
		props.setProperty("MOName", moName);
		// The reply is dropped, and the caller's own props object keeps the MOName entry after
		// this returns.
		OpManagerClientConnection.getInstance().syncSendRequestToServer(106, props);
  	}

	public static void addNewCustomService(String serviceName, String portNo, int poll, String protocol, Vector scriptList, OpManagerClientCallBack clientCallBack)
	{
    		// A poll of 0 is raised to 1 before it is sent as Timeout; other values, negatives
    		// included, pass unchanged, so 0 goes out as "1" and 5 as "5".
    		if ( poll == 0 )
                  poll = 1;

    		Properties props = new Properties();
    		props.setProperty("ServiceName", serviceName);
    		props.setProperty("PortNo", portNo);
    		props.setProperty("Protocol", protocol);
    		props.setProperty("Timeout", poll+"");
    		// DiscoverImmediate is always "true" here; modifyCustomService sends no such key.
    		props.setProperty("DiscoverImmediate", "true");
    		// The script list is stored as a Vector object, not a string; a null list makes put
    		// throw NullPointerException.
    		props.put("Scripts", scriptList);

     	 	OpManagerClientConnection.getInstance().sendRequestToServer(112, props, clientCallBack);
	}

	public static void modifyCustomService(String serviceName, String portNo, int poll, String protocol, Vector scriptList, OpManagerClientCallBack clientCallBack)
	{
    		// Same zero-to-one rule for Timeout as addNewCustomService, but the request goes out
    		// as code 114.
    		if ( poll == 0 )
      			poll = 1;

    		Properties props = new Properties();
    		props.setProperty("ServiceName", serviceName);
    		props.setProperty("PortNo", portNo);
    		props.setProperty("Protocol", protocol);
    		props.setProperty("Timeout", poll+"");
    		props.put("Scripts", scriptList);

    		OpManagerClientConnection.getInstance().sendRequestToServer(114, props, clientCallBack);
	}

	public static void deleteNetwork(Properties props, OpManagerClientCallBack clientCallBack)
	{
  		OpManagerClientConnection.getInstance().sendRequestToServer(244, props, clientCallBack);
	}
        public static void deleteCustomService(String serviceName, OpManagerClientCallBack clientCallBack)
        {
                Properties props = new Properties();
                props.setProperty("ServiceName", serviceName);
                OpManagerClientConnection.getInstance().sendRequestToServer(113, props, clientCallBack);
        }

	public static void getSupportedServicesList(OpManagerClientCallBack clientCallBack)
	{
		// The request carries no keys; only its code 111 sets it apart.
		Properties props = new Properties();
                OpManagerClientConnection.getInstance().sendRequestToServer(111, props, clientCallBack);
		
	}

	public static void getPolledDataForAgent(String agentName, OpManagerClientCallBack clientCallBack)
	{
        	Properties props = new Properties();
         	props.setProperty("AgentName", agentName);
        	OpManagerClientConnection.getInstance().sendRequestToServer(115, props, clientCallBack);
	}

	public static void getInstancesForMultiplePolledData(String agentName, String polledDataName, String oid, OpManagerClientCallBack clientCallBack)
	{
        	Properties props = new Properties();
        	props.setProperty("AgentName", agentName);
        	props.setProperty("PolledDataName", polledDataName);
        	props.setProperty("OID", oid);
        	OpManagerClientConnection.getInstance().sendRequestToServer(116, props, clientCallBack);
	}

	public static void addAnnotation(Properties props, OpManagerClientCallBack clientCallBack)
	{
  		OpManagerClientConnection.getInstance().sendRequestToServer(219, props, clientCallBack);
	}

	public static void getAlarmProps(String entity, OpManagerClientCallBack clientCallBack)
  	{
    		Properties props = new Properties();
    		props.setProperty("entity", entity);
    		OpManagerClientConnection.getInstance().sendRequestToServer(217, props, clientCallBack);
	
	}

	public static void getMapProperties(String mapName, OpManagerClientCallBack clientCallBack)
	{
                // A null map name sends nothing, so this method never triggers clientCallBack in
                // that case.
                if(mapName != null)
                {
			Properties props = new Properties();
			props.setProperty("mapName", mapName);
			OpManagerClientConnection.getInstance().sendRequestToServer(236, props, clientCallBack);
                }
	
	}
   
	public static void setAlarmProps(String entity, Properties props)
	{
		// The caller's alarm Properties are nested whole as one value under alarmProps next to
		// entity, not merged key by key.
		Properties finalProps = new Properties();
		finalProps.put("entity", entity);
		finalProps.put("alarmProps", props);

    		NmsClientUtil.dbg(" Before sending request : "+finalProps);

    		// The reply of the synchronous send is discarded.
    		OpManagerClientConnection.getInstance().syncSendRequestToServer(218, finalProps);
	}

	public static void modifyCategory(Properties[] props)
	{
		Properties sendProps = new Properties();
		// Flattens the array into one map from each entry's name to its NEWCATEGORY value; an
		// empty array sends an empty map.
		for(int i=0; i< props.length; i++)
		{
                         // Duplicate names keep the last entry, e.g. two entries named r1 with
                         // categories A then B send r1=B; a missing name or NEWCATEGORY yields
                         // null, which setProperty rejects with NullPointerException.
                         sendProps.setProperty(props[i].getProperty("name") ,props[i].getProperty("NEWCATEGORY"));

		}
		OpManagerClientConnection.getInstance().syncSendRequestToServer(401, sendProps);
	}

	public static void categoryInfo(OpManagerClientCallBack client)
	{
		NmsClientUtil.dbg("inside requestsender method called");
		// No parameters are needed, so a fresh empty Properties is sent with code 301.
		OpManagerClientConnection.getInstance().sendRequestToServer(301, new Properties(), client);
	}

	public static void setAckToAlertDB(Properties props,OpManagerClientCallBack client)
	{

		NmsClientUtil.dbg("inside setAckToAlertDB--"+props);
		// The caller's props go out as given; setAcksToAlertDB below follows the same pattern with
		// code 306.
		OpManagerClientConnection.getInstance().sendRequestToServer(304, props, client);

	}
        public static void setAcksToAlertDB(Properties props,OpManagerClientCallBack client)
	{

                NmsClientUtil.dbg("inside setAcksToAlertDB-->"+props);
                OpManagerClientConnection.getInstance().sendRequestToServer(306, props, client);

	}


	public static void suppressAlarm(Properties props,OpManagerClientCallBack client)
	{
		NmsClientUtil.dbg("suppressAlarm properties = "+props);
		// The caller's props are logged and forwarded unchanged as code 307.
		OpManagerClientConnection.getInstance().sendRequestToServer(307, props, client);
	}

	public static void getObjectPropsWithProps(Properties props, OpManagerClientCallBack client)
	{
		 // Forwards the caller's Properties unchanged as the query under code 107.
		 OpManagerClientConnection.getInstance().sendRequestToServer(107, props, client);
	}

	public static void  getDataCollectionParameters(OpManagerClientCallBack client)
	{
		NmsClientUtil.dbg("---------getDataCollectionParamters called--------- ");   
		Properties props = new Properties();
		// Sends an empty request under code 402; the parameters arrive only through the callback.
		OpManagerClientConnection.getInstance().sendRequestToServer(402, props, client);
							
	}


	public static void modifyDataCollectionProfile(Vector addDataVector, Vector modifyDataVector, Vector deleteDataVector, OpManagerClientCallBack client)
	{
		NmsClientUtil.dbg("-----------addOrEditOrDeleteDataToPolls----------");
		Properties props = new Properties();
		// Each list goes under its own key as a Vector object; a null Vector makes put throw
		// NullPointerException, so callers must pass empty Vectors for lists with nothing to
		// change.
		props.put("ADD", addDataVector);
		props.put("EDIT", modifyDataVector);
		props.put("DELETE", deleteDataVector);
							
		OpManagerClientConnection.getInstance().sendRequestToServer(403, props, client);
							
	}

}
