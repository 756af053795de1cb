package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.topodb.ManagedGroupObject;
import com.adventnet.nms.util.NmsUtil;

/**
 * The clean-up of a deleted device by MODeletionHandler (a hook of conf/TopoHooks.conf).
 */
public class MODeletionHandlerTest {

    @Test
    public void aDeletedDeviceLeavesNoFilterServicesOrSettingsAndItsGroupIsRecomputed() throws Exception {
        TopoTestSupport.topo();
        String stamp = String.valueOf(System.nanoTime());
        String device = "gone" + stamp;
        String other = "stays" + stamp;
        String group = "group" + stamp;
        TopoTestSupport.add(new OpManagerObject(), device, "type=Windows 2003;category=Server;status=1;groupNames=" + group);
        TopoTestSupport.add(new OpManagerObject(), other, "type=Linux;category=Server;status=4;groupNames=" + group);
        TopoTestSupport.add(new ManagedGroupObject(), group, "type=Group;status=1;groupMembers=" + device + "," + other);
        EventFilterAPI filters = (EventFilterAPI) NmsUtil.getAPI("EventFilterAPI");
        TopoTestSupport.filter(filters, device, "source=" + device, new FilterAction(), "name=" + device + "3600000;suppressAll=true");
        EventFilterAPI.update("insert into ServicesDefinition (SERVICENAME) values (?)", new Object[] {"MSExchangeIS" + stamp});
        EventFilterAPI.update("insert into Services (SERVICEDEFINITIONID, PARENTDEVICENAME, STATUS) select SERVICEDEFINITIONID, ?, 5 from ServicesDefinition where SERVICENAME = ?", new Object[] {device, "MSExchangeIS" + stamp});
        EventFilterAPI.update("insert into HostResourceDetails values (?, ?, ?)", new Object[] {device, "admin", "secret"});

        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(device), true, true);

        assertNull(filters.getFilters(new String[] {device}));
        assertEquals(0, TopoTestSupport.count("select count(*) from Services where PARENTDEVICENAME = ?", device));
        assertEquals(0, TopoTestSupport.count("select count(*) from HostResourceDetails where NAME = ?", device));
        assertEquals(4, TopoTestSupport.topo().getByName(group).getStatus());
        TopoTestSupport.delete(new String[] {other, group});
        EventFilterAPI.update("delete from ServicesDefinition where SERVICENAME = ?", new Object[] {"MSExchangeIS" + stamp});
    }
}
