/*
 * Decides a device's availability severity by pinging it. A topology object's stored IP address is
 * pinged in preference to the object's name. A reply maps to the clear severity and no reply maps
 * to Critical.
 */
package com.adventnet.me.opmanager.statuspoll;

import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.OpManagerPing;

/**
 * Availability test of a device: clear when it answers a ping, critical when it does not.
 */
public class OpManagerStatusPoller implements UserTester
{
    public int test(ManagedObject mo, TopoAPI api)
    {
        String host = mo.getName();
        // The name stays the ping target when the object is not a TopoObject or has no IP address
        // stored.
        if(mo instanceof TopoObject && ((TopoObject)mo).getIpAddress() != null)
        {
            host = ((TopoObject)mo).getIpAddress();
        }
        SeverityInfo severityInfo = SeverityInfo.getInstance();
        if(OpManagerPing.ping(host, 2))
        {
            return severityInfo.getClear();
        }
        // Critical is looked up by its name in the severity table instead of being a fixed number.
        return severityInfo.getValue("Critical");
    }
}
