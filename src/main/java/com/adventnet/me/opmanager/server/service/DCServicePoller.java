/*
 * Runs the inherited service poll, and for DC objects whose version is missing or "NA" it queries
 * the DC's properties and writes the updated object back through TopoAPI. Polling happens only
 * when the server runs on Windows; elsewhere poll returns null without polling.
 */
package com.adventnet.me.opmanager.server.service;

import com.adventnet.me.opmanager.server.wmi.DCUtil;
import com.adventnet.me.opmanager.topodb.DCObject;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.Vector;

public class DCServicePoller extends ServicePoller{

	private TopoAPI tApi;
	private boolean isWindows = false;
	public DCServicePoller(){
		if(System.getProperty("os.name").indexOf("Windows")!= -1){
			isWindows = true;
		}
		// Blocks construction until the TopoAPI lookup returns non-null, retrying every 100 ms, so
		// tApi is set before any poll runs.
		while(tApi==null){
			tApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}
	

	public Vector poll(OpManagerObject obj, PolledData polledData,CollectedInfo collectedInfo,MultiplePolledData multiPolledData){
		if(!isWindows){
			OpManagerLogger.printLog(4,"No need to poll, OS is not windows.");
			return null;
		}
		// The parent's result is returned unchanged; the DC refresh below only adds a side effect
		// on the topology object.
		Vector result = super.poll(obj,polledData,collectedInfo,multiPolledData);
		if(obj instanceof DCObject){
			DCObject dco = (DCObject)obj;
			String versionNumber = dco.getVersionNumber();
			// A null or "NA" version marks a DC whose properties have not been queried; after the
			// query the object is pushed to the topology, and a failed update is only printed.
			if(versionNumber==null||versionNumber.equals("NA")){
				new DCUtil().queryAndSetPropertiesForDC(dco);
				try {
					tApi.updateObject(dco);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        return result;
	}

	

}
