package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

/**
 * Static helpers of the server.
 */
public class OpManagerServerUtil {

    public static void printLog(String logName, int level, String msg) {
        OpManagerLogger.printLog(level, logName + ": " + msg);
    }

    public static Object getAPI(String name) {
        return NmsUtil.getAPI(name);
    }
}
