// Stand-in for the framework's remote custom-view API of the topology (RMI name "TopoCustomViewAPI").
package com.adventnet.nms.fe.topo;

import com.adventnet.nms.fe.common.CustomViewAPI;

public interface TopoCustomViewAPI extends CustomViewAPI {
}
