// Stand-in for the framework's server shutdown.
package com.adventnet.nms.admin;

import com.adventnet.nms.util.NmsUtil;

public class ShutDownServer {

    /** Stops the server after the given delay in seconds. */
    public void shutDownNMSServer(boolean exit, int delay) {
        try {
            Thread.sleep(delay * 1000L);
        } catch (InterruptedException e) {
        }
        NmsUtil.shutDownServer();
    }
}
