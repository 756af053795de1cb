/*
 * Starts a local snmpd whose overrides give three interface rows, 101 to 103, each with its index
 * and state. It adds a switch and one PortObject per row, runs one status poll through
 * OpManagerDataCollector and checks the switch's alert and each port's status. stop() kills snmpd
 * and deletes the ports and then the switch.
 */
package com.adventnet.me.opmanager.server.lan;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.util.NmsUtil;

import test.PortObject;
import test.SwitchObject;

/**
 * The status poll of a switch runs its category poller (conf/CategoryInfo.xml). Its agent
 * (snmpd) reports port 101 up and ports 102 and 103 down.
 */
public class SwitchPollerTest {

    private Process snmpd;
    private String name = "switch" + System.nanoTime();
    /**
     * Port names are built from the stamped switch name, so each run's ports are distinct and
     * deleted with it.
     */
    private String[] ports = {name + "_Port101", name + "_Port102", name + "_Port103"};

    @After
    public void stop() throws Exception {
        if (snmpd != null) {
            snmpd.destroy();
        }
        TopoTestSupport.delete(ports);
        TopoTestSupport.delete(new String[] {name});
    }

    @Test
    public void thePortsThatWentDownRaiseOneEvent() throws Exception {
        StringBuffer text = new StringBuffer();
        // One state per port from 101 upward: 1 for port 101 and 2 for ports 102 and 103, matching
        // the up and down ports described above.
        int[] state = {1, 2, 2};
        for (int i = 0; i < 3; i++) {
            // Each row gets two overrides: its index column holds its own number, for example 102
            // for row 102, and its state column holds state[i].
            text.append("override .1.3.6.1.2.1.2.2.1.1.").append(101 + i).append(" integer ").append(101 + i).append('\n');
            text.append("override .1.3.6.1.2.1.2.2.1.8.").append(101 + i).append(" integer ").append(state[i]).append('\n');
        }
        int port = TopoTestSupport.freeUdpPort();
        snmpd = TopoTestSupport.snmpd(port, text.toString());
        TopoTestSupport.add(new SwitchObject(), name, "type=Switch;category=Switch;ipAddress=127.0.0.1;community=public;snmpport=" + port);
        for (int i = 0; i < 3; i++) {
            // portIfIndex ties each PortObject to the agent row with the same number.
            TopoTestSupport.add(new PortObject(), ports[i], "parentKey=" + name + ";portIfIndex=" + (101 + i));
        }

        Vector polls = new Vector();
        polls.addElement(((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + name + "\t2.2.1.16"));
        OpManagerDataCollector.getInstance().collectData(polls);

        // A single alert, keyed by the switch name plus _Poll, covers both down ports.
        Alert alert = ((AlertAPI) NmsUtil.getAPI("AlertAPI")).get(name + "_Poll");
        // The down ports are listed in index order, in the text and again in the alarm code.
        assertEquals("Ports 102, 103 are down", alert.getText());
        assertEquals("PORT_DOWN_102_103", alert.getProperties().getProperty("ALARMCODE"));
        // The up port ends with status 5 and the two down ports with 2.
        assertEquals(5, TopoTestSupport.topo().getByName(ports[0]).getStatus());
        assertEquals(2, TopoTestSupport.topo().getByName(ports[1]).getStatus());
        assertEquals(2, TopoTestSupport.topo().getByName(ports[2]).getStatus());
    }
}
