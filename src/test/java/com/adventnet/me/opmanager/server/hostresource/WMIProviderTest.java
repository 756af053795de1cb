/*
 * Sets up the server with a Windows host that has a login row in HostResourceDetails, gives the
 * host WMI or script monitors, runs WMIProvider over the host's polled data and checks the values
 * stored in the day's statistics table. Each test instance has its own host name, so batch() sees
 * only that test's polls. clean() removes the login row and every poll whose agent is the host.
 * value() polls the statistics table until the provider's write appears or it gives up.
 */
package com.adventnet.me.opmanager.server.hostresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.MickeyInit;
import com.adventnet.me.opmanager.server.util.CustomGraphInfoParser;
import com.adventnet.me.opmanager.server.util.DataCollectionForDevice;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

/**
 * WMI monitors of a Windows host (conf/data/WMIPolledData.xml, conf/GraphInfo.xml), read by the WMI provider through
 * wmiget.vbs and the host stand-in, with the host's login.
 */
public class WMIProviderTest {

    /**
     * The nanoTime suffix gives every test instance a new host name, so polls left by an earlier
     * run never match batch().
     */
    private String host = "win" + System.nanoTime();
    private PollAPI polls;

    @Before
    public void start() throws Exception {
        TopoTestSupport.topo();
        new MickeyInit().callMain(new String[] {"conf/database_params.conf", "conf/ConfFiles.xml"});
        polls = (PollAPI) NmsUtil.getAPI("PollAPI");
        // The row holds the host name, a domain user and a password. It is inserted before any
        // monitor is added, so collection can find the host's login.
        EventFilterAPI.update("insert into HostResourceDetails values (?, ?, ?)", new Object[] {host, "EXAMPLE\\admin", "secret"});
    }

    @After
    public void clean() throws Exception {
        // The login row goes first. Then every PolledData with this host as agent is removed,
        // whether or not the test got far enough to collect.
        EventFilterAPI.update("delete from HostResourceDetails where NAME = ?", new Object[] {host});
        Vector left = batch();
        for (int i = 0; i < left.size(); i++) {
            polls.removePoll((PolledData) left.elementAt(i), false);
        }
    }

    /**
     * Matches on the agent property alone, so it returns every poll of the host, in whatever order
     * getObjects gives them.
     */
    private Vector batch() throws Exception {
        Properties match = new Properties();
        match.setProperty("agent", host);
        return polls.getObjects("PolledData", match);
    }

