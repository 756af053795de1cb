// Stand-in for the framework's map database API ("MapAPI"): keeps maps, symbols, containers and links in the tables of mapdb.sql. Each added node (and, at start, each known one that has none) gets a symbol in ipnet.netmap and in the map of its category ("<category>.netmap"); new symbols pass through the map filters of conf/MapFilters.conf, which are also told of each topology update. The map clients are told of status changes, of the maps made (for new symbols or by a client), relabelled or deleted, of symbols and links deleted, and of the types conf/mapIcon.data adds, removes or changes.
package com.adventnet.nms.mapdb;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.map.common.MapIconDataReader;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

public class MapAPI implements TopoActionListener {

    private static final String[] SYMBOL_COLUMNS = {"objName", "label", "type", "iconName", "status", "renderingCode"};
    private static final String[] LINK_COLUMNS = {"objName", "label", "source", "dest"};

    private Vector filters = new Vector();
    /** The map clients told of status changes (MapClientListener). */
    Vector clients = new Vector();
    /** The object types of conf/mapIcon.data as last read, and when the file was changed then. */
    private MapIconDataReader iconData;
    private long iconDataTime;

    /** Creates the map filters named one a line in the file (through their static getInstance() when they have one). */
    public void createFilters(String file) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                filters.addElement((ExtendedMapFilter) NmsUtil.createInstance(line.trim()));
            }
        }
        in.close();
    }

    /** An added node gets its symbols, a deleted object loses its symbols and links; the filters are told of the other updates. */
    public void update(TopoNotificationEvent event) {
        String type = event.getUpdateType();
        ManagedObject mo = event.getNewManagedObject();
        try {
            if (type.equals("Added")) {
                Vector added = new Vector();
                added.addElement(mo);
                addSymbolsFor(added);
            } else if (type.equals("Deleted")) {
                String name = event.getOldManagedObject().getName();
                EventFilterAPI.update("delete from MapSymbol where objName = ?", new Object[] {name});
                EventFilterAPI.update("delete from MapLink where objName = ? or source = ? or dest = ?", new Object[] {name, name, name});
            } else {
                if (type.equals("Status Update")) {
                    EventFilterAPI.update("update MapSymbol set status = ? where objName = ?", new Object[] {String.valueOf(mo.getStatus()), mo.getName()});
                    Properties status = new Properties();
                    status.setProperty("status", String.valueOf(mo.getStatus()));
                    tell(mo.getName(), status, null);
                }
                for (int i = 0; i < filters.size(); i++) {
                    ((ExtendedMapFilter) filters.elementAt(i)).update(type, mo, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the map clients of the changed properties of the object's symbols, of a map (no objName; props its name and
     * its label, or the name of its symbol or link deleted) or, when event is given, hands them that
     * message (type 1000); a client that cannot be reached is dropped.
     */
    void tell(String objName, Properties props, byte[] event) {
        Vector copy = (Vector) clients.clone();
        for (int i = 0; i < copy.size(); i++) {
            try {
                if (event == null && objName == null && props.getProperty("deleted") != null) {
                    ((MapClientListener) copy.elementAt(i)).objectDeleted(props.getProperty("name"), props.getProperty("deleted"));
                } else if (event == null && objName == null) {
                    ((MapClientListener) copy.elementAt(i)).mapChanged(props.getProperty("name"), props.getProperty("label"));
                } else if (event == null) {
                    ((MapClientListener) copy.elementAt(i)).symbolsChanged(objName, props);
                } else {
                    ((MapClientListener) copy.elementAt(i)).resultEvent(1000, event);
                }
            } catch (Exception e) {
                clients.removeElement(copy.elementAt(i));
            }
        }
    }

    /** Reads the object types of the file (conf/mapIcon.data), then looks each second whether it was changed. */
    public void watchIconData(final File file) throws Exception {
        iconDataTime = file.lastModified();
        iconData = new MapIconDataReader(file.toURI().toURL());
        Thread watcher = new Thread("mapIcon.data") {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        if (file.lastModified() != iconDataTime) {
                            iconDataTime = file.lastModified();
                            iconDataChanged(new MapIconDataReader(file.toURI().toURL()));
                        }
                    } catch (Exception e) {
                        System.err.println("Cannot read " + file + ": " + e);
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Tells the map clients of the types added (500, with their names as OBJTYPES), removed (501) and changed (502). */
    private void iconDataChanged(MapIconDataReader now) throws Exception {
        XMLNode added = new XMLNode(), removed = new XMLNode(), changed = new XMLNode(), names = new XMLNode();
        names.setNodeName("OBJTYPES");
        for (int i = 0; i < now.getObjTypes().size(); i++) {
            String type = (String) now.getObjTypes().elementAt(i);
            Hashtable was = iconData.getPropertiesForType(type);
            if (was == null) {
                added.addChildNode(typeNode(type, now.getPropertiesForType(type)));
                names.setAttribute(type, type);
            } else if (!was.equals(now.getPropertiesForType(type))) {
                changed.addChildNode(typeNode(type, now.getPropertiesForType(type)));
            }
        }
        for (int i = 0; i < iconData.getObjTypes().size(); i++) {
            String type = (String) iconData.getObjTypes().elementAt(i);
            if (now.getPropertiesForType(type) == null) {
                removed.addChildNode(typeNode(type, iconData.getPropertiesForType(type)));
            }
        }
        if (!names.getAttributeList().isEmpty()) {
            added.addChildNode(names);
        }
        iconData = now;
        tellIconData(500, added);
        tellIconData(501, removed);
        tellIconData(502, changed);
    }

    /** A node of the type's properties, with its name as TYPE. */
    private XMLNode typeNode(String type, Hashtable props) {
        XMLNode node = new XMLNode();
        node.setNodeName(type);
        node.getAttributeList().putAll(props);
        node.setAttribute("TYPE", type);
        return node;
    }

    /** The message of the map client (MAP_CLIENT, 604, the event, then the serialized node of the types), when there are types. */
    private void tellIconData(int event, XMLNode types) throws Exception {
        if (types.isLeaf()) {
            return;
        }
        byte[] node = CommonUtil.serializeObject(types);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("MAP_CLIENT");
        out.writeInt(604);
        out.writeInt(event);
        out.writeInt(node.length);
        out.write(node);
        tell(null, null, bytes.toByteArray());
    }

    /** Each node without a symbol in ipnet.netmap gets one there and one in the map of its category. */
    public void addSymbolsFor(Vector objects) throws Exception {
        for (int i = 0; i < objects.size(); i++) {
            ManagedObject mo = (ManagedObject) objects.elementAt(i);
            if (!(mo instanceof Node) || getSymbolNamesAssociatedWithObject(mo.getIsGroup() ? "container" : "symbol", mo.getName()).contains(mo.getName() + "\tipnet.netmap")) {
                continue;
            }
            Vector symbols = new Vector();
            symbols.addElement(symbolOf(mo, "ipnet.netmap"));
            String category = mo.getProperties().getProperty("category", "");
            if (category.length() > 0) {
                symbols.addElement(symbolOf(mo, category + ".netmap"));
            }
            addObjects(MapSymbol.class.getName(), symbols);
        }
    }

    private MapSymbol symbolOf(ManagedObject mo, String mapName) {
        MapSymbol symbol = mo.getIsGroup() ? new MapContainer() : new MapSymbol();
        Properties p = new Properties();
        p.setProperty("mapName", mapName);
        p.setProperty("name", mo.getName());
        p.setProperty("objName", mo.getName());
        p.setProperty("label", mo.getDisplayName() == null ? mo.getName() : mo.getDisplayName());
        if (mo.getType() != null) {
            p.setProperty("type", mo.getType());
        }
        p.setProperty("status", String.valueOf(mo.getStatus()));
        symbol.setProperties(p);
        return symbol;
    }

    /** Adds a symbol of that name; its properties name its map (mapName) and object (objName), whose status and type it takes (the clients are told). */
    public void addSymbol(String name, Properties props) throws NmsStorageException {
        MapSymbol symbol = new MapSymbol();
        symbol.setProperties(props);
        Properties p = new Properties();
        p.setProperty("name", name);
        symbol.setProperties(p);
        ManagedObject mo = props.getProperty("objName") == null ? null : ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(props.getProperty("objName"));
        Properties ofObject = new Properties();
        if (mo != null) {
            ofObject.setProperty("status", String.valueOf(mo.getStatus()));
            if (mo.getType() != null) {
                ofObject.setProperty("type", mo.getType());
            }
            symbol.setProperties(ofObject);
        }
        Vector symbols = new Vector();
        symbols.addElement(symbol);
        addObjects(MapSymbol.class.getName(), symbols);
        if (mo != null) {
            tell(mo.getName(), ofObject, null);
        }
    }

    /**
     * Stores the symbols, containers and links (each replaces one of the same map and name); each is first handed, with its
     * object, through the map filters. A map that does not exist yet is created.
     */
    public void addObjects(String className, Vector objects) throws NmsStorageException {
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        try {
            for (int i = 0; i < objects.size(); i++) {
                MapSymbol symbol = (MapSymbol) objects.elementAt(i);
                Vector filtered = new Vector();
                filtered.addElement(symbol);
                String objName = symbol.getProperties().getProperty("objName");
                ManagedObject mo = objName == null ? null : topo.getByName(objName);
                for (int f = 0; f < filters.size() && mo != null; f++) {
                    filtered = ((ExtendedMapFilter) filters.elementAt(f)).filterMapSymbols(filtered, mo, this);
                }
                for (int s = 0; s < filtered.size(); s++) {
                    store((MapSymbol) filtered.elementAt(s));
                }
            }
        } catch (NmsStorageException e) {
            throw e;
        } catch (Exception e) {
            throw new NmsStorageException("Cannot store the map objects: " + e);
        }
    }

    private void store(MapSymbol symbol) throws SQLException {
        Properties p = symbol.getProperties();
        String mapName = p.getProperty("mapName");
        String label = mapName.indexOf(".netmap") > 0 ? mapName.substring(0, mapName.indexOf(".netmap")) : mapName;
        if (EventFilterAPI.update("insert ignore into MapDB (name, label) values (?, ?)", new Object[] {mapName, label}) > 0) {
            tellMap(mapName, "label", label);
        }
        boolean link = symbol instanceof MapLink;
        String[] columns = link ? LINK_COLUMNS : SYMBOL_COLUMNS;
        StringBuffer cols = new StringBuffer("mapName, name");
        StringBuffer set = new StringBuffer();
        Object[] args = new Object[columns.length + (link ? 2 : 3)];
        args[0] = mapName;
        args[1] = p.getProperty("name");
        for (int c = 0; c < columns.length; c++) {
            cols.append(", " + columns[c]);
            set.append(c > 0 ? ", " : "").append(columns[c] + " = values(" + columns[c] + ")");
            args[c + 2] = p.getProperty(columns[c]);
        }
        if (!link) {
            cols.append(", isContainer");
            set.append(", isContainer = values(isContainer)");
            args[args.length - 1] = String.valueOf(symbol instanceof MapContainer);
        }
        StringBuffer marks = new StringBuffer("?");
        for (int c = 1; c < args.length; c++) {
            marks.append(", ?");
        }
        EventFilterAPI.update("insert into " + (link ? "MapLink" : "MapSymbol") + " (" + cols + ") values (" + marks + ") on duplicate key update " + set, args);
    }

    /** Entries "symbol name TAB map name" of the object's symbols ("symbol") or containers ("container"). */
    public Vector getSymbolNamesAssociatedWithObject(String kind, String objName) throws SQLException {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select name, mapName from MapSymbol where objName = ? and isContainer = ?");
        Vector names = new Vector();
        try {
            ps.setString(1, objName);
            ps.setString(2, String.valueOf(kind.equals("container")));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                names.addElement(rs.getString(1) + "\t" + rs.getString(2));
            }
        } finally {
            ps.close();
        }
        return names;
    }

    /** Sets the given fields of the symbol named by props' "name" in the map. */
    public void updateSymbol(String mapName, Properties props) throws SQLException {
        Vector args = new Vector();
        StringBuffer set = new StringBuffer();
        for (int c = 0; c < SYMBOL_COLUMNS.length; c++) {
            if (props.getProperty(SYMBOL_COLUMNS[c]) != null) {
                set.append(set.length() > 0 ? ", " : "").append(SYMBOL_COLUMNS[c] + " = ?");
                args.addElement(props.getProperty(SYMBOL_COLUMNS[c]));
            }
        }
        if (set.length() > 0) {
            args.addElement(mapName);
            args.addElement(props.getProperty("name"));
            EventFilterAPI.update("update MapSymbol set " + set + " where mapName = ? and name = ?", args.toArray());
        }
    }

    public void updateContainer(String mapName, Properties props) throws SQLException {
        updateSymbol(mapName, props);
    }

    /** Removes the symbol and the links that end at it from the map; the clients are told. */
    public void deleteSymbol(String mapName, String name) throws SQLException {
        EventFilterAPI.update("delete from MapSymbol where mapName = ? and name = ?", new Object[] {mapName, name});
        EventFilterAPI.update("delete from MapLink where mapName = ? and (source = ? or dest = ?)", new Object[] {mapName, name, name});
        tellMap(mapName, "deleted", name);
    }

    /** Tells the map clients of the map's label, or of its symbol or link deleted (key "deleted"; "" the map itself); nothing when the value is null. */
    private void tellMap(String mapName, String key, String value) {
        if (value != null) {
            Properties map = new Properties();
            map.setProperty("name", mapName);
            map.setProperty(key, value);
            tell(null, map, null);
        }
    }

    /** The map's properties (name, label), then the properties of each symbol (with its object's managed state) and link (objectType "symbol", "container" or "link"); null when there is no such map. */
    public Vector getMap(String mapName) throws SQLException {
        Vector map = select("select name, label, backgroundImage from MapDB where name = ?", mapName, null);
        if (map.isEmpty()) {
            return null;
        }
        map.addAll(select("select s.mapName, s.name, s.objName, s.label, s.type, s.iconName, s.status, s.renderingCode, s.isContainer, m.managed from MapSymbol s left join ManagedObject m on m.name = s.objName where mapName = ? order by s.name", mapName, "symbol"));
        map.addAll(select("select mapName, name, objName, label, source, dest from MapLink where mapName = ? order by name", mapName, "link"));
        return map;
    }

    Vector select(String sql, String mapName, String objectType) throws SQLException {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement(sql);
        Vector rows = new Vector();
        try {
            if (sql.indexOf('?') >= 0) {
                ps.setString(1, mapName);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Properties p = new Properties();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                    if (rs.getString(c) != null) {
                        p.setProperty(rs.getMetaData().getColumnLabel(c), rs.getString(c));
                    }
                }
                if (objectType != null) {
                    p.setProperty("objectType", "true".equals(p.remove("isContainer")) ? "container" : objectType);
                }
                rows.addElement(p);
            }
        } finally {
            ps.close();
        }
        return rows;
    }

    public void deleteLink(String mapName, String name) throws SQLException {
        EventFilterAPI.update("delete from MapLink where mapName = ? and name = ?", new Object[] {mapName, name});
        tellMap(mapName, "deleted", name);
    }

    /** Removes the map with its symbols and links; the clients are told. */
    public void deleteMap(String mapName) throws SQLException {
        EventFilterAPI.update("delete from MapDB where name = ?", new Object[] {mapName});
        tellMap(mapName, "deleted", "");
    }

    /** Creates the map or sets its label; the clients are told of the label. */
    public void saveMap(String mapName, String label) throws SQLException {
        EventFilterAPI.update("insert into MapDB (name, label) values (?, ?) on duplicate key update label = values(label)", new Object[] {mapName, label});
        tellMap(mapName, "label", label);
    }

    /** The map under which the map is shown. */
    public void setParent(String mapName, String parent) throws SQLException {
        EventFilterAPI.update("update MapDB set parent = ? where name = ?", new Object[] {parent, mapName});
    }

    /** The maps kept under a parent map (name, label, parent). */
    public Vector getMapsWithParent() throws SQLException {
        return select("select name, label, parent from MapDB where parent is not null", null, null);
    }

    public void setBackgroundImage(String mapName, String image) throws SQLException {
        EventFilterAPI.update("update MapDB set backgroundImage = ? where name = ?", new Object[] {image, mapName});
    }

    /** Stores the link (its properties name its map, mapName), replacing one of the same name. */
    public void addLink(Properties props) throws NmsStorageException {
        MapLink link = new MapLink();
        link.setProperties(props);
        Vector links = new Vector();
        links.addElement(link);
        addObjects(MapLink.class.getName(), links);
    }
}
