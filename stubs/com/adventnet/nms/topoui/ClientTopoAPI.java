// Stand-in for the framework's client API of the topology.
package com.adventnet.nms.topoui;

import java.rmi.RemoteException;
import java.util.Hashtable;

public interface ClientTopoAPI {

    Hashtable getPropertiesOfObject(String name) throws RemoteException;
}
