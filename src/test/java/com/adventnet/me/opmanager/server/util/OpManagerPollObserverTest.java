package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

/**
 * A new table monitor gets the names of its rows (InstanceData) from the agent, by the poll
 * observer of conf/Polling.conf; a poll given no SNMP version or community takes v1 and public.
 */
public class OpManagerPollObserverTest {

    private Process snmpd;
    private PolledData pd;

    @After
    public void stop() throws Exception {
        if (snmpd != null) {
            snmpd.destroy();
        }
        if (pd != null) {
            ((PollAPI) NmsUtil.getAPI("PollAPI")).removePoll(pd, false);
        }
    }

    @Test
    public void aNewTableMonitorGetsTheNamesOfItsRows() throws Exception {
        TopoTestSupport.topo();
        int port = TopoTestSupport.freeUdpPort();
        snmpd = TopoTestSupport.snmpd(port, "");
        Properties cpu = new Properties();
        cpu.setProperty("name", "CPUUtilization");
        cpu.setProperty("oid", ".1.3.6.1.2.1.25.3.3.1.2");
        cpu.setProperty("interval", "15");
        cpu.setProperty("type", "multiple");
        cpu.setProperty("Provider", "SNMP");
        cpu.setProperty("port", String.valueOf(port));
        String agent = "127.0.0.1";
        assertTrue(DataCollectionForDevice.getInstance().addGraphForDevice(agent, cpu));
        // The polled data is looked up by its key of name, agent and OID joined by tabs. Its id
        // links it to the InstanceData rows.
        pd = ((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("CPUUtilization\t" + agent + "\t.1.3.6.1.2.1.25.3.3.1.2");
        boolean found = false;
        // Checks up to 100 times with 100 ms sleeps, about ten seconds in all, because the rows
        // may not yet exist right after the graph is added.
        for (int i = 0; i < 100 && !found; i++) {
            Thread.sleep(100);
            ResultSet rs = TopoTestSupport.query("select INSTANCE, VALUE from InstanceData where POLLID = ?", Long.valueOf(pd.getId()));
            // A row counts only if its instance name begins with a dot and its value is non-empty.
            found = rs.next() && rs.getString(1).startsWith(".") && rs.getString(2).length() > 0;
            rs.close();
        }
        assertTrue("no row names of the monitor were stored", found);
    }
}
