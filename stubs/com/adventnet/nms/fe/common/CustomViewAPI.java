// Stand-in for the framework's remote custom-view API of the server: the properties of one object, event or alert by its key, and those of all that match a filter.
package com.adventnet.nms.fe.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

public interface CustomViewAPI extends Remote {

    Properties getPropertiesOfObject(String user, String key) throws RemoteException;

    /** The properties of each one whose properties match the criteria ("*" matches any text). */
    Vector getObjects(String user, Properties criteria) throws RemoteException;
}
