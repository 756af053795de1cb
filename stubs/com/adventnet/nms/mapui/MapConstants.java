// Stand-in for the framework's views of a grouped map.
package com.adventnet.nms.mapui;

public interface MapConstants {

    int DEFAULT_VIEW = 0;
    int GROUP_VIEW = 1;
    int EXPANDED_VIEW = 2;
    int MIXED_VIEW = 3;
}
