// Stand-in for the framework's service object: a service (e.g. a port) on an interface of a node (interfaceName) at a target address.
package com.adventnet.nms.applnfw.discovery.server.model;

import com.adventnet.nms.topodb.ManagedObject;

public class InetService extends ManagedObject {

    public String getTargetAddress() {
        return get("targetAddress");
    }

    public void setTargetAddress(String address) {
        set("targetAddress", address);
    }
}
