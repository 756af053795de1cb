// Stand-in for the framework's map server side for clients: reads and changes the maps of "MapAPI" and acts on the objects through "TopoAPI".
package com.adventnet.nms.mapdb;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.netwatch.StatusPoller;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

public class MapRemoteAPIImpl extends UnicastRemoteObject implements MapRemoteAPI {

    public MapRemoteAPIImpl() throws RemoteException {
    }

    public Vector getMap(String mapName) throws RemoteException {
        try {
            return ((MapAPI) NmsUtil.getAPI("MapAPI")).getMap(mapName);
        } catch (Exception e) {
            throw new RemoteException("Cannot read the map " + mapName, e);
        }
    }

    public void addListener(MapClientListener listener) throws RemoteException {
        ((MapAPI) NmsUtil.getAPI("MapAPI")).clients.addElement(listener);
    }

    public Properties getMapNames() throws RemoteException {
        try {
            Vector maps = ((MapAPI) NmsUtil.getAPI("MapAPI")).select("select name, label from MapDB where ? is not null", "", null);
            Properties names = new Properties();
            for (int i = 0; i < maps.size(); i++) {
                Properties p = (Properties) maps.elementAt(i);
                names.setProperty(p.getProperty("name"), p.getProperty("label", p.getProperty("name")));
            }
            return names;
        } catch (Exception e) {
            throw new RemoteException("Cannot read the maps", e);
        }
    }

    public Properties getObjectProperties(String objName) throws RemoteException {
        ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(objName);
        return mo == null ? null : mo.getProperties();
    }

    public void setManaged(Vector objNames, boolean managed) throws RemoteException {
        for (int i = 0; i < objNames.size(); i++) {
            ((TopoAPI) NmsUtil.getAPI("TopoAPI")).setManaged((String) objNames.elementAt(i), managed);
        }
    }

    public void deleteMap(String mapName) throws RemoteException {
        try {
            ((MapAPI) NmsUtil.getAPI("MapAPI")).deleteMap(mapName);
        } catch (Exception e) {
            throw new RemoteException("Cannot delete the map " + mapName, e);
        }
    }

    public void setObjectProperties(Properties props, Vector objNames) throws RemoteException {
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        for (int i = 0; i < objNames.size(); i++) {
            ManagedObject mo = topo.getByName((String) objNames.elementAt(i));
            if (mo != null) {
                mo.setProperties(props);
                topo.updateObject(mo);
            }
        }
    }

    public void statusPoll(Vector objNames) throws RemoteException {
        for (int i = 0; i < objNames.size(); i++) {
            ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName((String) objNames.elementAt(i));
            if (mo != null) {
                StatusPoller.test(mo);
            }
        }
    }

    public void saveMap(String mapName, Properties props) throws RemoteException {
        try {
            ((MapAPI) NmsUtil.getAPI("MapAPI")).saveMap(mapName, props.getProperty("label"));
            if (props.getProperty("imageName") != null && !props.getProperty("imageName").equals("null")) {
                ((MapAPI) NmsUtil.getAPI("MapAPI")).setBackgroundImage(mapName, props.getProperty("imageName"));
            }
            if (props.getProperty("parentNode") != null) {
                ((MapAPI) NmsUtil.getAPI("MapAPI")).setParent(mapName, props.getProperty("parentNode"));
            }
        } catch (Exception e) {
            throw new RemoteException("Cannot save the map " + mapName, e);
        }
    }

    public void addSymbol(String mapName, Properties props) throws RemoteException {
        try {
            Properties p = (Properties) props.clone();
            p.setProperty("mapName", mapName);
            ((MapAPI) NmsUtil.getAPI("MapAPI")).addSymbol(p.getProperty("name"), p);
        } catch (Exception e) {
            throw new RemoteException("Cannot add the symbol to the map " + mapName, e);
        }
    }

    public void updateSymbol(String mapName, Properties props) throws RemoteException {
        try {
            ((MapAPI) NmsUtil.getAPI("MapAPI")).updateSymbol(mapName, props);
        } catch (Exception e) {
            throw new RemoteException("Cannot change the symbol of the map " + mapName, e);
        }
    }

    public void deleteSymbol(String mapName, String name) throws RemoteException {
        try {
            ((MapAPI) NmsUtil.getAPI("MapAPI")).deleteSymbol(mapName, name);
        } catch (Exception e) {
            throw new RemoteException("Cannot delete the symbol of the map " + mapName, e);
        }
    }

    public void addLink(String mapName, Properties props) throws RemoteException {
        try {
            Properties p = (Properties) props.clone();
            p.setProperty("mapName", mapName);
            ((MapAPI) NmsUtil.getAPI("MapAPI")).addLink(p);
        } catch (Exception e) {
            throw new RemoteException("Cannot add the link to the map " + mapName, e);
        }
    }
}