    /**
     * Builds the day table name from today's date. MONTH is zero-based, so 1 is added to get 1 to
     * 12, and no part is zero-padded. It tries up to 100 times, 100 ms apart, which is roughly ten
     * seconds. It returns the first VAL for this poll and instance, or null if none appears in
     * that time.
     */
    private String value(PolledData pd, String instance) throws Exception {
        Calendar now = Calendar.getInstance();
        String table = "STATSDATA" + (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.DAY_OF_MONTH) + "_" + now.get(Calendar.YEAR);
        for (int i = 0; i < 100; i++) {
            PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select VAL from " + table + " where POLLID = ? and INSTANCE = ?");
            // The id comes from the poll PollAPI holds now, looked up by key, rather than from the
            // pd argument.
            ps.setLong(1, polls.getPolledData(pd.getKey()).getId());
            ps.setString(2, instance);
            try {
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return rs.getString(1);
                }
            } catch (java.sql.SQLException noTableYet) {
                // the day's table is made with the first value stored
            } finally {
                // Runs on each try, so the statement is closed whether a row was found, no row was
                // found or the table did not exist yet.
                ps.close();
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void theProcessorAndMemoryOfAWindowsHostAreCollected() throws Exception {
        // Each WMI class is given as tab-separated text, a header line and then one line per
        // instance: CPU0 at 20 percent and CPU1 at 45.
        TopoTestSupport.windowsHost(host, "Win32_Processor", "DeviceID\tLoadPercentage\tName\nCPU0\t20\tx86\nCPU1\t45\tx86\n");
        // Free 3000 of 8000 leaves 5000 in use, and 5000 / 8000 = 62.5 percent, which matches the
        // 63 the memory assertion expects.
        TopoTestSupport.windowsHost(host, "Win32_OperatingSystem", "FreePhysicalMemory\tTotalVisibleMemorySize\n3000\t8000\n");
        DataCollectionForDevice.getInstance().addGraphForDevice(host, CustomGraphInfoParser.getInstance().getSingleGraphInfo("WMICPUUtilization"));
        DataCollectionForDevice.getInstance().addGraphForDevice(host, CustomGraphInfoParser.getInstance().getSingleGraphInfo("WMIMemoryUtilization"));
        Vector batch = batch();
        // Adding the two graphs yields exactly one poll each for this host.
        assertEquals(2, batch.size());
        new WMIProvider().collectData(batch);
        // A poll key is its name, agent and oid joined by tabs. The memory poll stores its single
        // value under instance -1.
        assertEquals("63", value(polls.getPolledData("WMIMemoryUtilization\t" + host + "\tWMI.Memory.Utilization"), "-1"));
        PolledData cpu = polls.getPolledData("WMICPUUtilization\t" + host + "\tWMI.CPU.Utilization");
        // The CPU poll keeps one value per processor, with the DeviceID column as the instance.
        assertEquals("20", value(cpu, "CPU0"));
        assertEquals("45", value(cpu, "CPU1"));
    }

    /** A script monitor (not of group WMI): its command runs on the host through the Windows script data collection. */
    @Test
    public void aScriptMonitorStoresWhatItsCommandReads() throws Exception {
        // This class data has no Name column, only the two columns the command's query selects.
        TopoTestSupport.windowsHost(host, "Win32_Processor", "DeviceID\tLoadPercentage\nCPU0\t20\nCPU1\t45\n");
        Properties graph = new Properties();
        // The whole command line becomes the poll's oid, so the key looked up below ends with it.
        String command = "wmiget.vbs root\\cimv2 \"SELECT LoadPercentage, DeviceID FROM Win32_Processor\"";
        graph.setProperty("name", "ScriptCPULoad");
        graph.setProperty("oid", command);
        graph.setProperty("type", "multiple");
        graph.setProperty("interval", "5");
        // Provider stays WMI, so the poll reaches WMIProvider, while GROUPNAME is Script rather
        // than WMI.
        graph.setProperty("Provider", "WMI");
        graph.setProperty("GROUPNAME", "Script");
        DataCollectionForDevice.getInstance().addGraphForDevice(host, graph);
        // batch() is read after the graph is added, so it holds the new script poll.
        new WMIProvider().collectData(batch());
        PolledData load = polls.getPolledData("ScriptCPULoad\t" + host + "\t" + command);
        assertEquals("20", value(load, "CPU0"));
        assertEquals("45", value(load, "CPU1"));
    }

    /** A counter monitor stores the change since its last poll, so its first poll stores nothing. */
    @Test
    public void aCounterMonitorStoresTheChangeSinceTheLastPoll() throws Exception {
        TopoTestSupport.windowsHost(host, "Win32_Processor", "DeviceID\tLoadPercentage\nCPU0\t20\n");
        Properties graph = CustomGraphInfoParser.getInstance().getSingleGraphInfo("WMICPUUtilization");
        // SaveAbsolutes is set on the graph properties before they are assigned, so the poll
        // created from them carries it.
        graph.setProperty("SaveAbsolutes", "true");
        DataCollectionForDevice.getInstance().addGraphForDevice(host, graph);
        // One provider instance makes both collections, and the host data changes between them.
        WMIProvider provider = new WMIProvider();
        // The host's login is fetched by name each time and passed in with the host's polls.
        provider.collectDataForWMIImproved(batch(), HostResourceAPI.getInstance().getHRDetails(host));
        // The second reading is 35 against the first reading of 20.
        TopoTestSupport.windowsHost(host, "Win32_Processor", "DeviceID\tLoadPercentage\nCPU0\t35\n");
        provider.collectDataForWMIImproved(batch(), HostResourceAPI.getInstance().getHRDetails(host));
        // The host has only this poll, so element 0 is the CPU poll. The stored value is 35 - 20 =
        // 15.
        assertEquals("15", value((PolledData) batch().elementAt(0), "CPU0"));
    }

    /** Without an Active Directory licence, an AD monitor is switched off instead of collected. */
    @Test
    public void anActiveDirectoryMonitorIsSwitchedOffWithoutItsLicence() throws Exception {
        DataCollectionForDevice.getInstance().addGraphForDevice(host, CustomGraphInfoParser.getInstance().getSingleGraphInfo("ADDatabaseSize"));
        new WMIProvider().collectData(batch());
        // batch() is read again after collection, so the active flag is the one the provider left
        // on the poll.
        assertFalse(((PolledData) batch().elementAt(0)).getActive());
    }
}
