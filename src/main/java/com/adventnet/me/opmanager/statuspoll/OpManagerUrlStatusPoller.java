package com.adventnet.me.opmanager.statuspoll;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.urlmonitor.UrlDataHandler;
import com.adventnet.me.opmanager.urlmonitor.UrlObject;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

import java.util.Properties;

/**
 * Status test of a URL monitor: clear when the URL answers, critical when it does not. A change
 * raises the URL's event (entity name + "_Poll", alarm code URL-DOWN or URL-UP).
 */
public class OpManagerUrlStatusPoller implements UserTester
{
    public int test(ManagedObject mo, TopoAPI api)
    {
        Properties check = UrlDataHandler.getInstance().getUrlData((UrlObject) mo);
        SeverityInfo severityInfo = SeverityInfo.getInstance();
        boolean up = "up".equals(check.getProperty("status"));
        int severity = up ? severityInfo.getClear() : severityInfo.getValue("Critical");
        if(severity != mo.getStatus())
        {
            OpManagerServerUtil.generateEvent(mo.getName(), severity, mo.getName() + "_Poll", "URL", check.getProperty("message"), up ? "URL-UP" : "URL-DOWN", mo.getDisplayName());
        }
        return severity;
    }
}
