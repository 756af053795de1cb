package com.adventnet.me.opmanager.server.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.management.policydb.NmsPolicyAPI;
import com.adventnet.management.policydb.Policy;
import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.server.util.DataCollectionForDevice;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.SnmpCollector;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.util.NmsUtil;

/**
 * Reports over the data the status poll collects: a device that answers (its response times) and
 * one that does not (its outage).
 */
public class ReportsTest {

    /**
     * The stamp is fixed once per class load, so both device names and the switch name in the SNMP
     * test share it.
     */
    private static String stamp = String.valueOf(System.nanoTime());
    private static String up = "up" + stamp + ".invalid";
    private static String down = "down" + stamp + ".invalid";
    private static long start;

    @BeforeClass
    public static void poll() throws Exception {
        TopoTestSupport.topo();
        // start is set a second before the first device is added, so every value stored from here
        // on falls inside the reports' range.
        start = System.currentTimeMillis() - 1000;
        OpManagerObject dev = (OpManagerObject) TopoTestSupport.add(new OpManagerObject(), up, "type=Linux;category=Server;displayName=" + up);
        dev.setIpAddress("127.0.0.1");
        TopoTestSupport.topo().updateObject(dev, false, false);
        TopoTestSupport.add(new OpManagerObject(), down, "type=Linux;category=Server;displayName=" + down);
        Vector polls = new Vector();
        polls.addElement(stat(up));
        Vector downPolls = new Vector();
        downPolls.addElement(stat(down));
        // Alternating the two polls for five rounds gives each device five status polls.
        for (int i = 0; i < 5; i++) {
            OpManagerDataCollector.getInstance().collectData(polls);
            OpManagerDataCollector.getInstance().collectData(downPolls);
        }
    }

    @AfterClass
    public static void clean() throws Exception {
        TopoTestSupport.delete(new String[] {up, down});
    }

