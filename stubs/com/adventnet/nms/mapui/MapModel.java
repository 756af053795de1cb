// Stand-in for the framework's map model interface.
package com.adventnet.nms.mapui;

import java.util.Properties;

public interface MapModel {

    boolean getAnchored();

    String getMapName();

    Properties getMapCriteriaProperties();
}
