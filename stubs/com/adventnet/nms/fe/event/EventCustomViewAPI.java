// Stand-in for the framework's remote custom-view API of events (RMI name "EventCustomViewAPI").
package com.adventnet.nms.fe.event;

import com.adventnet.nms.fe.common.CustomViewAPI;

public interface EventCustomViewAPI extends CustomViewAPI {
}
