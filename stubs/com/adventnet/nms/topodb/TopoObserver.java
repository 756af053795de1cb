// Stand-in for the framework's topology observer hook, told of each change ("Added", "Property Update", "Status Update", "Manage Update", "Deleted").
package com.adventnet.nms.topodb;

import java.rmi.RemoteException;

public interface TopoObserver {

    void update(String updateType, String name) throws RemoteException;

    void update(String updateType, ManagedObject mo) throws RemoteException;
}
