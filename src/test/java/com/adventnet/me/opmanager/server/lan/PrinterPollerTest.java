/*
 * Starts a local snmpd on a free UDP port with values for the printer's status, its error state,
 * its alert text and interface 1 being down. It then adds the printer and its interface to the
 * topology, runs one status poll through OpManagerDataCollector and checks the printer's stored
 * fields, the events written and the interface's status. stop() kills snmpd and deletes both
 * objects even when an assertion fails.
 */
package com.adventnet.me.opmanager.server.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.util.NmsUtil;

import test.Printer;

/**
 * The status poll of a printer runs its category poller (conf/CategoryInfo.xml). Its agent
 * (snmpd) reports the device down, the error state 0x10 (no toner) and interface 1 down.
 */
public class PrinterPollerTest {

    private Process snmpd;
    /**
     * The printer is named by its address, so events carry it as SOURCE and the topology lookups
     * use it.
     */
    private String printer = "127.0.0.1";
    private String iface = "IF-printer" + System.nanoTime();

    @After
    public void stop() throws Exception {
        // snmpd is still null when the test failed before starting it.
        if (snmpd != null) {
            snmpd.destroy();
        }
        TopoTestSupport.delete(new String[] {iface, printer});
    }

    /**
     * Returns true when any Event row of the printer has exactly this text. If alarmCode is null,
     * any such row counts. Otherwise PROPERTIES must contain ALARMCODE= followed by the code. With
     * no rows it returns false, and |= keeps an earlier match while later rows are read.
     */
    private boolean raised(String text, String alarmCode) throws Exception {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select PROPERTIES from Event where SOURCE = ? and TEXT = ?");
        ps.setString(1, printer);
        ps.setString(2, text);
        ResultSet rs = ps.executeQuery();
        boolean found = false;
        while (rs.next()) {
            found |= alarmCode == null || rs.getString(1).contains("ALARMCODE=" + alarmCode);
        }
        ps.close();
        return found;
    }

    @Test
    public void aPrinterOutOfTonerRaisesItsEventAndItsDownInterfaceToo() throws Exception {
        int port = TopoTestSupport.freeUdpPort();
        // The integer 5 is what getDeviceStatus must return. The octet string 0x10 must come back
        // as 16 from getPrinterDetectedErrStatus. The last override sets interface 1's value to 2.
        snmpd = TopoTestSupport.snmpd(port, "override .1.3.6.1.2.1.25.3.2.1.5.1 integer 5\n"
                + "override .1.3.6.1.2.1.25.3.5.1.1.1 integer 1\n"
                + "override .1.3.6.1.2.1.25.3.5.1.2.1 octet_str 0x10\n"
                + "override .1.3.6.1.2.1.43.16.5.1.2.1.1 octet_str \"Toner empty\"\n"
                + "override .1.3.6.1.2.1.2.2.1.8.1 integer 2\n");
        // The printer's name is fixed, not stamped, so an object left by an earlier run is removed
        // before it is added.
        TopoTestSupport.delete(new String[] {printer});
        TopoTestSupport.add(new Printer(), printer, "type=Printer;category=Printer;ipAddress=127.0.0.1;community=public;snmpport=" + port);
        TopoTestSupport.add(new SnmpInterface(), iface, "ifIndex=1;parentNode=" + printer);

        Vector polls = new Vector();
        // Fetches the status poll the printer has once it is added, keyed by stat, the printer's
        // name and 2.2.1.16.
        polls.addElement(((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + printer + "\t2.2.1.16"));
        OpManagerDataCollector.getInstance().collectData(polls);

        Printer stored = (Printer) TopoTestSupport.topo().getByName(printer);
        assertEquals(5, stored.getDeviceStatus());
        assertEquals(16, stored.getPrinterDetectedErrStatus());
        // The event text ends with a space, and raised() matches the text exactly.
        assertTrue(raised("Internal Problem - No Toner ", null));
        assertTrue(raised("Interface 1 is down", "IF-DOWN_1"));
        // The interface object added with ifIndex 1 ends with status 2 after the poll.
        assertEquals(2, TopoTestSupport.topo().getByName(iface).getStatus());
    }
}
