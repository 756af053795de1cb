// Stand-in for the framework's status tester hook: returns the object's new status, or -1 to leave it.
package com.adventnet.nms.netwatch;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

public interface UserTester {

    int test(ManagedObject mo, TopoAPI api);
}
