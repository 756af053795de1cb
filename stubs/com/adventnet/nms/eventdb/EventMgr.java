// Stand-in for the framework's event module: the event API and the fault manager of the running server, set by the server start.
package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.FaultMgr;

public class EventMgr {

    public static EventAPI eventapi;
    static FaultMgr faultMgr;

    public static FaultMgr getFaultMgr() {
        return faultMgr;
    }

    public static void setFaultMgr(FaultMgr mgr) {
        faultMgr = mgr;
    }
}
