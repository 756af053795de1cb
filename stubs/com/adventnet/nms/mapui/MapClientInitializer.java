// Stand-in for the framework's map client: fetches maps from the map server (MapServerClient) into models kept in cacheMapTable (a map whose panel is open: that panel's model) and tells the MapModelListeners (on the Swing thread) when a map arrives, is deleted or an object's properties come; runs the commands on objects.
package com.adventnet.nms.mapui;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import com.adventnet.nms.util.NmsClientUtil;

public class MapClientInitializer {

    public static Hashtable cacheMapTable = new Hashtable();
    public static Hashtable mapLayouts = new Hashtable();
    public static MapServerClient masclient;
    public static MapApplet mapp;
    public boolean connected;
    private Vector listeners = new Vector();

    static {
        mapLayouts.put("grid", new AutoLayout("grid"));
    }

    public MapClientInitializer(MapApplet app, JApplet applet) {
        if (mapp == null) {
            mapp = app;
        }
        masclient = new MapServerClient(applet.getParameter("HOST"), app);
        connected = masclient.server != null;
        try {
            Properties maps = connected ? masclient.server.getMapNames() : new Properties();
            for (java.util.Enumeration e = maps.propertyNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                MapApplet.updateMapNameVsLabel(name, maps.getProperty(name));
            }
        } catch (Exception e) {
            NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Cannot read the maps: ") + e);
        }
    }

    public static AutoLayout getLayoutInstanceByKeyName(String name) {
        return name == null ? null : (AutoLayout) mapLayouts.get(name);
    }

    public void addModelListener(MapModelListener l) {
        listeners.addElement(l);
    }

