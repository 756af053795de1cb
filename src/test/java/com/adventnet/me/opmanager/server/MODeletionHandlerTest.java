/*
 * Deletes a device from the topology and checks that the deletion hook removes everything tied to
 * it. Before the delete, the test puts the device and a sibling into a group and gives the device
 * an alarm-suppression filter, an IpAddress child, a Services row and a HostResourceDetails row.
 * After the delete it asserts that each of these is gone and that the group's status has been
 * recomputed from the member that remains. The sibling, the group and the service definition are
 * removed at the end.
 */
package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.util.OpManagerSuppressAlarm;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedGroupObject;
import com.adventnet.nms.util.NmsUtil;

/**
 * The clean-up of a deleted device by MODeletionHandler (a hook of conf/TopoHooks.conf).
 */
public class MODeletionHandlerTest {

    @Test
    public void aDeletedDeviceLeavesNoFilterServicesOrSettingsAndItsGroupIsRecomputed() throws Exception {
        TopoTestSupport.topo();
        // One stamp is shared by all names and rows, so nothing from another run matches the
        // queries.
        String stamp = String.valueOf(System.nanoTime());
        String device = "gone" + stamp;
        String other = "stays" + stamp;
        String group = "group" + stamp;
        TopoTestSupport.add(new OpManagerObject(), device, "type=Windows 2003;category=Server;status=1;groupNames=" + group);
        TopoTestSupport.add(new OpManagerObject(), other, "type=Linux;category=Server;status=4;groupNames=" + group);
        // The group is added after its members and lists both of them. The deleted device has
        // status 1 and the member that stays has status 4.
        TopoTestSupport.add(new ManagedGroupObject(), group, "type=Group;status=1;groupMembers=" + device + "," + other);
        EventFilterAPI filters = (EventFilterAPI) NmsUtil.getAPI("EventFilterAPI");
        Properties suppress = new Properties();
        suppress.setProperty("name", device);
        suppress.setProperty("suppress", "true");
        // Turning on suppression for the device creates the event filter that getFilters finds
        // before the delete.
        OpManagerSuppressAlarm.setAlarmSuppression(suppress);
        // The IpAddress is tied to the device only through parentNode. Its disappearance shows
        // that child objects are deleted with their parent.
        TopoTestSupport.add(new IpAddress(), "IF-" + device, "parentNode=" + device);
        EventFilterAPI.update("insert into ServicesDefinition (SERVICENAME) values (?)", new Object[] {"MSExchangeIS" + stamp});
        // The insert-select looks up the definition id by service name, so the ServicesDefinition
        // row must be inserted first. If it is missing, no Services row is written.
        EventFilterAPI.update("insert into Services (SERVICEDEFINITIONID, PARENTDEVICENAME, STATUS) select SERVICEDEFINITIONID, ?, 5 from ServicesDefinition where SERVICENAME = ?", new Object[] {device, "MSExchangeIS" + stamp});
        EventFilterAPI.update("insert into HostResourceDetails values (?, ?, ?)", new Object[] {device, "admin", "secret"});

        assertNotNull(filters.getFilters(new String[] {device}));
        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(device), true, true);

        assertNull(filters.getFilters(new String[] {device}));
        assertNull(TopoTestSupport.topo().getByName("IF-" + device));
        assertEquals(0, TopoTestSupport.count("select count(*) from Services where PARENTDEVICENAME = ?", device));
        assertEquals(0, TopoTestSupport.count("select count(*) from HostResourceDetails where NAME = ?", device));
        // Once the status-1 device is gone, the group takes the status 4 of its only remaining
        // member.
        assertEquals(4, TopoTestSupport.topo().getByName(group).getStatus());
        TopoTestSupport.delete(new String[] {other, group});
        // The definition is removed by name because the deletion hook removes only the Services
        // row that points at it.
        EventFilterAPI.update("delete from ServicesDefinition where SERVICENAME = ?", new Object[] {"MSExchangeIS" + stamp});
    }
}
