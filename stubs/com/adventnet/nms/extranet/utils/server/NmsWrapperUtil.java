// Stand-in for the framework's server helper that hands out the registered APIs.
package com.adventnet.nms.extranet.utils.server;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObserver;
import com.adventnet.nms.util.NmsUtil;

public class NmsWrapperUtil {

    public static TopoAPI getTopoAPI() {
        return (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }

    public static Object getAPI(String name) {
        return NmsUtil.getAPI(name);
    }

    public static void registerWithTopoAPI(TopoObserver observer) {
        getTopoAPI().register(observer);
    }

    public static SeverityInfo getSeverityInfo() {
        return SeverityInfo.getInstance();
    }

    /** Waits until the server start has set up all its modules. */
    public static void waitTillWebNMSModulesAreStarted() {
        while (!com.adventnet.nms.startnms.NmsMainBE.isStarted()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
