package com.adventnet.me.opmanager.server.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

/**
 * The status poll a device gets from conf/Polling.conf, handed to its provider as the poll
 * scheduler does. The device's name does not resolve, so it does not answer until it is given
 * this machine's address.
 */
public class OpManagerDataCollectorTest {

    /**
     * The .invalid suffix keeps the name from resolving, so every poll fails until an address is
     * set.
     */
    private String device = "dev" + System.nanoTime() + ".invalid";
    private PolledData stat;

    @Before
    public void start() throws Exception {
        TopoTestSupport.topo();
        TopoTestSupport.add(new OpManagerObject(), device, "type=Linux;category=Desktop");
        // The result is null when the device got no status poll. The first test reports that case
        // with its own message.
        stat = ((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + device + "\t2.2.1.16");
    }

    @After
    public void clean() throws Exception {
        TopoTestSupport.delete(new String[] {device});
    }

    /**
     * Each pass hands the same one-element vector to the collector, as one scheduled poll.
     */
    private void poll(int times) {
        Vector polls = new Vector();
        polls.addElement(stat);
        for (int i = 0; i < times; i++) {
            OpManagerDataCollector.getInstance().collectData(polls);
        }
    }

    private Alert alert() throws Exception {
        // The alert is keyed by the device name plus _Poll, and the result is null when there is
        // none.
        return ((AlertAPI) NmsUtil.getAPI("AlertAPI")).get(device + "_Poll");
    }

    private int status() throws Exception {
        return TopoTestSupport.topo().getByName(device).getStatus();
    }

    private String uptime() throws Exception {
        ResultSet rs = TopoTestSupport.query("select UPTIME from availability_statistics where POLLID = ?", Long.valueOf(stat.getId()));
        // Reads only the first row of availability_statistics for the poll, or returns null if
        // there is none.
        return rs.next() ? rs.getString(1) : null;
    }

    /** The day's table of collected values. */
    private static String today() {
        Calendar now = Calendar.getInstance();
        // MONTH is zero-based, hence the 1 added. No part is zero-padded.
        return "STATSDATA" + (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.DAY_OF_MONTH) + "_" + now.get(Calendar.YEAR);
    }

    @Test
    public void aDeviceThatStopsAnsweringIsMissedThenDown() throws Exception {
        assertNotNull("the device got no status poll", stat);
        // After one failed poll: alarm code ONE POLL, status 3, uptime 0 and 100 percent
        // Packet_Loss.
        poll(1);
        assertEquals("ONE POLL", alert().getProperties().getProperty("ALARMCODE"));
        assertEquals(3, status());
        assertEquals("0", uptime());
        ResultSet loss = TopoTestSupport.query("select VAL from " + today() + " where INSTANCE = ? and POLLID = ?", "Packet_Loss", Long.valueOf(stat.getId()));
        assertTrue(loss.next());
        assertEquals(100, loss.getInt(1));
        // Two more polls make three failures in all, which gives THREE POLL.
        poll(2);
        assertEquals("THREE POLL", alert().getProperties().getProperty("ALARMCODE"));
        // Two more polls make five, which gives DEVICE DOWN and status 1.
        poll(2);
        assertEquals("DEVICE DOWN", alert().getProperties().getProperty("ALARMCODE"));
        assertEquals(1, status());
    }

    @Test
    public void aDeviceThatAnswersAgainIsClearAndItsOutageEnds() throws Exception {
        poll(3);
        OpManagerObject dev = (OpManagerObject) TopoTestSupport.topo().getByName(device);
        // The address change is stored through updateObject before the next poll, so that poll
        // answers.
        dev.setIpAddress("127.0.0.1");
        TopoTestSupport.topo().updateObject(dev, false, false);
        poll(1);
        // One answered poll after three failures clears the alert, sets status 5, gives a positive
        // uptime and resets the debounce count to 0.
        assertEquals("THREE-POLL-CLEAR", alert().getProperties().getProperty("ALARMCODE"));
        assertEquals(5, status());
        assertTrue(Long.parseLong(uptime()) > 0);
        assertEquals(0, ((OpManagerObject) TopoTestSupport.topo().getByName(device)).getDebounceCount());
    }

    @Test
    public void theStatusFollowsTheAlarmWhenItIsClearedOrDeletedAndAClearWithoutAlarm() throws Exception {
        AlertAPI alerts = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        poll(3);
        // Clearing the alert sets the device's status to 5 without any poll.
        alerts.clearAlert(alert(), true);
        assertEquals(5, status());
        // Two more failed polls make five, and the status goes back to 1.
        poll(2);
        assertEquals(1, status());
        alerts.deleteAlert(alert(), true);
        assertEquals(5, status());
        // The status is forced to 1 after the alert was deleted, so the answering poll below has
        // no alert to clear.
        TopoTestSupport.topo().updateStatus(device, 1);
        OpManagerObject dev = (OpManagerObject) TopoTestSupport.topo().getByName(device);
        dev.setIpAddress("127.0.0.1");
        TopoTestSupport.topo().updateObject(dev, false, false);
        poll(1);
        // With no alert open, the answering poll raises none and still sets status 5.
        assertEquals(null, alert());
        assertEquals(5, status());
    }
}
