/*
 * Walks one Exchange service definition through its lifecycle. It creates the definition, attaches
 * two services for it to a device, sets their statuses and checks the totals. It then deletes the
 * services and the definition.
 */
package com.adventnet.me.opmanager.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Iterator;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Exchange service definitions and the services of a device.
 */
public class ConfigureExchangeMonitorsTest {

    @Test
    public void theExchangeServicesOfADeviceAreAddedCountedAndDeleted() throws Exception {
        TopoTestSupport.topo();
        // A nanosecond stamp makes the service name and device unique, so rows left by earlier
        // runs cannot match.
        String stamp = String.valueOf(System.nanoTime());
        String device = "exchange" + stamp;
        ConfigureExchangeMonitors.addExchangeServiceDefinition("MSExchangeIS" + stamp, "Information Store", Integer.valueOf(3), Boolean.TRUE);
        Long definition = null;
        for (Iterator i = ConfigureExchangeMonitors.getAllExchangeServiceDefinitions().getRows("ServicesDefinition"); i.hasNext();) {
            Row row = (Row) i.next();
            // The generated definition id is found by scanning all definitions for the unique
            // service name.
            if (("MSExchangeIS" + stamp).equals(row.get("SERVICENAME"))) {
                definition = Long.valueOf(((Number) row.get("SERVICEDEFINITIONID")).longValue());
            }
        }
        ConfigureExchangeMonitors.addExchangeService(Integer.valueOf(definition.intValue()), device);
        // Two services for the same definition are added through two different methods, giving the
        // device a total of 2.
        ConfigureExchangeMonitors.addService(Integer.valueOf(definition.intValue()), device);
        DataObject services = ConfigureExchangeMonitors.getExchangeServicesForDevice(device);
        Row first = (Row) services.getRows("Services").next();
        ConfigureExchangeMonitors.updateExchangeServiceStatus(Long.valueOf(((Number) first.get("SERVICEID")).longValue()), Integer.valueOf(2));
        // The second service is reached as the first one's id plus one, which relies on the two
        // rows getting consecutive ids. Of the two statuses set, exactly one must count as down.
        ConfigureExchangeMonitors.updateExchangeServiceStatus(Long.valueOf(((Number) first.get("SERVICEID")).longValue() + 1), Integer.valueOf(5));
        java.util.Properties status = ConfigureExchangeMonitors.getExchangeServicesStatusFromDO(ConfigureExchangeMonitors.getExchangeServicesForDevice(device));
        assertEquals("2", status.getProperty("TotalServices"));
        assertEquals("1", status.getProperty("DownServices"));

        ConfigureExchangeMonitors.deleteExchangeServicesForDevice(device);
        // A device with no services left must give null rather than an empty object.
        assertNull(ConfigureExchangeMonitors.getExchangeServicesForDevice(device));
        ConfigureExchangeMonitors.deleteExchangeServiceDefinition(definition);
        // After deletion, no remaining definition row may carry the deleted id.
        for (Iterator i = ConfigureExchangeMonitors.getAllExchangeServiceDefinitions().getRows("ExchangeServicesDefinition"); i.hasNext();) {
            assertEquals(false, definition.equals(Long.valueOf(((Number) ((Row) i.next()).get("SERVICEDEFINITIONID")).longValue())));
        }
    }
}
