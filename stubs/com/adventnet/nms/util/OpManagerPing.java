// Stand-in for the framework's ping: an echo request (InetAddress.isReachable) to the host, tried again retries times.
package com.adventnet.nms.util;

import java.net.InetAddress;

public class OpManagerPing {

    public static boolean ping(String host, int retries) {
        for (int i = 0; i <= retries; i++) {
            try {
                if (InetAddress.getByName(host).isReachable(1000)) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
