// Stand-in for the framework's news of the map client: 1 a map arrived (objects[0] its model), 2 added, 3 deleted, 4 changed (map and panel properties), 5 a status text, 6 the menus to refresh.
package com.adventnet.nms.mapui;

import java.util.Properties;

public class MapModelEvent {

    private int type;
    private Object[] objects;
    private Object message;
    private String mapName;
    private boolean cursor;
    private Properties mapProps;
    private Properties panelProps;

    public MapModelEvent(int type, Object[] objects, Properties mapProps, Properties panelProps) {
        this.type = type;
        this.objects = objects;
        this.mapProps = mapProps;
        this.panelProps = panelProps;
    }

    public MapModelEvent(String message, String mapName, boolean cursor) {
        this(5, null, null, null);
        this.message = message;
        this.mapName = mapName;
        this.cursor = cursor;
    }

    public int getEventType() {
        return type;
    }

    public Object[] getObjects() {
        return objects;
    }

    public Object getMessage() {
        return message;
    }

    public String getMapName() {
        return mapName;
    }

    public boolean getCursor() {
        return cursor;
    }

    public Properties getMapProps() {
        return mapProps;
    }

    public Properties getPanelProps() {
        return panelProps;
    }
}
