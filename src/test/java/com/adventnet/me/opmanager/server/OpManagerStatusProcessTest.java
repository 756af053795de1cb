/*
 * Raises a critical "lost network connectivity" alarm for this host's OpManager entity and starts
 * OpManagerStatusProcess with short intervals and a single ping retry. The test then polls that
 * alert until its severity turns 5 or about ten seconds have passed.
 */
package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.util.NmsUtil;

public class OpManagerStatusProcessTest {

    /** At its start the watchdog clears the connectivity alarm an earlier run left, once this host answers. */
    @Test
    public void theWatchdogClearsAnOutageAlarmWhenThisHostAnswers() throws Exception {
        TopoTestSupport.topo();
        // The entity name is built from the local host name, the host the process is expected to
        // ping.
        String host = InetAddress.getLocalHost().getHostName();
        InputEvent lost = new InputEvent("OpManager", "lost network connectivity", "Critical", host + "_OpManager", "", host);
        EventMgr.eventapi.addEvent(lost);
        AlertAPI alerts = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        OpManagerStatusProcess process = new OpManagerStatusProcess();
        process.callMain(new String[] {"ACTIVE_INTERVAL", "300", "PASSIVE_INTERVAL", "10", "PING_RETRIES", "1"});
        assertTrue(process.isInitialized());
        // Starting at 1 makes the loop run at least once. Up to 100 sleeps of 100 ms give about
        // ten seconds for the clear to arrive.
        int severity = 1;
        for (int i = 0; i < 100 && severity != 5; i++) {
            Thread.sleep(100);
            severity = alerts.get(host + "_OpManager").getSeverity();
        }
        assertEquals(5, severity);
    }
}
