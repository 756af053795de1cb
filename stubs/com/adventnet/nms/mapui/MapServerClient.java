// Stand-in for the framework's client of the map server (MapClientInitializer.masclient): the server's MapRemoteAPI looked up in the RMI registry of the server host, which tells it of the objects' status changes, of new maps (known to the map panels from then on, as those of the start are), of maps relabelled or deleted and of symbols and links deleted, and hands it the messages for the session's listeners (GenericSession), on the Swing thread.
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
    /** Held here: an exported object that nothing holds may be collected before the server's reference keeps it. */
    private MapClientListener listener;

    public MapServerClient(String host, MapApplet app) {
        this.app = app;
        try {
            server = (MapRemoteAPI) Naming.lookup("rmi://" + host + ":1099/MapRemoteAPI");
            server.addListener((MapClientListener) UnicastRemoteObject.exportObject(listener = new MapClientListener() {
                public void symbolsChanged(String objName, Properties props) {
                    changed(objName, props);
                }

                public void mapChanged(String mapName, String label) {
                    if (!label.equals(MapApplet.mapNameVsLabel.get(mapName))) {
                        MapApplet.updateMapNameVsLabel(mapName, label);
                        relabelled(mapName, label);
                    }
                }

                public void objectDeleted(String mapName, String name) {
                    deleted(mapName, name);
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

    /** The map's new label on the tree, on its panel's window and in the model held, which keeps it when saved. */
    void relabelled(final String mapName, final String label) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DefaultMapModel model = (DefaultMapModel) MapClientInitializer.cacheMapTable.get(mapName);
                if (model != null) {
                    model.setTitle(label);
                }
                MapClientInitializer.mapp.modifyTreeLabel(mapName, null, label);
            }
        });
    }

    /** The symbol or link leaves the selection (map event 2) and the model held of the map (its listeners are told), or ("") the map leaves the client. */
    void deleted(final String mapName, final String name) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DefaultMapModel model = (DefaultMapModel) MapClientInitializer.cacheMapTable.get(mapName);
                MapSymbolComponent object = model == null ? null : model.getSymbolByName(name) != null ? model.getSymbolByName(name) : model.getLinkByName(name);
                if (name.length() == 0) {
                    MapApplet.mapClientInitializer.mapDeleted(mapName);
                } else if (object != null) {
                    model.fire(new MapEvent(model, 2, new MapSymbolComponent[] {object}));
                    if (model.links.removeElement(object)) {
                        model.updateListeners();
                    } else {
                        model.deleteSymbol(object, false);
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
