// Stand-in for the framework's node: a host with its addresses.
package com.adventnet.nms.topodb;

import java.util.Arrays;
import java.util.Vector;

public class Node extends TopoObject {

    public Vector getIpaddrs() {
        return new Vector(Arrays.asList(getList("ipaddrs")));
    }

    public void setIpaddrs(Vector addresses) {
        setList("ipaddrs", (String[]) addresses.toArray(new String[0]));
    }
}
