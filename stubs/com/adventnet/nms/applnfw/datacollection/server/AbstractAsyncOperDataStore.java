// Stand-in for the framework's data store of an asynchronous application data collection: one collection of an agent (its properties, the collection time, the polls of each category and each category's command), run by a scheduler as a Runnable.
package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Hashtable;
import java.util.Properties;

public abstract class AbstractAsyncOperDataStore implements Runnable {

    protected String agent;
    protected long dcTime;
    protected Hashtable catVsPDs;
    protected Hashtable catIdVsCmd;
    protected Properties pd;

    /** The collection to run: pd holds the agent (agentName) and its login (userName, passWord). */
    public void setData(Properties pd, long dcTime, Hashtable catVsPDs, Hashtable catIdVsCmd) {
        this.pd = pd;
        this.agent = pd.getProperty("agentName");
        this.dcTime = dcTime;
        this.catVsPDs = catVsPDs;
        this.catIdVsCmd = catIdVsCmd;
    }

    /** Runs the commands (by category id) on the agent and saves what they give. */
    public abstract void executeAndSaveResult(Properties pd, Hashtable commands);

    public void run() {
        executeAndSaveResult(pd, catIdVsCmd);
    }
}
