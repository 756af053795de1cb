// Stand-in for the framework's map client API: the map panel that shows the map of a tree node, saving a map, and a managed object's properties from the map server.
package com.adventnet.nms.mapui;

import java.util.Properties;

public class MapClientAPI {

    private static MapClientAPI api = new MapClientAPI();

    public static MapClientAPI getInstance() {
        return api;
    }

    /** The map panel showing the map of that tree node, or null. */
    public MapApplet getMapCanvas(String nodeId) {
        return MapApplet.getMapAppletForUpdate(nodeId);
    }

    /** The properties of the managed object of that name on the server, or null when it has none. */
    public Properties getManagedObjectProperties(String name) {
        try {
            return MapClientInitializer.masclient.server.getObjectProperties(name);
        } catch (Exception e) {
            System.err.println(e);
            return null;
        }
    }

    /** Saves the map of that key as its panel shows it. */
    public void saveMap(String mapKey) {
        MapApplet app = getMapCanvas(mapKey);
        if (app != null) {
            app.getModel().saveMap(true);
        }
    }
}
