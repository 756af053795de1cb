/*
 * Runs a monitor definition through CustomDataCollection and ThresholdSupport. start() snapshots
 * conf/GraphInfo.xml and adds a poll whose name and policy are the monitor name. Each test then
 * adds, edits or deletes the definition and checks the parsed definition, the threshold object,
 * the poll's period and the file. restore() writes the snapshot back and removes the poll and the
 * threshold named after the monitor, so no test depends on another's leftovers.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

/**
 * Monitor definitions (conf/GraphInfo.xml, put back as it was after each test), their
 * threshold objects and the polls that use them.
 */
public class CustomDataCollectionTest {

    private static final File GRAPHS = new File("conf/GraphInfo.xml");
    private byte[] graphs;
    private String stamp = String.valueOf(System.nanoTime());
    private String graph = "Processes" + stamp;
    private PollAPI polls;
    private PolledData poll = new PolledData();

    @Before
    public void start() throws Exception {
        graphs = Files.readAllBytes(GRAPHS.toPath());
        TopoTestSupport.topo();
        polls = (PollAPI) NmsUtil.getAPI("PollAPI");
        poll.setName(graph);
        poll.setAgent("agent" + stamp);
        poll.setOid(".1.3.6.1.2.1.25.1.6.0");
        poll.setPolicyName(graph);
        // 900 seconds matches the 15-minute interval of the first definition, as 30 minutes later
        // becomes 1800.
        poll.setPeriod(900);
        polls.addPoll(poll);
    }

    @After
    public void restore() throws Exception {
        Files.write(GRAPHS.toPath(), graphs);
        polls.removePoll(poll, false);
        // Only the threshold named after the monitor is deleted here; a test that names its own
        // threshold deletes that one itself.
        ThresholdSupport.getInstance().deleteThresholdObject(graph);
    }

    /**
     * Returns a one-element vector holding a monitor definition; the threshold settings go in as a
     * nested Properties under thresholdProp, set with put because that value is not a String.
     */
    private Vector definition(String interval, String thresholdValue) {
        Properties threshold = new Properties();
        threshold.setProperty("thresholdValue", thresholdValue);
        threshold.setProperty("rearmValue", "50");
        threshold.setProperty("message", "Too many processes");
        Properties def = new Properties();
        def.setProperty("name", graph);
        def.setProperty("oid", ".1.3.6.1.2.1.25.1.6.0");
        def.setProperty("type", "node");
        def.setProperty("interval", interval);
        // With an empty THRESHOLDNAME the threshold object takes the monitor's own name, which is
        // how the first test reads it back.
        def.setProperty("THRESHOLDNAME", "");
        def.setProperty("THRESHOLDENABLED", "false");
        def.setProperty("FAILURETHRESHOLD", "1");
        def.put("thresholdProp", threshold);
        Vector v = new Vector();
        v.addElement(def);
        return v;
    }

    @Test
    public void aMonitorIsAddedEditedOnItsPollsAndDeletedWithThem() throws Exception {
        CustomDataCollection cdc = CustomDataCollection.getInstance();
        cdc.addDataToPolls(definition("15", "90"));
        assertEquals("15", CustomGraphInfoParser.getInstance().getSingleGraphInfo(graph).getProperty("interval"));
        assertEquals("90", ThresholdSupport.getInstance().getThresholdObjectProps(graph).getProperty("thresholdValue"));

        cdc.editDataToPolls(definition("30", "95"));
        // Editing the interval updates the poll that uses this policy: 30 minutes gives 30 × 60 =
        // 1800 seconds.
        assertEquals(1800, polls.getPolledData(poll.getKey()).getPeriod());
        assertEquals("95", ThresholdSupport.getInstance().getThresholdObjectProps(graph).getProperty("thresholdValue"));
        assertTrue(new String(Files.readAllBytes(GRAPHS.toPath())).contains("name=\"" + graph + "\""));

        Properties name = new Properties();
        name.setProperty("name", graph);
        Vector v = new Vector();
        v.addElement(name);
        // Deleting needs only the name, and it removes the definition, its threshold object and
        // the poll that uses it.
        cdc.deleteDataToPolls(v);
        assertNull(CustomGraphInfoParser.getInstance().getSingleGraphInfo(graph));
        assertNull(ThresholdSupport.getInstance().getRequiredThresholdObject(graph));
        assertNull(polls.getPolledData(poll.getKey()));
    }

    @Test
    public void aNamedThresholdIsReplacedOnEdit() throws Exception {
        String named = "T" + stamp;
        Vector added = definition("15", "90");
        ((Properties) added.elementAt(0)).setProperty("THRESHOLDNAME", named);
        CustomDataCollection.getInstance().addDataToPolls(added);
        Vector edited = definition("15", "95");
        ((Properties) edited.elementAt(0)).setProperty("THRESHOLDNAME", named);
        try {
            CustomDataCollection.getInstance().editDataToPolls(edited);
            assertEquals("95", ThresholdSupport.getInstance().getThresholdObjectProps(named).getProperty("thresholdValue"));
        } finally {
            ThresholdSupport.getInstance().deleteThresholdObject(named);
        }
    }

    @Test
    public void aThresholdIsAttachedToTheMonitorsOfADevice() throws Exception {
        Properties threshold = new Properties();
        threshold.setProperty("name", graph);
        Properties edit = new Properties();
        // The agent and poll name pick out the poll that receives the threshold.
        edit.setProperty("agentName", poll.getAgent());
        edit.setProperty("pdName", poll.getName());
        edit.put("thresholdProp", threshold);
        ThresholdSupport.getInstance().editThreshold(edit);
        PolledData stored = polls.getPolledData(poll.getKey());
        assertTrue(stored.getThreshold());
        assertEquals(graph, stored.getThresholdNames().elementAt(0));
        // The checkout succeeds, so the edit left the poll unlocked; unlock then releases it
        // again.
        assertTrue(polls.checkOutIfAvailable(poll.getKey()) != null);
        polls.unlock(stored);
    }
}
