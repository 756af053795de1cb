/*
 * Tests how notification profiles are attached to devices, read back as settings, and matched to
 * devices. Each test instance builds its device and profile names from one nanoTime stamp, so runs
 * don't collide with leftovers. start() loads the topology and adds devices[0]. clean() deletes
 * all three devices, the alert filter named after profile and the event filter named after
 * devices[0], whichever of these a test made. A device's profiles come back through profileOf as
 * one comma-joined string.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.AlertFilterAPI;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.util.NmsUtil;

public class NotificationUtilTest {

    private String stamp = String.valueOf(System.nanoTime());
    /**
     * Only the last two tests add devices[1] and devices[2], but clean() deletes all three
     * regardless.
     */
    private String[] devices = {"nu" + stamp, "nu2" + stamp, "nu3" + stamp};
    private String profile = "P" + stamp;

    @Before
    public void start() throws Exception {
        TopoTestSupport.topo();
        TopoTestSupport.add(new OpManagerObject(), devices[0], "type=Desktop");
    }

    @After
    public void clean() throws Exception {
        TopoTestSupport.delete(devices);
        ((AlertFilterAPI) NmsUtil.getAPI("AlertFilterAPI")).deleteFilters(new String[] {profile});
        ((EventFilterAPI) NmsUtil.getAPI("EventFilterAPI")).deleteFilters(new String[] {devices[0]});
    }

    /**
     * Reads the profile list as stored on the device object, for example "A,B" after adding A and
     * then B.
     */
    private String profileOf(String device) throws Exception {
        return ((OpManagerObject) TopoTestSupport.topo().getByName(device)).getProfile();
    }

    @Test
    public void profilesOfADeviceAreAssignedAppendedAndRemoved() throws Exception {
        String dev = devices[0];
        // The message-returning variant refuses a duplicate, so adding A twice and B once leaves
        // "A,B". Removing X, which was never added, reports that it does not exist.
        assertEquals("A profile successfully added", NotificationUtil.appendNotificationForDevice(dev, "A", true));
        assertEquals("A profile already exists", NotificationUtil.appendNotificationForDevice(dev, "A", true));
        assertEquals("B profile successfully added", NotificationUtil.appendNotificationForDevice(dev, "B", true));
        assertEquals("A,B", profileOf(dev));
        assertEquals("X profile does not exist", NotificationUtil.appendNotificationForDevice(dev, "X", false));
        assertEquals("A profile successfully removed", NotificationUtil.appendNotificationForDevice(dev, "A", false));
        assertEquals("B", profileOf(dev));
        // The boolean variant appends without a duplicate check, turning "B" into "B,B".
        assertTrue(NotificationUtil.appendNotification(dev, "B", true));
        assertEquals("B,B", profileOf(dev));
        // assignNotifications replaces the whole list with the name property of each value in the
        // table. The stored "C" comes from the value's name property, not the key "c", so "B,B"
        // becomes "C".
        Hashtable profiles = new Hashtable();
        Properties c = new Properties();
        c.setProperty("name", "C");
        profiles.put("c", c);
        assertTrue(NotificationUtil.assignNotifications(dev, profiles));
        assertEquals("C", profileOf(dev));
    }

    @Test
    public void theNotificationSettingsOfADeviceAreItsProfilesActionsAndItsSuppression() throws Exception {
        String dev = devices[0];
        // The device lists the profile. The alert filter named after the profile carries a mail
        // action, and the event filter named after the device matches on its source and carries a
        // FilterAction; both are set with enable=false. getNotificationProps gathers these: the
        // suppression setting, and that action's properties keyed by the mail action's name.
        NotificationUtil.appendNotification(dev, profile, true);
        TopoTestSupport.filter((AlertFilterAPI) NmsUtil.getAPI("AlertFilterAPI"), profile, "enable=false;name=" + profile + ";ALARM_CODE=", new SendEmail(), "name=mail" + stamp + ";toAddress=admin@localhost");
        TopoTestSupport.filter((EventFilterAPI) NmsUtil.getAPI("EventFilterAPI"), dev, "enable=false;source=" + dev, new FilterAction(), "name=" + dev + "7200000");
        Properties settings = NotificationUtil.getNotificationProps(dev);
        // The "2" is read from the event filter whose action name is the device name followed by
        // 7200000.
        assertEquals("2", settings.getProperty("ALARM_SUPPRESSION"));
        assertEquals("admin@localhost", ((Properties) settings.get("mail" + stamp)).getProperty("toAddress"));
        // checkAlreadyPresent answers true for the profile name once an alert filter of that name
        // exists.
        assertTrue(NotificationUtil.checkAlreadyPresent(profile));
    }

    @Test
    public void theDevicesOfAProfileAreThoseThatListIt() throws Exception {
        // devices[1] lists the profile as one whole entry among others. devices[2] lists "a"
        // joined to the profile with no comma, so it holds the name only as a substring.
        TopoTestSupport.add(new OpManagerObject(), devices[1], "type=Desktop;displayName=Second;profile=a," + profile + ",b");
        TopoTestSupport.add(new OpManagerObject(), devices[2], "type=Desktop;profile=a" + profile);
        NotificationUtil.appendNotification(devices[0], profile, true);
        Properties assigned = NotificationUtil.getAssignedDevices(profile);
        Vector list = (Vector) assigned.get("list");
        // Two devices, not three: a listed entry must equal the profile name, so devices[2]'s
        // longer entry is left out.
        assertEquals(2, list.size());
        assertTrue(list.contains(devices[0]) && list.contains(devices[1]));
        // Display entries take the form of the display name followed by the device name in
        // brackets.
        assertTrue(((Vector) assigned.get("displayList")).contains("Second [" + devices[1] + "]"));
    }

    @Test
    public void aProfileWhoseNameHoldsAWildcardHasOnlyTheDevicesThatListIt() throws Exception {
        // This profile name differs from devices[1]'s "PX" entry only where the underscore sits.
        // The single match shows that the underscore is compared literally.
        String wild = "P_" + stamp;
        TopoTestSupport.add(new OpManagerObject(), devices[1], "type=Desktop;profile=a,PX" + stamp);
        NotificationUtil.appendNotification(devices[0], wild, true);
        Vector list = (Vector) NotificationUtil.getAssignedDevices(wild).get("list");
        assertEquals(1, list.size());
        assertEquals(devices[0], list.elementAt(0));
    }
}
