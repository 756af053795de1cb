/*
 * Keeps custom poll definitions in step across the graph-info store, the threshold store and the
 * polling engine. Callers pass Vectors of Properties, one per poll: adding writes threshold
 * objects and then graph info. Deleting removes graph info, the threshold object and every
 * PolledData whose policyName matches. Editing rewrites thresholds and graph info, then pushes new
 * settings onto the matching PolledData when the interval, threshold-enabled flag or failure
 * threshold differ. The PollAPI handle is fetched through NmsUtil on construction and shared by
 * the delete and bulk-edit paths. Exceptions are logged, not thrown, so callers get no failure
 * signal.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class CustomDataCollection {

	
    static final String POLL_OBJ_NAME = "CustomDataCollection";
	/**
	 * Set only by getPollAPI; stays null if the lookup failed, and the delete and bulk-edit paths
	 * call through it.
	 */
	private PollAPI pollAPI=null;
    private static CustomDataCollection customDataColl;

    public CustomDataCollection() {
		// A new instance's field is always null here, so the lookup always runs once per
		// construction.
		if (pollAPI == null) {
			getPollAPI();
		}

    }

    /**
     * Lazily creates one shared instance; the constructor is public, so other instances can still
     * be made directly.
     */
    public static CustomDataCollection getInstance(){
	if(customDataColl==null){
	    customDataColl = new CustomDataCollection();
	}
	return customDataColl;
    }

    /**
     * Returns the poll's graph info, plus its threshold object under "thresholdProp" only when
     * THRESHOLDNAME is non-empty and THRESHOLDENABLED is exactly "true"; "TRUE" does not match
     * because equals is case-sensitive.
     */
    public Properties getDataToPolls(String name){
		Properties dataProps = CustomGraphInfoParser.getInstance().getSingleGraphInfo(name);
		String thresholdName = dataProps.getProperty("THRESHOLDNAME");
		String thresholdEnabled = dataProps.getProperty("THRESHOLDENABLED");
		if(thresholdName!=null&&!thresholdName.equals("") && thresholdEnabled!=null && thresholdEnabled.equals("true")){
			Properties thresholdObjectProps = ThresholdSupport.getInstance().getThresholdObjectProps(thresholdName);
			// Stored as a non-String value, so getProperty cannot read it back; addDataToPolls and
			// editDataToPolls read it with get.
			dataProps.put("thresholdProp",thresholdObjectProps);
		}
		return dataProps;
    }

    /**
     * One try wraps the whole loop, so an exception on one element stops processing of all later
     * elements.
     */
    public void deleteDataToPolls(Vector dataToPolls) {
		try{
		Enumeration objToPolls = dataToPolls.elements();
		while (objToPolls.hasMoreElements()) {
		    Properties props = (Properties) objToPolls.nextElement();
		    String name = props.getProperty("name");
			CustomGraphInfoParser.getInstance().deleteSingleGraphInfo(name);
			ThresholdSupport.getInstance().deleteThresholdObject(name);
			Properties prop = new Properties();
		    prop.put("policyName",name);
			// Every PolledData whose policyName equals the poll's name is removed from polling.
			Enumeration enu = pollAPI.getObjects("PolledData",prop).elements();
			while(enu.hasMoreElements()){			
				PolledData polledData = (PolledData)enu.nextElement();
				pollAPI.removePoll(polledData,false);
			}
		}
		}catch(Exception ex){
			OpManagerLogger.printErr(2,"Exception ---->",ex);
		}
    }

    public void addDataToPolls(Vector dataToPolls) {
		try{
		Enumeration objToPolls = dataToPolls.elements(); 
		while (objToPolls.hasMoreElements()) {
			Properties singleGraphInfo =  (Properties) objToPolls.nextElement();
			// The threshold name falls back to the poll's "name": for {name=CPU, THRESHOLDNAME=""}
			// the object is stored under "CPU".
			String thresholdName = singleGraphInfo.getProperty("THRESHOLDNAME","");
			if(thresholdName.equals("")){
				thresholdName = singleGraphInfo.getProperty("name");
			}				
			if(thresholdName.length()>0){
				Properties thresholdObjectProps = (Properties)singleGraphInfo.get("thresholdProp");			
				ThresholdSupport.getInstance().addThresholdObject(thresholdName,thresholdObjectProps);	
			}			
			// Graph info is added whether or not a threshold object was added.
			CustomGraphInfoParser.getInstance().addSingleGraphInfo(singleGraphInfo);	
			
		}
		}catch(Exception ex){
			OpManagerLogger.printErr(2,"Exception ---->",ex);
		}
    }
	
 	
    public void editDataToPolls(Vector dataToPolls) {
		try{
		Enumeration objToPolls = dataToPolls.elements();
		while (objToPolls.hasMoreElements()) {
		
		    Properties editedDeletedProperties_Undeletedprops = (Properties)objToPolls.nextElement();
			OpManagerLogger.printLog(4,"Inside CustomDataCollection -->Properties to edit --->"+ editedDeletedProperties_Undeletedprops);
			// A per-element try lets one bad element be logged and skipped while the rest are
			// still edited.
			try{
		    String name = editedDeletedProperties_Undeletedprops.getProperty("name");
		    String oid = editedDeletedProperties_Undeletedprops.getProperty("oid");               
			String protocol = editedDeletedProperties_Undeletedprops.getProperty("Provider"); 
			String mibType = editedDeletedProperties_Undeletedprops.getProperty("type"); 
			
			 String graphName =  editedDeletedProperties_Undeletedprops.getProperty("graphName"); 
			// Graph info is looked up by graphName, defaulting to the poll name.
			if(graphName==null){
				graphName = name.toString();
			}			
			if(protocol == null || protocol.equals("")) {
				protocol="SNMP";
			}

			// Properties rejects null values, so an element without "oid" or "type" throws here
			// and is skipped by the inner catch.
			Properties pollDataProps =   new Properties();
			pollDataProps.setProperty("oid",oid);//Have to handle multiple oid
			pollDataProps.setProperty("type",mibType);			
			pollDataProps.setProperty("provider",protocol);

			 Properties singleGraphInfo = CustomGraphInfoParser.getInstance().getSingleGraphInfo(graphName);
			    // Old values are read before the edited graph info is stored, so the comparisons
			    // below see the pre-edit state.
			    String oldInterval = singleGraphInfo.getProperty("interval");
				String oldThreshold = singleGraphInfo.getProperty("THRESHOLDNAME");
				String oldThresholdEnabled = singleGraphInfo.getProperty("THRESHOLDENABLED");
				String oldFailureThres = singleGraphInfo.getProperty("FAILURETHRESHOLD");
				
				
				
				String newInterval = editedDeletedProperties_Undeletedprops.getProperty("interval");
				String newThreshold = editedDeletedProperties_Undeletedprops.getProperty("THRESHOLDNAME");
				String newThresholdEnabled = editedDeletedProperties_Undeletedprops.getProperty("THRESHOLDENABLED");
				String newFailureThres = editedDeletedProperties_Undeletedprops.getProperty("FAILURETHRESHOLD");
			    OpManagerLogger.printLog(4,"oldThreshold  " +oldThreshold+"newThreshold "+newThreshold);

			
			// A missing old threshold (null or the literal "null") with a new one adds the
			// threshold object, but only when "thresholdProp" was supplied.
			// As on adding, an empty threshold name stores the object under the graph's name.
			String thresholdKey = (newThreshold==null || newThreshold.equals("")) ? graphName : newThreshold;
			if((oldThreshold==null || oldThreshold.equals("null")) && newThreshold!=null){
				Properties thresholdObjectProps = (Properties)editedDeletedProperties_Undeletedprops.get("thresholdProp");
				if(thresholdObjectProps!=null)
					ThresholdSupport.getInstance().addThresholdObject(thresholdKey,thresholdObjectProps);				
			}			
			// An old threshold of the literal "null" also satisfies this test, so with a new name
			// set, the block above adds the object and this block deletes and re-adds it.
			if(oldThreshold!=null && newThreshold!=null){
				Properties thresholdObjectProps = (Properties)editedDeletedProperties_Undeletedprops.get("thresholdProp");
				if(thresholdObjectProps!=null){
					ThresholdSupport.getInstance().deleteThresholdObject(thresholdKey);
					ThresholdSupport.getInstance().addThresholdObject(thresholdKey,thresholdObjectProps);
				}
			}
			
			OpManagerLogger.printLog(4,"Custom graph info parser --->"+editedDeletedProperties_Undeletedprops);
			// Graph info is stored after the threshold objects are updated.
			CustomGraphInfoParser.getInstance().editSingleGraphInfo(editedDeletedProperties_Undeletedprops);
			
			OpManagerLogger.printLog(4,"Bulk edit of polled datas  going to be called ");
			// Polled data is only bulk edited when the interval, threshold-enabled flag or failure
			// threshold changed; a change of threshold name alone never reaches it. A missing old
			// value counts as a change when the new value is present.
			if(sameValue(oldInterval,newInterval) && sameValue(oldThresholdEnabled,newThresholdEnabled) && sameValue(oldFailureThres,newFailureThres)){
				
			}
			else{
				// The poll's "name", not graphName, is passed as the policyName that selects
				// polled data.
				bulkEditOfPolledDatas(name, pollDataProps,newInterval,oldThreshold,newThreshold,newThresholdEnabled,newFailureThres);
			}
			
			OpManagerLogger.printLog(4,"Bulk edit of polled datas successfully called");
			}catch(Exception ex){
				OpManagerLogger.printErr(2,"Exception ---->",ex);
			}
		}	
		}catch(Exception exp){
			OpManagerLogger.printErr(2,"Exception ---->",exp);
		}
    }
    
    /**
     * Applies the edited interval, threshold and failure threshold settings
     * to every polled data that belongs to the given custom poll.
     */
    private void bulkEditOfPolledDatas(String pollName, Properties properties,String interval,String oldThresholdName,String newThresholdName,String isThresholdEnabled,String failureThreshold){	
		try{
		String oid = properties.getProperty("oid");
		String type = properties.getProperty("type");		
		String protocol = properties.getProperty("provider");
		OpManagerLogger.printLog(4,"Polled data name :: "+pollName);
		Properties props = new Properties();
       	Enumeration enu=null;
		props.put("policyName",pollName);
		// SNMP multi-node, disk and memory polls are matched by protocol, all others by oid prefix
		if(type.equals("multiplenode") || pollName.equals("DiskUtilization") || pollName.equals("MemoryUtilization")){
			// A non-SNMP poll of these kinds falls back to the oid prefix, e.g. oid "X" becomes
			// the pattern "X*".
			if(protocol.equals("SNMP"))	
			props.put("protocol",protocol);	
			else
			props.put("oid",oid+"*");
		}else{
			props.put("oid",oid +"*");
		}
		
		Vector polledDatas =  pollAPI.getObjects("PolledData",props);
		OpManagerLogger.printLog(4," Polled datas for bulk operation"+polledDatas);
		enu = polledDatas.elements();
		while(enu.hasMoreElements()){			
			PolledData polledData = (PolledData)enu.nextElement();
			OpManagerLogger.printLog(4," Polled datas :::"+" "+polledData);
			if (pollAPI == null) {
					getPollAPI();
				}
			String key = polledData.getKey();
			OpManagerLogger.printLog(4,"Key ---->" + key);
			// Each match is reloaded by its key, and keys that return null are skipped.
			polledData = (PolledData) pollAPI.getPolledData(key);
			OpManagerServerUtil.printLog("PERFORMANCE", 4 ,"PolledData-->" + polledData);
			if(polledData!=null){			
				try{
				OpManagerLogger.printLog(4," Polled data not null"); 
			// The interval is in minutes and the period in seconds: "5" becomes 300; a null or
			// non-numeric interval throws into the catch below.
			polledData.setPeriod(Integer.parseInt(interval)*60);			
			// The Boolean string constructor yields true only for "true" in any case; null or any
			// other text disables threshold checks.
			polledData.setThreshold(new Boolean(isThresholdEnabled));
			// The failure threshold is left unchanged when it is absent, empty or the literal
			// "null".
			if(failureThreshold!=null && !failureThreshold.equals("null") && failureThreshold.length()>0){
				polledData.setFailureThreshold(Integer.parseInt(failureThreshold));
			}
			// Threshold names are replaced by a one-element list only when the new name is
			// non-empty and the old one is missing, "null" or the same; old "A" with new "B"
			// leaves the names unchanged, old null with new "B" gives ["B"].
			if((((oldThresholdName==null || oldThresholdName.equals("null")) && newThresholdName!=null) || (oldThresholdName!=null && oldThresholdName.equals(newThresholdName))) && newThresholdName!=null && newThresholdName.length()>0){				
				Vector thresholdNames = new Vector();
				thresholdNames.addElement(newThresholdName);
				polledData.setThresholdNames(thresholdNames);			
			}
		
			OpManagerLogger.printLog(4," Going to modify :: "+polledData.getProperties());
			pollAPI.modifyPoll(polledData,false);
			}catch(Exception exp){
				OpManagerLogger.printLog(4,"Exception occured while performing bulk operation");
				// The record whose update failed is unlocked before the error is logged, and the
				// loop goes on to the next match.
				pollAPI.unlock(polledData);
				OpManagerLogger.printErr(2,"Exception occured while performing bulk operations of polled data",exp);
			}
		   }
		  }
	    }catch(Exception ex){
			OpManagerLogger.printErr(2,"Exception ---->",ex);
		}
	}

	private Properties getParametersFromGraphInfoFile(String pollDataName) {
		return CustomGraphInfoParser.getInstance().getSingleGraphInfo(pollDataName);
	}

	/**
	 * Two nulls count as equal, but (null, "5") does not, so a newly supplied value counts as a
	 * change.
	 */
	private static boolean sameValue(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}
	

	/**
	 * Caches the handle looked up by the name "PollAPI"; on failure it logs and returns the
	 * field's current value, which is null.
	 */
	private PollAPI getPollAPI() {
		try {
			if (pollAPI == null) {
				pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");				
			} 
		} catch (Exception e) {
			
			OpManagerLogger.printErr(2,"Exception while getting the pollAPI handle",e);
		}

		return pollAPI;
	}
}
