// Stand-in for the framework's provider of status polls: runs the tester of the polled object (its uClass) and sets the status it returns.
package com.adventnet.nms.netwatch;

import java.util.Vector;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

public class StatusPollProvider implements ProtocolProvider {

    public void collectData(Vector polls) {
        for (int i = 0; i < polls.size(); i++) {
            ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(((PolledData) polls.elementAt(i)).getParentObj());
            if (mo != null) {
                StatusPoller.test(mo);
            }
        }
    }
}
