// Stand-in for the framework's topology listener hook, told of an object before it is deleted (PROPS child: its properties, parentkey, isNode).
package com.adventnet.nms.topodb;

import com.adventnet.nms.util.XMLNode;

public interface TopoListener {

    boolean deleteObject(XMLNode node);
}
