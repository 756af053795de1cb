// Stand-in for the framework's client of the map server (MapClientInitializer.masclient): the server's MapRemoteAPI looked up in the RMI registry of the server host.
package com.adventnet.nms.mapui;

import java.rmi.Naming;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.mapdb.MapRemoteAPI;
import com.adventnet.nms.util.NmsClientUtil;

public class MapServerClient {

    public MapApplet app;
    MapRemoteAPI server;

    public MapServerClient(String host, MapApplet app) {
        this.app = app;
        try {
            server = (MapRemoteAPI) Naming.lookup("rmi://" + host + ":1099/MapRemoteAPI");
        } catch (Exception e) {
            System.err.println(NmsClientUtil.GetString("Cannot reach the map server: ") + e);
        }
    }

    /** The properties of each named object (with its "name"); an object the server does not know is left out. */
    public Vector getSyncProperty(Vector names) {
        Vector props = new Vector();
        for (int i = 0; i < names.size(); i++) {
            try {
                Properties p = server.getObjectProperties((String) names.elementAt(i));
                if (p != null) {
                    props.addElement(p);
                }
            } catch (Exception e) {
                System.err.println(e);
            }
        }
        return props;
    }

    /** The group size is kept by the client's models only. */
    public void sendSaveRequestForGroupSize(String user, String mapName, String size) {
    }

    public void sendReqForRemoveMapFromCache(String mapName) {
    }
}
