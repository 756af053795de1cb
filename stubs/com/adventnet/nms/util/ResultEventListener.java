// Stand-in for the framework's listener of messages the server pushes to the client.
package com.adventnet.nms.util;

public interface ResultEventListener {

    void callBack(ResultEventObject event);
}
