/*
 * Receives alert notifications and, for batch updates, marks each alert, finds its source object
 * in topology and passes the alert to a NotificationThread along with the object's profile and
 * alarm code. The constructor fills the static TopoAPI, AlertFilterAPI and FaultMgr handles and
 * starts the notification thread, so listenAlert needs a constructed instance. Interface and
 * switch-port alarms are checked against per-object lists of names not to notify. Event-log down
 * alarms are expanded into a comma-separated list of codes before sending.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.urlmonitor.UrlObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertFilterAPI;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

import test.SwitchObject;

public class OpManagerAlertObserver implements AlertListener{
	
	private static AlertFilterAPI alertFilterAPI = null;
		
	private FilterObject[] filterObjects = null;

    /**
     * Static handles are shared by all instances, and each new instance reassigns them in its
     * constructor.
     */
    private static TopoAPI topoAPI = null;	
    
    private static FaultMgr fmgr = null;
    
    /**
     * Background thread that receives every notification this listener sends. It is started in the
     * constructor.
     */
    NotificationThread thread = null;
       
    public OpManagerAlertObserver(){
    	topoAPI = getTopoAPI();
    	alertFilterAPI = getAlertFilterAPI();
        fmgr = EventMgr.getFaultMgr();
        thread = new NotificationThread();
        thread.start();
    }
	
	public void update(XMLNode xn) {
		//do nothing
	}

	public void listenAlert(AlertActionInformer ai){
		ManagedObject mobj = null;
		Object profile = null;
		Alert al = null;
		// Only batch updates reach the notification path.
		if(ai.isBatchUpdate()){
			Enumeration en = ai.getAlertList().elements();
			while(en.hasMoreElements()){
				al = (Alert)en.nextElement();
				// alerts of operations 39 and 40 are not updated
				if(ai.getOperation() != 39 && ai.getOperation() != 40){
				     // An alert in a batch outside operations 39 and 40 gets its who field set and
				     // is written back through the fault manager. A failed update is only logged,
				     // and the alert still goes on to notification.
				     al.setWho("Unacknowledge");
				     try{
				         fmgr.updateAlert(al,"rmiuser",true,false);
				     }catch(Exception e){
				    	 OpManagerLogger.printErr(2, "Exception while handing alert for changin tooltip", e);
				     }
				}
			  	// A missing ALARMCODE becomes an empty string. That code then takes the plain send
			  	// path in checkForBlockAndNotify.
			  	String alarmCode = (String)al.getProperties().get("ALARMCODE");
			  	if(alarmCode == null){
			  		alarmCode = "";
			  	}
	        String source = al.getSource();
	        mobj = null;
		     try{
		     	mobj = topoAPI.getByName(source);
		     }catch(Exception ex){
		     	OpManagerLogger.printErr(2, "in alert Listener, exception while getting topoApi handle",ex);
		     }
		     // An alert is skipped when its source is no longer in topology or when the lookup
		     // threw.
		     if(mobj == null){
		     	OpManagerLogger.printErr(2, "Source "+source+" was already deleted",null);
		  	  continue;
			}
			if(mobj instanceof UrlObject){
                profile = ((UrlObject)mobj).getProfile();
			}else {
				profile = ((OpManagerObject)mobj).getProfile();
			}
			// An object without a profile gets no notification.
			if(profile == null){
			  continue;
			}
			else{
				 checkForBlockAndNotify(mobj,(String)profile,alarmCode,al);
					}
			}
		}else{
	      Alert alert = ai.getAlert();
	  }
	}
	
	
	/**
	 * Objects that are not OpManagerObject, and unrecognised codes, are sent at once. IF- and
	 * PORT_ codes are split into a base code and a name string, and the alert is dropped when
	 * doBlock finds every name on the object's list.
	 */
	private void checkForBlockAndNotify(ManagedObject mobj,String profile,String alarmCode,Alert ae){
	    if(!(mobj instanceof OpManagerObject))
		{
			thread.sendNotification(profile, alarmCode,ae);
			return;
		}
		
	    String name = "";
		ArrayList list = null;
		// For example, IF-DOWN_eth0_eth1 gives the name eth0_eth1 and the code IF-DOWN. An IF-
		// code with neither suffix keeps its code and an empty name, and doBlock treats an empty
		// name as blocked.
		if (alarmCode.startsWith("IF-")) {	
			OpManagerDBUtil obj = OpManagerDBUtil.getInstance();
			if(alarmCode.startsWith("IF-DOWN_")){
				name = alarmCode.substring(8);
				alarmCode = "IF-DOWN";
			}else if(alarmCode.startsWith("IF-UP_")){
				name = alarmCode.substring("IF-UP_".length());
				alarmCode = "IF-UP";
			}
			list = obj.getInterfacesNotToNotify(mobj.getName());
		} else if (alarmCode.startsWith("PORT_") && mobj instanceof SwitchObject) {
			OpManagerDBUtil obj = OpManagerDBUtil.getInstance();
			if(alarmCode.startsWith("PORT_DOWN_")){
				name = alarmCode.substring(10);
				alarmCode = "PORT_DOWN";
			}else if(alarmCode.startsWith("PORT_UP_")){
				name = alarmCode.substring(8);
				alarmCode = "PORT_UP";
			}
			list = obj.getSwitchPortsNotToNotify(mobj.getName());
		}else if(!alarmCode.startsWith("EVENTLOG-ALARM-DOWN_"))
		{
			thread.sendNotification(profile, alarmCode,ae);
			return;
		}
		else
		{
			// Strips the 20-character prefix and puts it back before each underscore token, so
			// EVENTLOG-ALARM-DOWN_A_B becomes EVENTLOG-ALARM-DOWN_A,EVENTLOG-ALARM-DOWN_B. These
			// alarms are never checked against a block list.
			String alarm = alarmCode.substring(20);
		    StringTokenizer stk = new StringTokenizer(alarm,"_");
 	            StringBuffer sb = new StringBuffer("EVENTLOG-ALARM-DOWN_");
 	            if (stk.hasMoreElements())
 	            {
	 	            sb.append(stk.nextToken());
 	            }
                    while (stk.hasMoreElements())
 	            {
              	    sb.append(",").append("EVENTLOG-ALARM-DOWN_").append(stk.nextToken());
 	            }
		           
			thread.sendNotification(profile, sb.toString(),ae);
			return;
		}
		// Reached only from the IF- and PORT_ branches, where list has been set.
		if(doBlock(list, name))
		{
			return;
		}
		
		thread.sendNotification(profile, alarmCode,ae);	
	}
	
	
	/**
	 * Returns true only when every underscore-separated token of name is in list, and a single
	 * unlisted token means notify. With name eth0_eth1 and list [eth0] it returns false. An empty
	 * name returns true without reading list.
	 */
	private boolean doBlock(ArrayList list, String name) {
		boolean block = true;
		StringTokenizer stk = new StringTokenizer(name,"_");
		while (stk.hasMoreElements()) {
			String interfaceName = stk.nextToken();
			if(!list.contains(interfaceName)){
				block = false;
				break;
			}
		}
		return block;
	}

    	/**
         * To return an handle of the topo API.
         *
         * @return instance of TopoAPI.
         */
        public TopoAPI getTopoAPI(){
	    // Fetches the handle once and caches it in the static field that the constructor also
	    // sets.
	    if(topoAPI==null) topoAPI =(TopoAPI)NmsUtil.getAPI("TopoAPI");
	    return topoAPI;
	}
		
	public AlertFilterAPI getAlertFilterAPI(){
		if(alertFilterAPI == null){
			alertFilterAPI = (AlertFilterAPI)NmsUtil.getAPI("AlertFilterAPI");
		}
		return alertFilterAPI;
	}
	
}
