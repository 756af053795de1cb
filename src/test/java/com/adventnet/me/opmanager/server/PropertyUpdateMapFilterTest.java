/*
 * Adds devices to the topology and reads their MapSymbol rows to check what the map filter writes:
 * labels built from displayName and ipAddress, type, icon and rendering code in each category map,
 * and status. The first test also checks that deleting a device removes its symbols. The second
 * changes a device's status poll, updates the device and expects the poll to return to its
 * category's policy and period. symbol is public and static so other tests can read map symbols
 * too.
 */
package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

/**
 * The device symbols of the map database as PropertyUpdateMapFilter (a map filter of conf/MapFilters.conf) decorates them.
 */
public class PropertyUpdateMapFilterTest {

    private String stamp = String.valueOf(System.nanoTime());

    /** A column of a symbol of the map database, or "no symbol". */
    public static String symbol(String column, String map, String name) throws Exception {
        // The column name is joined into the SQL, so only a real MapSymbol column name works. The
        // map and symbol names are bound as parameters.
        java.sql.PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select " + column + " from MapSymbol where mapName = ? and name = ?");
        ps.setString(1, map);
        ps.setString(2, name);
        java.sql.ResultSet rs = ps.executeQuery();
        // Only the first matching row is read. When there is no row, the method returns "no
        // symbol" rather than null.
        String value = rs.next() ? rs.getString(1) : "no symbol";
        ps.close();
        return value;
    }

    @Test
    public void aDiscoveredDeviceGetsDecoratedSymbolsInIpnetAndItsCategoryMap() throws Exception {
        String server = "server" + stamp;
        String dc = "dc" + stamp;
        TopoTestSupport.add(new OpManagerObject(), server, "type=Linux;category=Server;displayName=web;ipAddress=10.1.1.1;isSNMP=true");
        TopoTestSupport.add(new OpManagerObject(), dc, "type=Windows 2003;category=DomainController;displayName=ad;ipAddress=10.1.1.2");
        assertEquals("web&10.1.1.1", symbol("label", "ipnet.netmap", server));
        assertEquals("Linux", symbol("type", "Server.netmap", server));
        // The server, added with isSNMP=true, is expected to get renderingCode 1. The domain
        // controller, added without it, is expected to get 2.
        assertEquals("1", symbol("renderingCode", "Server.netmap", server));
        assertEquals("DomainController.gif", symbol("iconName", "DomainController.netmap", dc));
        assertEquals("2", symbol("renderingCode", "DomainController.netmap", dc));
        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(server), true, true);
        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(dc), true, true);
        // After the delete, the ipnet.netmap symbol is gone.
        assertEquals("no symbol", symbol("label", "ipnet.netmap", server));
    }

    @Test
    public void aPropertyOrStatusUpdateReachesTheSymbolsAndTheStatusPollGetsItsCategorysPolicyBack() throws Exception {
        String name = "desk" + stamp;
        OpManagerObject desk = (OpManagerObject) TopoTestSupport.add(new OpManagerObject(), name, "type=Windows XP;category=Desktop;displayName=pc;ipAddress=10.1.1.3");
        PollAPI polls = (PollAPI) NmsUtil.getAPI("PollAPI");
        PolledData stat = polls.getPolledData("stat\t" + name + "\t2.2.1.16");
        stat.setPolicyName("URLStatusPoll");
        stat.setPeriod(60);
        // Moves the status poll away from its default to URLStatusPoll every 60 seconds, so the
        // update has something to restore.
        polls.modifyPoll(stat, false);
        desk.setDisplayName("office");
        // After the update, the symbol in Desktop.netmap shows the new label, and the poll is back
        // to StatusPoll every 300 seconds.
        TopoTestSupport.topo().updateObject(desk, true, true);
        assertEquals("office&10.1.1.3", symbol("label", "Desktop.netmap", name));
        assertEquals("StatusPoll", polls.getPolledData("stat\t" + name + "\t2.2.1.16").getPolicyName());
        assertEquals(300, polls.getPolledData("stat\t" + name + "\t2.2.1.16").getPeriod());
        // A status change alone must also reach the symbol's status in ipnet.netmap.
        TopoTestSupport.topo().updateStatus(name, 1);
        assertEquals("1", symbol("status", "ipnet.netmap", name));
        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(name), true, true);
    }
}
