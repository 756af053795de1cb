// Stand-in for the framework's interface of the classes that collect the due polls of one protocol.
package com.adventnet.nms.poll;

import java.util.Vector;

public interface ProtocolProvider {

    /** Collects the polls (PolledData) of one agent that are due. */
    void collectData(Vector polls);
}
