// Stand-in for the framework's client connection and resources: the socket to the server's NMS_BE_PORT, the client scheduler and the resource strings of conf/NmsResources.properties read from the web server.
package com.adventnet.nms.util;

import java.net.URL;
import java.util.Properties;

import com.adventnet.management.scheduler.Scheduler;

public class PureClientUtils {

    public static CommonSocket commonSocket;
    public static CommonSocket genericSocket;
    public static Scheduler scheduler;
    private static Properties messages;

    /** Opens the session to the server and marks GenericSession connected. */
    public static void connect(String host, int port) throws Exception {
        commonSocket = new CommonSocket(host, port);
        genericSocket = commonSocket;
        scheduler = Scheduler.createScheduler("main", 1);
        GenericSession.getInstance().connected = true;
    }

    public static void stop() {
        GenericSession.getInstance().connected = false;
    }

    /** The text of key in the server's conf/NmsResources.properties, or the key itself. */
    public static synchronized String GetString(String key) {
        if (messages == null && NmsClientUtil.applet != null) {
            messages = new Properties();
            try {
                messages.load(new URL(NmsClientUtil.applet.getDocumentBase(), "../conf/NmsResources.properties").openStream());
            } catch (Exception e) {
            }
        }
        return messages == null ? key : messages.getProperty(key, key);
    }
}
