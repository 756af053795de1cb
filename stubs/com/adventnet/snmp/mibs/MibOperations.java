// Stand-in for the SNMP API's MIB store: it keeps the names of the modules loaded; objects are named by their OIDs.
package com.adventnet.snmp.mibs;

import java.util.Vector;

public class MibOperations {

    private Vector modules = new Vector();

    public void loadMibModule(String module) {
        modules.addElement(module);
    }
}
