package com.adventnet.me.opmanager.server.report;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * The devices of a business view, read from its map in the map database.
 */
public class ReportQueryUtilTest {

    @Test
    public void aBusinessViewListsTheDevicesOfItsMapQuoted() throws Exception {
        String stamp = String.valueOf(System.nanoTime());
        String device = "o'hare" + stamp;
        TopoTestSupport.add(new OpManagerObject(), device, "type=Linux;category=Server;displayName=gate;ipAddress=10.4.1.1");
        Properties symbol = new Properties();
        symbol.setProperty("mapName", "airport" + stamp + "_bview.netmap");
        symbol.setProperty("objName", device);
        ((MapAPI) NmsUtil.getAPI("MapAPI")).addSymbol(device, symbol);
        assertEquals("'o''hare" + stamp + "'", ReportQueryUtil.getAgentsForBusinessView("airport" + stamp));
        assertEquals("''", ReportQueryUtil.getAgentsForBusinessView("empty" + stamp));
        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(device), true, true);
    }
}
