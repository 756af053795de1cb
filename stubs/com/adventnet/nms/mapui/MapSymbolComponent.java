// Stand-in for the framework's map symbol: the object types the map knows (from conf/mapIcon.data).
package com.adventnet.nms.mapui;

import java.util.Vector;

public class MapSymbolComponent {

    static Vector objTypes = new Vector();

    public static void addObjTypes(Vector types) {
        for (int i = 0; i < types.size(); i++) {
            if (!objTypes.contains(types.elementAt(i))) {
                objTypes.addElement(types.elementAt(i));
            }
        }
    }
}
