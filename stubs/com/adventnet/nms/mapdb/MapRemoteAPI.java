// Stand-in for the framework's map server as the map client reaches it (over the RMI registry of the custom-view APIs, as "MapRemoteAPI"): a map's objects (symbols and links added, changed and deleted), an object's properties and the commands on objects.
package com.adventnet.nms.mapdb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

public interface MapRemoteAPI extends Remote {

    /** The map's properties (name, label), then the Properties of each symbol and link (objectType "symbol", "container" or "link"); null when there is no such map. */
    Vector getMap(String mapName) throws RemoteException;

    /** The client is told of each object's status change from now on. */
    void addListener(MapClientListener listener) throws RemoteException;

    /** Each map's name to its label. */
    Properties getMapNames() throws RemoteException;

    Properties getObjectProperties(String objName) throws RemoteException;

    void setManaged(Vector objNames, boolean managed) throws RemoteException;

    void deleteMap(String mapName) throws RemoteException;

    /** Sets the given properties of each object of objNames (a Vector) or of the object "name". */
    void setObjectProperties(Properties props, Vector objNames) throws RemoteException;

    /** Runs the status test of each object now. */
    void statusPoll(Vector objNames) throws RemoteException;

    /** Creates the map (or changes its label), and sets its background image (imageName) and its parent map (parentNode) when given. */
    void saveMap(String mapName, Properties props) throws RemoteException;

    /** Adds the symbol of props' "name" to the map, or changes it when the map has it. */
    void addSymbol(String mapName, Properties props) throws RemoteException;

    void updateSymbol(String mapName, Properties props) throws RemoteException;

    void deleteSymbol(String mapName, String name) throws RemoteException;

    /** Adds the link of props' "name" (source and dest) to the map, or changes it. */
    void addLink(String mapName, Properties props) throws RemoteException;
}
