// Stand-in for the framework's listener of the map client's news (a map arrived, was added, deleted or changed, a status text).
package com.adventnet.nms.mapui;

public interface MapModelListener {

    void changeModel(MapModelEvent event);
}
