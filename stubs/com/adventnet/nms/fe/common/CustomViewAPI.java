// Stand-in for the framework's remote custom-view API of the server: the properties of one object, event or alert by its key.
package com.adventnet.nms.fe.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

public interface CustomViewAPI extends Remote {

    Properties getPropertiesOfObject(String user, String key) throws RemoteException;
}
