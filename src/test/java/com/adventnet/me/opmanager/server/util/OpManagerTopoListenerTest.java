/*
 * Drives topology adds, updates and deletes, then checks what they do to map symbols, map links
 * and alarms. The symbol lookup is PropertyUpdateMapFilterTest.symbol, which the assertions show
 * answers "no symbol" when an object has no symbol on a map. Every object name carries the
 * instance's nanoTime stamp, and each test deletes its own objects at its end.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.PropertyUpdateMapFilterTest;
import com.adventnet.me.opmanager.server.businessview.BusinessViewRuntime;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.urlmonitor.UrlObject;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.util.NmsUtil;

/**
 * The map and alarm upkeep of OpManagerTopoListener (a hook of conf/TopoHooks.conf) on topology updates.
 */
public class OpManagerTopoListenerTest {

    private String stamp = String.valueOf(System.nanoTime());

    @Test
    public void aWaitingBusinessViewSymbolIsAddedWithTheNextObject() throws Exception {
        String name = "bvdev" + stamp;
        Properties symbol = new Properties();
        symbol.setProperty("mapName", "shop" + stamp + "_bview.netmap");
        symbol.setProperty("objName", name);
        symbol.setProperty("label", "till");
        // The symbol waits in the business-view cache under the object's name until an object of
        // that name is added. That add places it on the shop map and empties it from the cache.
        BusinessViewRuntime.bvSymbolsCache.put(name, symbol);
        TopoTestSupport.add(new OpManagerObject(), name, "type=Linux;category=Server;displayName=till;ipAddress=10.2.1.1");
        assertEquals("till&10.2.1.1", PropertyUpdateMapFilterTest.symbol("label", "shop" + stamp + "_bview.netmap", name));
        assertTrue(BusinessViewRuntime.bvSymbolsCache.isEmpty());
        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(name), true, true);
    }

    @Test
    public void theAlarmOfADeletedUrlMonitorIsDeleted() throws Exception {
        String name = "url" + stamp;
        TopoTestSupport.add(new UrlObject(), name, "type=URL;displayName=" + name);
        // The event's entity is the object name plus "_Poll". The alarm is read, and later checked
        // for absence, under that same key.
        OpManagerServerUtil.generateEvent(name, 1, name + "_Poll", "URL", "down", "URL-DOWN", name);
        AlertAPI alerts = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        assertEquals("URL-DOWN", alerts.get(name + "_Poll").getProperties().getProperty("ALARMCODE"));
        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(name), true, true);
        assertNull(alerts.get(name + "_Poll"));
    }

    @Test
    public void routerInterfacesCategoryAndTypeChangesKeepTheSymbolsInStep() throws Exception {
        String router = "router" + stamp;
        OpManagerObject mo = (OpManagerObject) TopoTestSupport.add(new OpManagerObject(), router, "type=Cisco;category=Router;isRouter=true;isSNMP=false;displayName=gw;ipAddress=10.3.1.1");
        TopoTestSupport.add(new IpAddress(), "IF-10.3.1.1" + stamp, "displayName=10.3.1.1;parentNode=" + router);
        // The router starts with isSNMP false, and switching it to true is the update under test.
        // That update brings the interface symbol onto Router.netmap, labelled with the
        // interface's displayName, along with one map link out from the router.
        mo.setIsSNMP(true);
        TopoTestSupport.topo().updateObject(mo, true, true);
        assertEquals("10.3.1.1", PropertyUpdateMapFilterTest.symbol("label", "Router.netmap", "IF-10.3.1.1" + stamp));
        assertEquals(1, TopoTestSupport.count("select count(*) from MapLink where source = ?", router));

        // Moving the router out of the Router category removes both it and its interface from
        // Router.netmap. It also shows the router on DomainController.netmap with that category's
        // icon.
        mo.setCategory("DomainController");
        TopoTestSupport.topo().updateObject(mo, true, true);
        assertEquals("no symbol", PropertyUpdateMapFilterTest.symbol("label", "Router.netmap", router));
        assertEquals("no symbol", PropertyUpdateMapFilterTest.symbol("label", "Router.netmap", "IF-10.3.1.1" + stamp));
        assertEquals("DomainController.gif", PropertyUpdateMapFilterTest.symbol("iconName", "DomainController.netmap", router));

        // A change of type alone then leaves the icon name on that map as the string "null".
        mo.setType("Windows 2003");
        TopoTestSupport.topo().updateObject(mo, true, true);
        assertEquals("null", PropertyUpdateMapFilterTest.symbol("iconName", "DomainController.netmap", router));
        TopoTestSupport.delete(new String[] {"IF-10.3.1.1" + stamp});
        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(router), true, true);
    }
}
