package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;

public class OpManagerUtilTest {

    private static final String[] NAMES = {"utiltest-device"};

    @After
    public void clean() throws Exception {
        TopoTestSupport.delete(NAMES);
    }

    @Test
    public void attentionAndTroubleAreTheSecondAndThirdSeverityAboveClear() throws Exception {
        TopoTestSupport.topo();
        OpManagerUtil util = OpManagerUtil.getInstance();
        assertEquals(5, util.getClearSeverity());
        assertEquals(3, util.getAttentionSeverity());
        assertEquals(2, util.getTroubleSeverity());
        assertEquals(1, util.getCriticalSeverity());
    }

    @Test
    public void setDeviceTypeStoresTheTypeAndReleasesTheDevice() throws Exception {
        TopoTestSupport.delete(NAMES);
        TopoTestSupport.add(new OpManagerObject(), NAMES[0], "type=Unknown;category=Desktop");
        Properties props = new Properties();
        props.setProperty("type", "Linux");
        assertTrue(OpManagerUtil.getInstance().setDeviceType(NAMES[0], props));
        ManagedObject device = TopoTestSupport.topo().checkOutIfAvailable(NAMES[0]);
        assertNotNull(device);
        TopoTestSupport.topo().unlock(device);
        assertEquals("Linux", device.getType());
        assertEquals("Desktop", ((OpManagerObject) device).getCategory());
    }
}
