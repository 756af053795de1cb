// Stand-in for the framework's map client API: the map panel that shows the map of a tree node, and saving a map.
package com.adventnet.nms.mapui;

public class MapClientAPI {

    private static MapClientAPI api = new MapClientAPI();

    public static MapClientAPI getInstance() {
        return api;
    }

    /** The map panel showing the map of that tree node, or null. */
    public MapApplet getMapCanvas(String nodeId) {
        return MapApplet.getMapAppletForUpdate(nodeId);
    }

    /** Saves the map of that key as its panel shows it. */
    public void saveMap(String mapKey) {
        MapApplet app = getMapCanvas(mapKey);
        if (app != null) {
            app.getModel().saveMap(true);
        }
    }
}
