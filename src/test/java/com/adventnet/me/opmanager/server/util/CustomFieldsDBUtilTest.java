/*
 * Tests custom fields for devices and interfaces held by CustomFieldsDBUtil. Each test starts from
 * freshly recreated tables and defines fields with addNewField. It then finds a field's Properties
 * by name, stores values through its ALIASNAME column slot and reads them back per device. Passing
 * 1 goes with CustomFieldsForDevices and 2 with CustomFieldsForInterfaces throughout, and field
 * names carry a nanoTime stamp.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.util.NmsUtil;

public class CustomFieldsDBUtilTest {

    private static final String DEVICES = "CustomFieldsForDevices";
    private static final String INTERFACES = "CustomFieldsForInterfaces";

    private CustomFieldsDBUtil cfu;
    private String stamp = String.valueOf(System.nanoTime());
    private String device = "cfdevice" + stamp;
    private String ifName = "IF-cf" + stamp;

    /** Starts from no fields and no slots, as on a new installation. */
    @Before
    public void start() throws Exception {
        TopoTestSupport.topo();
        // Every custom-field table is dropped and initDatabase recreates them empty, so slot
        // assignment starts from nothing; IF EXISTS keeps a first run from failing.
        String[] tables = {"RelationshipTable", "OccupiedCFs", "FieldsMetaData", "CustomFieldsDefinition", DEVICES, INTERFACES};
        for (int i = 0; i < tables.length; i++) {
            NmsUtil.relapi.execute("DROP TABLE IF EXISTS " + tables[i]);
        }
        NmsMainBE.initDatabase();
        cfu = CustomFieldsDBUtil.getInstance();
    }

    @After
    public void clean() throws Exception {
        // Only the interface is ever added to the topology; the device name exists only in the
        // field tables, so only the interface needs deleting.
        TopoTestSupport.delete(new String[] {ifName});
    }

    private static Properties field(Hashtable fields, String name) {
        // Searches the Hashtable's values one by one for a matching FIELDNAME and returns null
        // when no field has that name.
        for (Enumeration e = fields.elements(); e.hasMoreElements();) {
            Properties cf = (Properties) e.nextElement();
            if (cf.getProperty("FIELDNAME").equals(name)) {
                return cf;
            }
        }
        return null;
    }

    private Hashtable values(Properties cf, String value) {
        // The value goes under the field's ALIASNAME and the field is keyed by its CUSTOMFIELDID;
        // cf itself is changed, so calling again with the same Properties overwrites the earlier
        // value.
        cf.setProperty(cf.getProperty("ALIASNAME"), value);
        Hashtable props = new Hashtable();
        props.put(cf.getProperty("CUSTOMFIELDID"), cf);
        return props;
    }

    @Test
    public void aDeviceKeepsItsValuesOfANewField() throws Exception {
        cfu.addNewField("Rack" + stamp, "Text", Integer.valueOf(20), null, Integer.valueOf(1));
        Properties cf = field(cfu.getAssignedDeviceCFAsProps(Integer.valueOf(1)), "Rack" + stamp);
        String alias = cf.getProperty("ALIASNAME");

        cfu.addFieldsForThisDevice(DEVICES, device, values(cf, "R4"));
        assertEquals("R4", field(cfu.getCFsForThisDevice(device, Integer.valueOf(1), DEVICES), "Rack" + stamp).getProperty(alias));
        cfu.updateFieldsForThisDevice(DEVICES, device, values(cf, "R5"));
        assertEquals("R5", field(cfu.getCFsForThisDevice(device, Integer.valueOf(1), DEVICES), "Rack" + stamp).getProperty(alias));
    }

    @Test
    public void aNumericValueKeepsItsFraction() throws Exception {
        cfu.addNewField("Cost" + stamp, "Numeric", null, null, Integer.valueOf(1));
        Properties cf = field(cfu.getAssignedDeviceCFAsProps(Integer.valueOf(1)), "Cost" + stamp);
        cfu.addFieldsForThisDevice(DEVICES, device, values(cf, "12.75"));
        // A Numeric field must give back 12.75 unchanged, fraction included.
        assertEquals("12.75", field(cfu.getCFsForThisDevice(device, Integer.valueOf(1), DEVICES), "Cost" + stamp).getProperty(cf.getProperty("ALIASNAME")));
    }

    @Test
    public void eachAssociatedFieldHasItsOwnSlotAndAFreedSlotIsReused() throws Exception {
        cfu.addNewField("Owner" + stamp, "Numeric", null, null, Integer.valueOf(1));
        cfu.addNewField("Cost" + stamp, "Numeric", null, null, Integer.valueOf(1));
        Properties owner = field(cfu.getAssignedDeviceCFAsProps(Integer.valueOf(1)), "Owner" + stamp);
        Properties cost = field(cfu.getAssignedDeviceCFAsProps(Integer.valueOf(1)), "Cost" + stamp);
        // Two fields defined in a row must get different column slots.
        assertFalse(owner.getProperty("ALIASNAME").equals(cost.getProperty("ALIASNAME")));

        Integer ownerId = Integer.valueOf(owner.getProperty("CUSTOMFIELDID"));
        cfu.addFieldsForThisDevice(DEVICES, device, values(owner, "7"));
        // After dissociation the field drops out of the assigned list; reassociating gives it back
        // the same slot, and the 7 stored before is gone, so the slot was emptied when it was
        // freed.
        cfu.dissociateIt(ownerId, DEVICES);
        assertNull(field(cfu.getAssignedDeviceCFAsProps(Integer.valueOf(1)), "Owner" + stamp));
        cfu.associateIt(ownerId);
        Properties again = field(cfu.getCFsForThisDevice(device, Integer.valueOf(1), DEVICES), "Owner" + stamp);
        assertEquals(owner.getProperty("ALIASNAME"), again.getProperty("ALIASNAME"));
        assertNull(again.getProperty(again.getProperty("ALIASNAME")));
    }

    @Test
    public void deletingADeviceDeletesItsInterfacesValuesToo() throws Exception {
        cfu.addNewField("Site" + stamp, "Text", Integer.valueOf(10), null, Integer.valueOf(1));
        cfu.addNewField("Link" + stamp, "Text", Integer.valueOf(10), null, Integer.valueOf(2));
        cfu.addFieldsForThisDevice(DEVICES, device, values(field(cfu.getAssignedDeviceCFAsProps(Integer.valueOf(1)), "Site" + stamp), "north"));
        cfu.addFieldsForThisDevice(INTERFACES, ifName, values(field(cfu.getAssignedDeviceCFAsProps(Integer.valueOf(2)), "Link" + stamp), "wan"));
        assertNotNull(TopoTestSupport.add(new IpAddress(), ifName, "parentNode=" + device + ";ipAddress=127.0.0.9"));

        // The interface belongs to the device through parentNode, so deleting the device's details
        // clears its own row and the interface's, while the field definition itself remains.
        cfu.deleteDeviceDetails(device);
        assertFalse(cfu.isItUpdateForThisDevice(device, DEVICES));
        assertFalse(cfu.isItUpdateForThisDevice(ifName, INTERFACES));
        assertTrue(cfu.doesThisFieldAlreadyExists("Site" + stamp, Integer.valueOf(1)));
    }
}
