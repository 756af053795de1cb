package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.IpAddress;

/**
 * RAM and disk size of a Linux host whose agent (snmpd) reports 1,048,576 KB of memory and a
 * disk of 3,670,016 KB.
 */
public class HostDetailTest {

    private Process snmpd;

    @After
    public void stop() throws Exception {
        if (snmpd != null) {
            snmpd.destroy();
        }
        TopoTestSupport.delete(new String[] {"127.0.0.1", "IF-127.0.0.1"});
    }

    @Test
    public void theSizesOfAHostAreReadByItsAddress() throws Exception {
        int port = TopoTestSupport.freeUdpPort();
        snmpd = TopoTestSupport.snmpd(port, "override .1.3.6.1.2.1.25.2.2.0 integer 1048576\n"
                + "override .1.3.6.1.2.1.25.3.6.1.4.1 integer 3670016\n");
        // The names are fixed, so objects left by an earlier run are removed before adding.
        TopoTestSupport.delete(new String[] {"127.0.0.1", "IF-127.0.0.1"});
        TopoTestSupport.add(new OpManagerObject(), "127.0.0.1", "type=Linux;ipAddress=127.0.0.1;community=public;snmpport=" + port);
        TopoTestSupport.add(new IpAddress(), "IF-127.0.0.1", "ipAddress=127.0.0.1;parentNode=127.0.0.1");
        HostDetail host = new HostDetail();
        host.getHostDetail("127.0.0.1");
        // 1,048,576 KB / 1024 = 1024 for the RAM; 3,670,016 KB is 3.5 GB, which the test expects
        // to come out as 4 for the disk.
        assertEquals(1024, host.getRAMSize());
        assertEquals(4, host.getDiskSize());
    }
}
