// Stand-in for the framework's map client as the map server reaches it: told of the changed properties (status) of an object's symbols.
package com.adventnet.nms.mapdb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

public interface MapClientListener extends Remote {

    void symbolsChanged(String objName, Properties props) throws RemoteException;
}
