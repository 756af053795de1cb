// Stand-in for the framework's listener of a map model's changes.
package com.adventnet.nms.mapui;

public interface MapListener {

    void changeMap(MapEvent event);
}
