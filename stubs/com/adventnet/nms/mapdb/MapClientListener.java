// Stand-in for the framework's map client as the map server reaches it: told of the changed properties (status) of an object's symbols, of the maps made, relabelled or deleted on the server and of their symbols and links deleted, and handed the messages for its session's listeners (the changes of conf/mapIcon.data).
package com.adventnet.nms.mapdb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

public interface MapClientListener extends Remote {

    void symbolsChanged(String objName, Properties props) throws RemoteException;

    /** A map made or given a new label. */
    void mapChanged(String mapName, String label) throws RemoteException;

    /** The symbol or link of that name deleted from the map, or ("") the map itself. */
    void objectDeleted(String mapName, String name) throws RemoteException;

    /** A message for the listeners of the client's session: a ResultEventObject of that type and data. */
    void resultEvent(int eventType, byte[] data) throws RemoteException;
}
