// Stand-in for the framework's node with an SNMP agent.
package com.adventnet.nms.topodb;

public class SnmpNode extends Node {

    public SnmpNode() {
        setIsSNMP(true);
    }
}
