// Stand-in for the framework's interface object: one address of a node (named "IF-" + address).
package com.adventnet.nms.topodb;

public class IpAddress extends TopoObject {

    public String getParentNode() {
        return get("parentNode");
    }

    public void setParentNode(String node) {
        set("parentNode", node);
    }
}