    void fire(final MapModelEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    ((MapModelListener) listeners.elementAt(i)).changeModel(e);
                }
            }
        });
    }

    /** The model of the map's open panel, else the map from the server. */
    public DefaultMapModel getMapModel(String mapName, boolean cache) {
        MapApplet open = MapApplet.getMapAppletForUpdate(mapName);
        if (open != null && open.getModel() != null && mapName.equals(open.getModel().getName())) {
            return open.getModel();
        }
        return fetchMapModel(mapName, cache);
    }

    /** The map from the server, kept in cacheMapTable when asked (the map gets "mapmenu" when it names no menu); null when the server has none. */
    DefaultMapModel fetchMapModel(String mapName, boolean cache) {
        try {
            Vector objects = masclient.server.getMap(mapName);
            if (objects == null) {
                return null;
            }
            DefaultMapModel model = new DefaultMapModel();
            Properties mapProps = (Properties) objects.elementAt(0);
            model.name = mapName;
            model.mapTitle = mapProps.getProperty("label");
            model.backgroundImage = mapProps.getProperty("backgroundImage");
            // a map that names no menu of its own gets "mapmenu"
            model.menuName = mapProps.getProperty("menuName", "mapmenu");
            model.repositionObjects = true;
            for (int i = 1; i < objects.size(); i++) {
                Properties p = (Properties) objects.elementAt(i);
                String type = (String) p.remove("objectType");
                MapSymbolComponent object = type.equals("link") ? new MapLinkComponent() : type.equals("container") ? new MapGroupComponent() : new MapSymbolComponent();
                object.setProperties(p);
                model.addObject(object);
            }
            if (cache) {
                cacheMapTable.put(mapName, model);
            }
            return model;
        } catch (Exception e) {
            NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Cannot read the map ") + mapName + ": " + e);
            return null;
        }
    }

    /** Fetches the map again in the background; its panel gets it (model event 1) and its wait dialog is closed. */
    public void refreshMap(final String mapName) {
        new Thread() {
            public void run() {
                DefaultMapModel model = fetchMapModel(mapName, true);
                if (model != null) {
                    fire(new MapModelEvent(1, new Object[] {model}, null, null));
                } else {
                    fire(new MapModelEvent(NmsClientUtil.GetString("No such map: ") + mapName, mapName, false));
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        MapApplet app = MapApplet.getMapAppletForUpdate(mapName);
                        if (app != null) {
                            app.clearWaitDialog();
                        }
                    }
                });
            }
        }.start();
    }

    /** Deletes the map on the server and from the client. */
    public void deleteMap(String mapName) {
        try {
            masclient.server.deleteMap(mapName);
            mapDeleted(mapName);
        } catch (Exception e) {
            NmsClientUtil.showError(e.toString());
        }
    }

    /** The map leaves the tree and the maps held; its panel is closed (model event 3). */
    void mapDeleted(String mapName) {
        MapApplet.removeFromMapNameVsLabel(mapName);
        mapp.removeFromTree(mapName);
        cacheMapTable.remove(mapName);
        Properties p = new Properties();
        p.setProperty("mapName", mapName);
        fire(new MapModelEvent(3, null, p, null));
    }

    /** The object's properties from the server, shown by the map panel that asked. */
    public void sendReqManagedObjectProperties(String objName, String mapName) {
        Vector names = new Vector();
        names.addElement(objName);
        final Vector props = masclient.getSyncProperty(names);
        if (props.size() > 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    masclient.app.showManagedObjectProperties((Properties) props.elementAt(0));
                }
            });
        }
    }

    public void manage_the_symbols(Vector objNames, String mapName) {
        setManaged(objNames, mapName, true);
    }

    public void unmanage_the_symbols(Vector objNames, String mapName) {
        setManaged(objNames, mapName, false);
    }

    /** Sets the objects' managed state on the server, then fetches the map again (their symbols carry the new state) and has the menus refreshed (model event 6). */
    private void setManaged(Vector objNames, String mapName, boolean managed) {
        try {
            masclient.server.setManaged(objNames, managed);
            refreshMap(mapName);
            fire(new MapModelEvent(6, null, null, null));
        } catch (Exception e) {
            NmsClientUtil.showError(e.toString());
        }
    }

    /** Sets the objects' properties on the server ("objNames" a Vector of names, else the object "name"); the map shown is fetched again. */
    public void setManagedObjectProperties(Properties props) {
        Properties p = (Properties) props.clone();
        Object names = p.remove("objNames");
        Vector objNames = names instanceof Vector ? (Vector) names : new Vector();
        if (!(names instanceof Vector)) {
            objNames.addElement(p.getProperty("name"));
        }
        try {
            masclient.server.setObjectProperties(p, objNames);
        } catch (Exception e) {
            NmsClientUtil.showError(e.toString());
        }
    }

    public void doStatusPoll(Vector objNames) {
        try {
            masclient.server.statusPoll(objNames);
        } catch (Exception e) {
            NmsClientUtil.showError(e.toString());
        }
    }

    /** Saves the map's label on the server; the result is shown as a status message. */
    public void saveMap(String mapName, Properties props) {
        String result = "Map saved: ";
        try {
            masclient.server.saveMap(mapName, props);
        } catch (Exception e) {
            NmsClientUtil.showError(e.toString());
            result = "Map not saved: ";
        }
        fire(new MapModelEvent(NmsClientUtil.GetString(result) + mapName, mapName, false));
    }

    public void updateMap(String mapName, Properties props, Properties criteria) {
        saveMap(mapName, props);
    }

    public void setPropertiesOfMapObject(String kind, Properties props) {
        saveMap(props.getProperty("name"), props);
    }

    /** Creates the map on the server and tells the map panels of it (model event 2), which put it on the tree. */
    public void addNewMap(String mapName, Object ref, int index, Properties props, Properties criteria) {
        saveMap(mapName, props);
        Properties p = new Properties();
        p.setProperty("mapName", mapName);
        p.setProperty("label", props.getProperty("label", mapName));
        if (props.getProperty("treeIconFileName") != null) {
            p.setProperty("treeIconFileName", props.getProperty("treeIconFileName"));
        }
        Properties options = new Properties();
        if (props.getProperty("parentNode") != null) {
            options.setProperty("parentNode", props.getProperty("parentNode"));
        }
        options.setProperty("index", String.valueOf(index));
        fire(new MapModelEvent(2, null, p, options));
    }
}
