// Stand-in for the framework's interface of classes told of added, changed and deleted polls.
package com.adventnet.nms.poll;

import java.util.Vector;

import com.adventnet.nms.util.XMLNode;

public interface PollUnitObserver {

    /** A poll was added (PollAPI.ADDED) or changed (PollAPI.MODIFIED). */
    void update(int operation, PolledData pd);

    void update(int operation, PollingObject po);

    /** These polls were deleted. */
    void update(Vector deleted);

    void update(XMLNode node);
}
