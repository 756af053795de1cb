// Stand-in for the framework's client of the map server (MapClientInitializer.masclient): the server's MapRemoteAPI looked up in the RMI registry of the server host, which tells it of the objects' status changes and of new maps (known to the map panels from then on, as those of the start are) and hands it the messages for the session's listeners (GenericSession), on the Swing thread.
package com.adventnet.nms.mapui;

import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

import com.adventnet.nms.mapdb.MapClientListener;
import com.adventnet.nms.mapdb.MapRemoteAPI;
import com.adventnet.nms.util.GenericSession;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.ResultEventObject;

public class MapServerClient {

    public MapApplet app;
    MapRemoteAPI server;

    public MapServerClient(String host, MapApplet app) {
        this.app = app;
        try {
            server = (MapRemoteAPI) Naming.lookup("rmi://" + host + ":1099/MapRemoteAPI");
            server.addListener((MapClientListener) UnicastRemoteObject.exportObject(new MapClientListener() {
                public void symbolsChanged(String objName, Properties props) {
                    changed(objName, props);
                }

                public void mapAdded(String mapName, String label) {
                    MapApplet.updateMapNameVsLabel(mapName, label);
                }

                public void resultEvent(final int eventType, final byte[] data) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            GenericSession.getInstance().notifyListeners(new ResultEventObject(eventType, data));
                        }
                    });
                }
            }, 0));
        } catch (Exception e) {
            System.err.println(NmsClientUtil.GetString("Cannot reach the map server: ") + e);
        }
    }

    /** The properties of each named object (with its "name"); an object the server does not know is left out. */
    public Vector getSyncProperty(Vector names) {
        Vector props = new Vector();
        for (int i = 0; i < names.size(); i++) {
            try {
                Properties p = server.getObjectProperties((String) names.elementAt(i));
                if (p != null) {
                    props.addElement(p);
                }
            } catch (Exception e) {
                System.err.println(e);
            }
        }
        return props;
    }

    /** Sets the properties on the object's symbols in each map the client holds, whose listeners are told (map event 3). */
    void changed(final String objName, final Properties props) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Enumeration e = MapClientInitializer.cacheMapTable.elements(); e.hasMoreElements();) {
                    DefaultMapModel model = (DefaultMapModel) e.nextElement();
                    Vector changed = new Vector();
                    for (int i = 0; i < model.symbols.size(); i++) {
                        MapSymbolComponent s = (MapSymbolComponent) model.symbols.elementAt(i);
                        if (objName.equals(s.getObjName())) {
                            s.setProperties(props);
                            changed.addElement(s);
                        }
                    }
                    if (!changed.isEmpty()) {
                        model.fire(new MapEvent(model, 3, (MapSymbolComponent[]) changed.toArray(new MapSymbolComponent[0])));
                    }
                }
            }
        });
    }

    /** The group size is kept by the client's models only. */
    public void sendSaveRequestForGroupSize(String user, String mapName, String size) {
    }

    public void sendReqForRemoveMapFromCache(String mapName) {
    }
}
