/*
 * Checks the Windows service registry held by NTServicesDBUtil. It covers the default list that
 * NTServicesInit loads into an empty table, and one service on a device from adding and assigning,
 * through status and action updates, to removal.
 */
package com.adventnet.me.opmanager.server.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.util.NmsUtil;

/**
 * The Windows services: the default list loaded at start, and the services of a device.
 */
public class NTServicesTest {

    @Test
    public void theDefaultServicesAreLoadedOnAFreshStart() throws Exception {
        TopoTestSupport.topo();
        // Emptying the definitions table makes NTServicesInit see a fresh start and load the
        // defaults, which the test expects to number eight.
        NmsUtil.relapi.execute("delete from NTServicesDefinition");
        new NTServicesInit().callMain(new String[0]);
        Vector all = NTServicesDBUtil.getInstance().getAllServices();
        assertEquals(8, all.size());
        assertEquals("Dnscache", NTServicesDBUtil.getInstance().getProperties("DNS Client").getProperty("serviceName"));
    }

    @Test
    public void aServiceIsAssignedToAWindowsServerAndRemoved() throws Exception {
        TopoTestSupport.topo();
        NTServicesDBUtil services = NTServicesDBUtil.getInstance();
        // The nanoTime stamp makes the device and service names unique per run, so leftovers from
        // a failed run cannot match.
        String stamp = String.valueOf(System.nanoTime());
        String device = "win" + stamp;
        String service = "Backup " + stamp;
        TopoTestSupport.add(new OpManagerObject(), device, "type=Windows 2003;category=Server;OS=Windows 2003");
        try {
            assertTrue(services.addService(service, "BackupSvc", 1));
            assertTrue(services.isServicePresent(service));
            assertTrue(services.assignServiceToDevice(service, device, 2, 5));
            // The device is new and has only this one service, so it is element 0.
            NTService assigned = (NTService) services.getServices(device).elementAt(0);
            assertEquals("BackupSvc", assigned.getServiceName());
            services.updateStatus(device, service, 1);
            assertEquals(1, ((NTService) services.getServices(device).elementAt(0)).getStatus());
            assertTrue(services.updateActionType(device, service, 3));
            assertEquals(3, services.getActionType(device, service));
            assertTrue(((Vector) services.getWindowsDevices().get("list")).contains(device));
            assertTrue(((Vector) services.getDevicesForService(service).get("list")).contains(device));
            assertTrue(services.removeServiceFromDevice(service, device));
            assertTrue(services.getServices(device).isEmpty());
        } finally {
            services.deleteService(service);
            TopoTestSupport.delete(new String[] {device});
        }
        assertFalse(services.isServicePresent(service));
    }
}