    private static PolledData stat(String device) throws Exception {
        return ((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + device + "\t2.2.1.16");
    }

    private static String table(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        // The raw table's name comes from ReportUtil for the day of the given time, as the reports
        // themselves read it.
        return ReportUtil.getRawTableName(day);
    }

    /**
     * StartDate and EndDate are each a one-element list holding milliseconds as text. The end is
     * one second past now, so values stored just before the call are included.
     */
    private static Properties report(String name, String instance, long from) {
        Properties p = new Properties();
        p.setProperty("ReportName", name);
        p.setProperty("InstanceName", instance);
        ArrayList st = new ArrayList();
        st.add(String.valueOf(from));
        ArrayList en = new ArrayList();
        en.add(String.valueOf(System.currentTimeMillis() + 1000));
        p.put("StartDate", st);
        p.put("EndDate", en);
        return p;
    }

    /**
     * Skips row 0 and returns the first later row whose given column equals the value, or null if
     * none does.
     */
    private static Vector row(Vector rows, int column, String value) {
        for (int i = 1; i < rows.size(); i++) {
            Vector row = (Vector) rows.get(i);
            if (value.equals(row.get(column))) {
                return row;
            }
        }
        return null;
    }

    /** min, max and whole average of the response times stored today. */
    private static long[] responseTimes(String device) throws Exception {
        // Only rows of the Device instance with VAL other than -1 are read, so failed polls do not
        // count.
        ResultSet rs = TopoTestSupport.query("select VAL from " + table(System.currentTimeMillis()) + " where INSTANCE = ? and VAL != -1 and POLLID = ?", "Device", Long.valueOf(stat(device).getId()));
        long min = Long.MAX_VALUE, max = Long.MIN_VALUE, sum = 0, n = 0;
        while (rs.next()) {
            long v = rs.getLong(1);
            min = Math.min(min, v);
            max = Math.max(max, v);
            sum += v;
            n++;
        }
        // The average uses integer division, and at least one stored response is needed, since n
        // is the divisor.
        return new long[] {min, max, sum / n};
    }

    @Test
    public void theResponseTimeReportGivesEachDevicesMinMaxAndAverage() throws Exception {
        Vector rows = OpManagerReportGenerator.getInstance().getResultVector(report("ResponseTime_Report", "Device", start));
        // Column 4 holds the device name, and columns 1 to 3 hold the minimum, maximum and
        // average.
        Vector row = row(rows, 4, up);
        assertNotNull("no row for " + up + " in " + rows, row);
        long[] expected = responseTimes(up);
        assertEquals(String.valueOf(expected[0]), row.get(1));
        assertEquals(String.valueOf(expected[1]), row.get(2));
        assertEquals(String.valueOf(expected[2]), row.get(3));
        // The device that never answered stored only -1 values, so it has no row.
        assertEquals("the device that did not answer has no response time", null, row(rows, 4, down));
        JRDataSource jr = new ResponseTimeDataSource().getJRDataSource(report("ResponseTime_Report", "Device", start));
        // The JasperReports data source built from the same request must have at least one row.
        assertTrue(jr.next());
    }

    @Test
    public void availabilityCountsTheOutageOfTheDeviceThatIsDown() throws Exception {
        // Availability is read from start with -1 as the last argument. The down device must show
        // some downtime and less than 100 percent up.
        Properties down1 = AvailabilityStatistics.getInstance().getAvailability(down, "Device", start, -1);
        assertTrue(Long.parseLong(down1.getProperty("DownTimeInMillis")) > 0);
        assertTrue(Double.parseDouble(down1.getProperty("UpPercentage")) < 100);
        assertEquals(1, AvailabilityStatistics.getInstance().getAvailabilityStatistics(down, "Device", start, System.currentTimeMillis()).getRowCount());
        Vector rows = OpManagerReportGenerator.getInstance().getResultVector(report("Server_Availability_Report", "Device", start));
        // Column 8 holds the device name. Column 4 of the down device's row must be 1, and column
        // 7 of the up device's row must be 100.
        assertEquals("1", row(rows, 8, down).get(4));
        assertEquals("100", row(rows, 8, up).get(7));
    }

    @Test
    public void theDownDevicesReportListsTheDeviceThatIsDown() throws Exception {
        Vector rows = OpManagerReportGenerator.getInstance().getResultVector(report("Down_Nodes_Report", "Nodes", start));
        // Column 0 holds the device name and column 2 its category, which was added as Server.
        assertEquals("Server", row(rows, 0, down).get(2));
        assertEquals(null, row(rows, 0, up));
    }

    @Test
    public void theOutageReportCountsThePollsAndFailedPollsOfEachDevice() throws Exception {
        Vector rows = OpManagerReportGenerator.getInstance().getResultVector(report("Outage_Report", "Device", start));
        // sum(VAL = -1) counts the failed polls, since each comparison is 1 or 0. count(*) counts
        // all polls.
        ResultSet rs = TopoTestSupport.query("select count(*), sum(VAL = -1) from " + table(System.currentTimeMillis()) + " where INSTANCE = ? and POLLID = ?", "Device", Long.valueOf(stat(up).getId()));
        rs.next();
        Vector row = row(rows, 0, up);
        // Column 2 must equal the failed polls and column 3 the total polls.
        assertEquals(rs.getString(2), row.get(2));
        assertEquals(rs.getString(1), row.get(3));
    }

    @Test
    public void theInventoryListsEachDeviceWithItsAddressAndOs() throws Exception {
        // The Inventory_Report over all devices gives the address in column 1 and the type in
        // column 2.
        Vector row = row(OpManagerReportGenerator.getInstance().getResultVector(report("Inventory_Report", "All", start)), 5, up);
        assertEquals("127.0.0.1", row.get(1));
        assertEquals("Linux", row.get(2));
    }

    /** Stores the values of a new poll of the up device, as the poll engine does. */
    private static void collect(String name, String oid, String instance, long[] values) throws Exception {
        // Each call adds a new poll for the up device with a 900 s period and a policy name equal
        // to its name. It then stores one CollectedInfo per value, stamped with the current time,
        // under the given instance.
        PolledData pd = new PolledData();
        pd.setName(name);
        pd.setAgent(up);
        pd.setOid(oid);
        pd.setPeriod(900);
        pd.setPolicyName(name);
        ((PollAPI) NmsUtil.getAPI("PollAPI")).addPoll(pd);
        for (int i = 0; i < values.length; i++) {
            CollectedInfo info = new CollectedInfo();
            info.setAgent(up);
            info.setTime(System.currentTimeMillis());
            info.setValue(pd, values[i], instance);
            new StoreData(info);
        }
    }

    @Test
    public void theInterfaceTrafficReportGivesEachInterfacesTrafficInBitsPerSecond() throws Exception {
        SnmpInterface eth = new SnmpInterface();
        eth.setParentNode(up);
        // ifIndex 2 matches the instance .2 used for the stored traffic values.
        eth.setIfIndex(2);
        TopoTestSupport.add(eth, "IF-" + up, "ifDescr=eth0;displayName=IF-" + up);
        try {
            // Stores three values: 800, 3000 and 2500000.
            collect("InTraffic", ".1.3.6.1.2.1.2.2.1.10", ".2", new long[] {800, 3000, 2500000});
            Vector row = row(OpManagerReportGenerator.getInstance().getResultVector(report("Interface_In_Traffic_Report", "InTraffic", start)), 5, up);
            assertEquals("eth0", row.get(1));
            // The minimum of 800 is shown in bps, and the maximum of 2500000 as 2.5 Mbps.
            assertEquals("800.0 bps", row.get(2));
            assertEquals("2.5 Mbps", row.get(3));
            // Integer sum 2503800 divided by 3 is 834600. Dividing by 1000f gives 834.6 before
            // roundOff and the kbps unit.
            assertEquals(OpManagerServerUtil.roundOff((800 + 3000 + 2500000) / 3 / 1000f) + " kbps", row.get(4));
        } finally {
            TopoTestSupport.delete(new String[] {"IF-" + up});
        }
    }

    @Test
    public void theUtilizationReportGivesTheMinMaxAndAverageOfAMonitor() throws Exception {
        // Storing 10, 50 and 30 gives a minimum of 10, a maximum of 50 and an average of 30.
        collect("CPUUtilization", ".1.3.6.1.2.1.25.3.3.1.2", "1", new long[] {10, 50, 30});
        Properties p = report("Utilization_Report", "CPUUSAGE", start);
        // The Utilization_Report also needs the poll's name, beyond the instance name CPUUSAGE.
        p.setProperty("PolledDataName", "CPUUtilization");
        Vector row = row(OpManagerReportGenerator.getInstance().getResultVector(p), 4, up);
        assertEquals("10", row.get(1));
        assertEquals("50", row.get(2));
        assertEquals("30", row.get(3));
    }

    /** Assigns the device a monitor of the interfaces' column and has the poll engine collect it twice from snmpd; the poll's values of lo (ifIndex 1). */
    private static long[] collectOverSnmp(String device, String oid) throws Exception {
        Properties monitor = new Properties();
        monitor.setProperty("name", "InErrors");
        monitor.setProperty("oid", oid);
        monitor.setProperty("interval", "15");
        monitor.setProperty("type", "multiple");
        monitor.setProperty("Provider", "SNMP");
        // Assigning the monitor creates a poll keyed by InErrors, the device and the oid, which is
        // fetched next.
        DataCollectionForDevice.getInstance().addAssociationForDevice(device, monitor);
        Vector polls = new Vector();
        polls.addElement(((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("InErrors\t" + device + "\t" + oid));
        // Two collections from the same poll should store two rows for instance .1, which the
        // caller checks through the count.
        new SnmpCollector().collectData(polls);
        new SnmpCollector().collectData(polls);
        java.sql.PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select count(*), max(VAL) from " + table(System.currentTimeMillis()) + " where INSTANCE = '.1' and POLLID = ?");
        ps.setLong(1, ((PolledData) polls.elementAt(0)).getId());
        ResultSet rs = ps.executeQuery();
        rs.next();
        // Holds the row count for instance .1 and the largest value stored for it.
        long[] values = {rs.getLong(1), rs.getLong(2)};
        ps.close();
        return values;
    }

    @Test
    public void theInterfaceAndSwitchPortErrorReportsShowTheErrorsCollectedOverSnmp() throws Exception {
        int port = TopoTestSupport.freeUdpPort();
        // snmpd runs with no overrides, so the error values are whatever the agent reports for
        // interface 1.
        Process snmpd = TopoTestSupport.snmpd(port, "");
        String sw = "switch" + stamp;
        TopoTestSupport.add(new OpManagerObject(), sw, "type=Switch;category=Switch;ipAddress=127.0.0.1;community=public;snmpport=" + port + ";displayName=" + sw);
        OpManagerObject dev = (OpManagerObject) TopoTestSupport.topo().getByName(up);
        // The up device gets the snmpd port and the public community, so SnmpCollector can reach
        // it.
        dev.setSnmpport(port);
        dev.setCommunity("public");
        TopoTestSupport.topo().updateObject(dev, false, false);
        SnmpInterface lo = new SnmpInterface();
        lo.setParentNode(up);
        lo.setIfIndex(1);
        // The interface with ifIndex 1 matches the .1 instance the collection stores.
        TopoTestSupport.add(lo, "IF-" + up, "ifDescr=lo;displayName=IF-" + up);
        try {
            long[] device = collectOverSnmp(up, ".1.3.6.1.2.1.2.2.1.14");
            assertEquals(2, device[0]);
            Vector row = row(OpManagerReportGenerator.getInstance().getResultVector(report("Interface_Error_Report", "InErrors", start)), 5, up);
            assertEquals("lo", row.get(1));
            // Column 3 of the Interface_Error_Report must show the largest stored value followed
            // by packets.
            assertEquals(device[1] + " packets", row.get(3));
            long[] ports = collectOverSnmp(sw, ".1.3.6.1.2.1.2.2.1.14");
            assertEquals(2, ports[0]);
            // The switch's row is found by its port label in column 1, and its switch name is in
            // column 5.
            row = row(OpManagerReportGenerator.getInstance().getResultVector(report("SwitchPorts_Error_Report", "InErrors", start)), 1, "Port - 1");
            assertEquals(sw, row.get(5));
            assertEquals(ports[1] + " packets", row.get(3));
        } finally {
            snmpd.destroy();
            TopoTestSupport.delete(new String[] {"IF-" + up, sw});
        }
    }

    @Test
    public void theDiskUsageReportGivesEachPartitionsUsedAndFreeSpace() throws Exception {
        String[] names = {"UsedDiskSpaceInMB", "FreeDiskSpaceInMB"};
        // 3072 MB used and 1024 MB free on partition C: should give 3.0 GB used, 1.0 GB free and
        // 4.0 GB total.
        long[] mb = {3072, 1024};
        for (int i = 0; i < names.length; i++) {
            Properties monitor = new Properties();
            monitor.setProperty("name", names[i]);
            monitor.setProperty("oid", names[i]);
            monitor.setProperty("type", "multiple");
            monitor.setProperty("Provider", "WMI");
            DataCollectionForDevice.getInstance().addAssociationForDevice(up, monitor);
            CollectedInfo info = new CollectedInfo();
            info.setAgent(up);
            info.setTime(System.currentTimeMillis());
            // Each value is stored under instance C: against the poll the association just created
            // for that monitor.
            info.setValue(((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData(names[i] + "\t" + up + "\t" + names[i]), mb[i], "C:");
            new StoreData(info);
        }
        Vector row = row(OpManagerReportGenerator.getInstance().getResultVector(report("Disk_Usage_Report", "Device", start)), 7, up);
        assertEquals("C:", row.get(1));
        assertEquals(mb[0] / 1024f + " GB", row.get(2));
        assertEquals(mb[1] / 1024f + " GB", row.get(3));
        assertEquals((mb[0] + mb[1]) / 1024f + " GB", row.get(4));
        // 3072 * 100 / 4096 = 75, so column 6 must show 75.
        assertEquals(String.valueOf(Math.round(mb[0] * 100f / (mb[0] + mb[1]))), row.get(6));
    }

    @Test
    public void theCleanUpPolicyDropsTheDayTablesOlderThanItsDays() throws Exception {
        Policy policy = (Policy) ((NmsPolicyAPI) NmsUtil.getAPI("NmsPolicyAPI")).getPolicy("statsDataCleanUp");
        // DeleteAfter gives the number of days the policy keeps.
        int days = Integer.parseInt(policy.getProperties().getProperty("DeleteAfter"));
        // 24L keeps the arithmetic in long. One table is a day older than the limit and one is a
        // day newer than it.
        String old = table(System.currentTimeMillis() - (days + 1) * 24L * 3600 * 1000);
        String kept = table(System.currentTimeMillis() - (days - 1) * 24L * 3600 * 1000);
        // Both tables are created with today's table as the template, so the policy finds them in
        // the same form as real day tables.
        NmsUtil.relapi.execute("create table if not exists " + old + " like " + table(System.currentTimeMillis()));
        NmsUtil.relapi.execute("create table if not exists " + kept + " like " + table(System.currentTimeMillis()));
        policy.executePolicy();
        String exists = "select count(*) from information_schema.tables where table_schema = database() and table_name = ?";
        // After the policy runs, the older table is gone and the newer one remains.
        assertEquals(0, TopoTestSupport.count(exists, old));
        assertEquals(1, TopoTestSupport.count(exists, kept));
        // The kept table is dropped here, since the policy leaves it in place.
        NmsUtil.relapi.execute("drop table " + kept);
    }
}
