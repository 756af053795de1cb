/*
 * Runs Windows command tables for asynchronous data collection: doAndGetResult executes them on
 * the agent through WindowsScriptExecuter. executeAndSaveResult has Monitor turn the output into
 * ResultProperties and save it, and schedulePoll queues the store on the WMIScheduler.
 */
package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.me.opmanager.server.BadInitializeException;
import com.adventnet.me.opmanager.server.WMIScheduler;
import com.adventnet.nms.applnfw.datacollection.server.AbstractAsyncOperDataStore;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.extranet.utils.server.WindowsScriptExecuter;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class WindowsPerformDataCollectionIfcImpl extends AbstractAsyncOperDataStore implements PerformDataCollectionIfc {
	 
    /**
     * Nothing is kept from these properties; agent and credentials are read again on each call.
     */
    public void initialize(Properties pd) {
    }
  
    public Hashtable doAndGetResult(Properties pd,Hashtable commandTable) { 
        WindowsScriptExecuter scriptExecuter = new WindowsScriptExecuter();
      	String agent  = pd.getProperty("agentName");
        String user = pd.getProperty("userName");
        String password = pd.getProperty("passWord");
       	// Local targets run with empty user and password; credentials are passed only for remote
       	// agents.
       	if(scriptExecuter.isResourceLocalHost(agent)){  
      		return scriptExecuter.executeCommands(agent, "","",commandTable,new Vector()); 
      	} else {
      		return scriptExecuter.executeCommands(agent,user,password,commandTable,new Vector()); 
      	}
    }
 
    /**
     * The table passed in is used as the command table; agent, dcTime, catVsPDs and catIdVsCmd are
     * inherited from AbstractAsyncOperDataStore.
     */
    public void executeAndSaveResult(Properties pd, Hashtable resultFromWindowsAgent) { 
        Hashtable output = doAndGetResult(pd,resultFromWindowsAgent);
        ResultProperties rsp = new ResultProperties();
        Monitor.getInstance().processOutput(output,rsp,catIdVsCmd,pd.getProperty("type"));
        Monitor.getInstance().saveData(agent, dcTime, catVsPDs, rsp);
    }

    public boolean doesSupportAsync() {
        return true;
    }

    /**
     * Returns the scheduler's answer; a BadInitializeException is printed and reported as false.
     */
    public boolean schedulePoll(AbstractAsyncOperDataStore pollDataStore) {
        try {
            return WMIScheduler.getInstance().scheduleNow(pollDataStore);
        } catch (BadInitializeException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public AbstractAsyncOperDataStore getDataStore() {
        return this;
    }

}
