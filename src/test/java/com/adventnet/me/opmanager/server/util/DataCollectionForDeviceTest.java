/*
 * Adds monitors to a unique agent through DataCollectionForDevice, reads them back as listed
 * definitions and as last collected values, and removes them. clean() removes every poll left with
 * that agent, companion polls included.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.util.NmsUtil;

/**
 * The monitors of a device: polls added, listed with their definitions of conf/GraphInfo.xml,
 * read back and removed.
 */
public class DataCollectionForDeviceTest {

    private String agent = "monitored" + System.nanoTime();
    private PollAPI polls;

    @Before
    public void start() throws Exception {
        TopoTestSupport.topo();
        polls = (PollAPI) NmsUtil.getAPI("PollAPI");
    }

    @After
    public void clean() throws Exception {
        Properties match = new Properties();
        match.setProperty("agent", agent);
        Vector left = polls.getObjects("PolledData", match);
        for (int i = 0; i < left.size(); i++) {
            polls.removePoll((PolledData) left.elementAt(i), false);
        }
    }

    private Properties monitor(String name, String oid, String type) {
        Properties p = new Properties();
        p.setProperty("name", name);
        p.setProperty("oid", oid);
        p.setProperty("interval", "15");
        p.setProperty("type", type);
        p.setProperty("Provider", "SNMP");
        p.setProperty("THRESHOLDENABLED", "false");
        p.setProperty("FAILURETHRESHOLD", "1");
        return p;
    }

    @Test
    public void aMonitorIsAddedListedReadAndRemoved() throws Exception {
        DataCollectionForDevice dcd = DataCollectionForDevice.getInstance();
        assertTrue(dcd.addGraphForDevice(agent, monitor("NumberOfProcesses", ".1.3.6.1.2.1.25.1.6.0", "node")));
        Properties listed = (Properties) dcd.getAllDataCollPropsAssociatedWithAgent(agent).get("NumberOfProcesses-NumberOfProcesses");
        assertEquals("15", listed.getProperty("interval"));
        assertEquals("Number of Processes", listed.getProperty("DISPLAYNAME"));

        // Poll keys are the name, agent and OID joined by tabs.
        PolledData pd = polls.getPolledData("NumberOfProcesses\t" + agent + "\t.1.3.6.1.2.1.25.1.6.0");
        CollectedInfo values = new CollectedInfo();
        values.setAgent(agent);
        values.setTime(System.currentTimeMillis());
        // Records a value of 42 for the poll and stores it by building a StoreData; the next line
        // reads it back as the string "42" under the monitor name.
        values.setValue(pd, 42, "");
        new StoreData(values);
        assertEquals("42", DataCollectionForDevice.getLastCollectedValuesForAllMonitors(agent).getProperty("NumberOfProcesses"));

        // Removing takes the same definition as adding and leaves the agent with no listed
        // monitors.
        assertTrue(dcd.removeGraphForDevice(agent, monitor("NumberOfProcesses", ".1.3.6.1.2.1.25.1.6.0", "node")));
        assertTrue(dcd.getAllDataCollPropsAssociatedWithAgent(agent).isEmpty());
    }

    /** The storage polls a memory monitor needs are added with its policy, so they go with it. */
    @Test
    public void theCompanionPollsOfAMemoryMonitorShareItsPolicy() throws Exception {
        DataCollectionForDevice.getInstance().addGraphForDevice(agent, monitor("MemoryUtilization", ".1.3.6.1.2.1.25.2.3.1.6", "node"));
        Properties match = new Properties();
        match.setProperty("agent", agent);
        match.setProperty("policyName", "MemoryUtilization");
        // Four polls carry the MemoryUtilization policy, yet only one monitor is listed, so the
        // extra polls are not reported as monitors of their own.
        assertEquals(4, polls.getObjects("PolledData", match).size());
        assertEquals(1, DataCollectionForDevice.getInstance().getAllDataCollPropsAssociatedWithAgent(agent).size());
    }
}
