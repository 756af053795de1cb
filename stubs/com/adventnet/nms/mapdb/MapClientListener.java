// Stand-in for the framework's map client as the map server reaches it: told of the changed properties (status) of an object's symbols and of the maps made on the server, and handed the messages for its session's listeners (the changes of conf/mapIcon.data).
package com.adventnet.nms.mapdb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

public interface MapClientListener extends Remote {

    void symbolsChanged(String objName, Properties props) throws RemoteException;

    void mapAdded(String mapName, String label) throws RemoteException;

    /** A message for the listeners of the client's session: a ResultEventObject of that type and data. */
    void resultEvent(int eventType, byte[] data) throws RemoteException;
}
