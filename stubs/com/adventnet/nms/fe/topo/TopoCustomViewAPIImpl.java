// Stand-in for the framework's server side of the topology's custom view: an object's properties from "TopoAPI" by its name.
package com.adventnet.nms.fe.topo;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

public class TopoCustomViewAPIImpl extends UnicastRemoteObject implements TopoCustomViewAPI {

    public TopoCustomViewAPIImpl() throws RemoteException {
    }

    /** Null when there is no such object. */
    public Properties getPropertiesOfObject(String user, String name) throws RemoteException {
        ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(name);
        return mo == null ? null : mo.getProperties();
    }

    public Vector getObjects(String user, Properties criteria) throws RemoteException {
        Vector objects = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getObjects(null, criteria);
        Vector found = new Vector();
        for (int i = 0; i < objects.size(); i++) {
            found.addElement(((ManagedObject) objects.elementAt(i)).getProperties());
        }
        return found;
    }
}
