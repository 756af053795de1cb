package com.adventnet.me.opmanager.statuspoll;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;

/**
 * A device with the tester the discovery filter sets, tested by the status poller.
 */
public class OpManagerStatusPollerTest {

    private static final String[] NAMES = {"pollertest-device"};

    @After
    public void clean() throws Exception {
        TopoTestSupport.delete(NAMES);
    }

    @Test
    public void aDeviceThatAnswersIsClear() throws Exception {
        TopoTestSupport.delete(NAMES);
        ManagedObject device = TopoTestSupport.add(new OpManagerObject(), NAMES[0],
                "ipAddress=127.0.0.1;status=1;tester=usertest;uClass=" + OpManagerStatusPoller.class.getName());
        device.pollStatus();
        // The device is fetched anew through the topology API rather than read from device, so the
        // assertion checks the status the poll stored.
        assertEquals(5, TopoTestSupport.topo().getByName(NAMES[0]).getStatus());
    }
}
