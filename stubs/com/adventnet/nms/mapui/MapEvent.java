// Stand-in for the framework's change of a map model: its type (2 objects deleted, 3 changed, ...) and the objects.
package com.adventnet.nms.mapui;

import java.util.EventObject;

public class MapEvent extends EventObject {

    private int type;
    private MapSymbolComponent[] objects;

    public MapEvent(DefaultMapModel model, int type, MapSymbolComponent[] objects) {
        super(model);
        this.type = type;
        this.objects = objects;
    }

    public int getEventType() {
        return type;
    }

    public MapSymbolComponent[] getObjects() {
        return objects;
    }
}
