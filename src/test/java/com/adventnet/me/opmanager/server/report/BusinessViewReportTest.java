/*
 * Adds two devices with the same display name, puts one of them as a symbol on a business view's
 * map, and checks that the Inventory_Report for that view lists only that device. It also checks
 * that a view with no map gives no device rows. The finally block deletes both devices whether or
 * not an assertion fails.
 */
package com.adventnet.me.opmanager.server.report;

import static org.junit.Assert.assertEquals;

import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * A report of a business view: the devices whose symbols are on its map.
 */
public class BusinessViewReportTest {

    /**
     * Runs the Inventory_Report with bview set to the view name. It skips row 0 and collects
     * column 5, the device name, from every later row.
     */
    private static Vector names(String view) {
        Properties p = new Properties();
        p.setProperty("ReportName", "Inventory_Report");
        p.setProperty("bview", view);
        Vector rows = OpManagerReportGenerator.getInstance().getResultVector(p);
        Vector names = new Vector();
        for (int i = 1; i < rows.size(); i++) {
            names.add(((Vector) rows.get(i)).get(5));
        }
        return names;
    }

    @Test
    public void aBusinessViewsReportShowsTheDevicesOfItsMapAlone() throws Exception {
        String stamp = String.valueOf(System.nanoTime());
        // The device name contains an apostrophe, and the report must return it unchanged.
        String device = "o'hare" + stamp;
        String other = "gatwick" + stamp;
        TopoTestSupport.add(new OpManagerObject(), device, "type=Linux;category=Server;displayName=gate;ipAddress=10.4.1.1");
        // The second device shares the display name gate and differs only in name and address, so
        // only the map symbol sets the two apart.
        TopoTestSupport.add(new OpManagerObject(), other, "type=Linux;category=Server;displayName=gate;ipAddress=10.4.1.2");
        try {
            Properties symbol = new Properties();
            // The map name is the view name plus _bview.netmap, while names() passes the bare view
            // name.
            symbol.setProperty("mapName", "airport" + stamp + "_bview.netmap");
            symbol.setProperty("objName", device);
            ((MapAPI) NmsUtil.getAPI("MapAPI")).addSymbol(device, symbol);
            Vector shown = new Vector();
            shown.add(device);
            assertEquals(shown, names("airport" + stamp));
            // A view with no map yields no device rows.
            assertEquals(new Vector(), names("empty" + stamp));
        } finally {
            TopoTestSupport.delete(new String[] {device, other});
        }
    }
}
