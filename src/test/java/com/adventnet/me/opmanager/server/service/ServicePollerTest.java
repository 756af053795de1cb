/*
 * Drives one status poll of a Windows server and checks the service statuses and alerts it leaves.
 * assign() creates the device and two services, TopoTestSupport.windowsHost sets what the host
 * reports, poll() runs the collector, and status() and AlertAPI read the outcome. JUnit builds a
 * new instance for each test, so each test has its own stamp and names, and clean() deletes them
 * afterwards.
 */
package com.adventnet.me.opmanager.server.service;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * The status poll of a Windows server runs its category poller (conf/CategoryInfo.xml), which reads the state of the
 * server's services from the Windows host stand-in.
 */
public class ServicePollerTest {

    private String stamp = String.valueOf(System.nanoTime());
    private String device = "win" + stamp;

    @After
    public void clean() throws Exception {
        TopoTestSupport.delete(new String[] {device});
        NTServicesDBUtil.getInstance().deleteService("Spooler " + stamp);
        NTServicesDBUtil.getInstance().deleteService("Dhcp " + stamp);
    }

    private void poll() throws Exception {
        Vector polls = new Vector();
        // The poll key is the name, agent and OID joined by tabs; collectData runs on that one
        // poll, and the assertions that follow rely on the statuses being written by the time it
        // returns.
        polls.addElement(((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + device + "\t2.2.1.16"));
        OpManagerDataCollector.getInstance().collectData(polls);
    }

    private int status(String service) {
        Vector services = NTServicesDBUtil.getInstance().getServices(device);
        for (int i = 0; i < services.size(); i++) {
            if (((NTService) services.elementAt(i)).getName().equals(service)) {
                return ((NTService) services.elementAt(i)).getStatus();
            }
        }
        // -1 means the device has no service with that name.
        return -1;
    }

    private void assign() throws Exception {
        TopoTestSupport.add(new OpManagerObject(), device, "type=Windows 2003;category=Server;OS=Windows 2003;ipAddress=127.0.0.1");
        NTServicesDBUtil services = NTServicesDBUtil.getInstance();
        services.addService("Spooler " + stamp, "Spooler", 0);
        services.addService("Dhcp " + stamp, "Dhcp", 0);
        services.assignServiceToDevice("Spooler " + stamp, device, 0, 5);
        services.assignServiceToDevice("Dhcp " + stamp, device, 0, 5);
    }

    @Test
    public void aStoppedServiceIsDownAndUpAgainWhenItRuns() throws Exception {
        assign();
        // The reply is a tab-separated table with a header line; the alert keys checked below use
        // the Name column value, as in device_Spooler.
        TopoTestSupport.windowsHost(device, "Win32_Service", "Name\tDisplayName\tState\nDhcp\tDHCP Client\tRunning\nSpooler\tPrint Spooler\tStopped\n");
        poll();
        // A stopped service ends with status 1 and a severity-1 alert, and a running one with
        // status 5 and no alert.
        assertEquals(1, status("Spooler " + stamp));
        assertEquals(5, status("Dhcp " + stamp));
        AlertAPI alerts = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        assertEquals(1, alerts.get(device + "_Spooler").getSeverity());
        assertEquals(null, alerts.get(device + "_Dhcp"));

        TopoTestSupport.windowsHost(device, "Win32_Service", "Name\tDisplayName\tState\nDhcp\tDHCP Client\tRunning\nSpooler\tPrint Spooler\tRunning\n");
        poll();
        assertEquals(5, status("Spooler " + stamp));
        // Once the service runs again its alert is kept, now with severity 5, rather than removed.
        assertEquals(5, alerts.get(device + "_Spooler").getSeverity());
    }

    /** A Windows host that does not answer leaves its services as they were. */
    @Test
    public void theServicesOfAHostThatDoesNotAnswerKeepTheirStatus() throws Exception {
        assign();
        poll();
        // No host reply is set in this test, so the services keep the status 5 they had after
        // assign() and no alert is raised.
        assertEquals(5, status("Spooler " + stamp));
        assertEquals(null, ((AlertAPI) NmsUtil.getAPI("AlertAPI")).get(device + "_Spooler"));
    }
}
