// Stand-in for the framework's topology database API ("TopoAPI"): an object is stored in the table of each class of its hierarchy that has one (topodb.sql, the product's conf/*.sql: tables whose name column refers to ManagedObject), it tells the hooks of changes and locks checked-out objects by name.
package com.adventnet.nms.topodb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

public class TopoAPI {

    /** Class tables, ManagedObject first; each maps to its column names. */
    private Vector tables = new Vector();
    private Hashtable columns = new Hashtable();
    private Vector numericColumns = new Vector();
    private Vector observers = new Vector();
    private Vector listeners = new Vector();
    private Vector actionListeners = new Vector();
    private Vector foundFilters = new Vector();
    private Vector locked = new Vector();
    private Properties discoveryParameters = new Properties();

    public TopoAPI() throws SQLException {
        tables.addElement("ManagedObject");
        Vector refs = rows("select TABLE_NAME from information_schema.KEY_COLUMN_USAGE where TABLE_SCHEMA = database() and REFERENCED_TABLE_NAME = 'ManagedObject' and COLUMN_NAME = 'name'", new Object[0]);
        for (int i = 0; i < refs.size(); i++) {
            tables.addElement(((Properties) refs.elementAt(i)).getProperty("TABLE_NAME"));
        }
        for (int i = 0; i < tables.size(); i++) {
            PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select * from " + tables.elementAt(i) + " limit 0");
            ResultSetMetaData md = ps.executeQuery().getMetaData();
            Vector cols = new Vector();
            for (int c = 1; c <= md.getColumnCount(); c++) {
                cols.addElement(md.getColumnName(c));
                int type = md.getColumnType(c);
                if (type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT || type == Types.DOUBLE) {
                    numericColumns.addElement(tables.elementAt(i) + "." + md.getColumnName(c));
                }
            }
            ps.close();
            columns.put(tables.elementAt(i), cols);
        }
    }

    /**
     * Creates the hook classes named one a line in the file (through their static getInstance() when they have one) and
     * registers each as every hook type it implements, unless it registered itself.
     */
    public void createHooks(String file) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                try {
                    Object hook = NmsUtil.createInstance(line);
                    if (hook instanceof FoundFilter) {
                        foundFilters.addElement(hook);
                    }
                    if (hook instanceof TopoObserver && !observers.contains(hook)) {
                        register((TopoObserver) hook);
                    }
                    if (hook instanceof TopoListener && !listeners.contains(hook)) {
                        addTopoListener((TopoListener) hook);
                    }
                    if (hook instanceof TopoActionListener) {
                        addTopoActionListener((TopoActionListener) hook);
                    }
                } catch (Exception e) {
                    System.err.println("Cannot create the topology hook " + line + ": " + e);
                }
            }
            in.close();
        } catch (Exception e) {
            System.err.println("Cannot read " + file + ": " + e);
        }
    }

    public Vector getFoundFilters() {
        return foundFilters;
    }

    public void register(TopoObserver observer) {
        observers.addElement(observer);
    }

    public void addTopoListener(TopoListener listener) {
        listeners.addElement(listener);
    }

    public void addTopoActionListener(TopoActionListener listener) {
        actionListeners.addElement(listener);
    }

    public Properties getDiscoveryParameters() {
        return (Properties) discoveryParameters.clone();
    }

    public void setDiscoveryParameters(Properties params) {
        discoveryParameters = (Properties) params.clone();
    }

    /** Adds the object; false when an object of that name exists. */
    public boolean addObject(ManagedObject mo) {
        try {
            store(mo, true);
        } catch (SQLIntegrityConstraintViolationException e) {
            return false;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        notify("Added", null, mo);
        return true;
    }

    /** Adds the object, as addObject(mo); unlock ends a check-out of its name. */
    public String addObject(ManagedObject mo, boolean notify, boolean unlock) {
        if (!addObject(mo)) {
            return mo.getName() + " Already Exists in database";
        }
        if (unlock) {
            unlock(mo);
        }
        return mo.getName() + " added to the database";
    }

    public boolean updateObject(ManagedObject mo) {
        return updateObject(mo, true, true);
    }

    /** Stores the object's fields; notify tells the hooks, unlock ends its check-out. */
    public boolean updateObject(ManagedObject mo, boolean notify, boolean unlock) {
        ManagedObject old = getByName(mo.getName());
        if (old != null) {
            try {
                store(mo, false);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            if (notify) {
                notify("Property Update", old, mo);
            }
        }
        if (unlock) {
            unlock(mo);
        }
        return old != null;
    }

    public boolean updateStatus(String name, int status) {
        return updateField(name, "status", String.valueOf(status), "Status Update");
    }

    public boolean setManaged(String name, boolean managed) {
        return updateField(name, "managed", String.valueOf(managed), "Manage Update");
    }

    private boolean updateField(String name, String column, String value, String updateType) {
        ManagedObject old = getByName(name);
        if (old == null) {
            return false;
        }
        update("update ManagedObject set " + column + " = ? where name = ?", new Object[] {value, name});
        notify(updateType, old, getByName(name));
        return true;
    }

    /** The listeners are told first, then the object's rows go (the class tables cascade); a node's interfaces go with it. */
    public boolean deleteObject(ManagedObject mo, boolean notify, boolean unlock) {
        ManagedObject old = getByName(mo.getName());
        if (old == null) {
            return false;
        }
        XMLNode node = new XMLNode();
        node.setNodeName("OBJECT");
        XMLNode props = new XMLNode();
        props.setNodeName("PROPS");
        props.getAttributeList().putAll(old.getProperties());
        props.setAttribute("parentkey", old.getName());
        props.setAttribute("isNode", String.valueOf(old instanceof Node));
        node.addChildNode(props);
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((TopoListener) listeners.elementAt(i)).deleteObject(node);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        update("delete from ManagedObject where name = ?", new Object[] {old.getName()});
        if (notify) {
            notify("Deleted", old, null);
        }
        unlock(old);
        if (old instanceof Node) {
            Properties interfaces = new Properties();
            interfaces.setProperty("parentNode", old.getName());
            deleteObjects("IpAddress", interfaces);
        }
        return true;
    }

    /** Deletes the objects of the class (any class when null) that match the properties. */
    public void deleteObjects(String className, Properties criteria) {
        Vector objects = getObjects(className, criteria);
        for (int i = 0; i < objects.size(); i++) {
            deleteObject((ManagedObject) objects.elementAt(i), true, false);
        }
    }

    /** Reads and writes of an object's rows are serialized, so no reader sees half its class tables. */
    public ManagedObject getByName(String name) {
        synchronized (TopoAPI.class) {
            return read(name);
        }
    }

    private ManagedObject read(String name) {
        Vector found = rows("select classname from ManagedObject where name = ?", new Object[] {name});
        if (found.isEmpty()) {
            return null;
        }
        ManagedObject mo;
        try {
            mo = (ManagedObject) Class.forName(((Properties) found.elementAt(0)).getProperty("classname")).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            mo = new ManagedObject();
        }
        Vector own = tablesOf(mo.getClass());
        for (int i = 0; i < own.size(); i++) {
            Vector row = rows("select * from " + own.elementAt(i) + " where name = ?", new Object[] {name});
            if (!row.isEmpty()) {
                mo.setProperties((Properties) row.elementAt(0));
            }
        }
        return mo;
    }

    public Node getNode(String name) {
        ManagedObject mo = getByName(name);
        return mo instanceof Node ? (Node) mo : null;
    }

    /** Names of the nodes of a network. */
    public Vector getNodesOfNetwork(String network) {
        Properties criteria = new Properties();
        criteria.setProperty("parentNet", network);
        Vector nodes = getObjects("Node", criteria);
        Vector names = new Vector();
        for (int i = 0; i < nodes.size(); i++) {
            names.addElement(((ManagedObject) nodes.elementAt(i)).getName());
        }
        return names;
    }

    /** Names of the interfaces of a node. */
    public Vector getInterfacesOfNode(String nodeName) {
        Properties criteria = new Properties();
        criteria.setProperty("parentNode", nodeName);
        return getObjectNamesWithProps(criteria);
    }

    /** The interface object of an address. */
    public IpAddress getInterface(String ipAddress) {
        Properties criteria = new Properties();
        criteria.setProperty("ipAddress", ipAddress);
        Vector found = getObjects("IpAddress", criteria);
        return found.isEmpty() ? null : (IpAddress) found.elementAt(0);
    }

    /** The objects of the class (simple or full name of it or a superclass; any when null) that match the properties. */
    public Vector getObjects(String className, Properties criteria) {
        Vector names = getObjectNamesWithProps(criteria == null ? new Properties() : criteria);
        Vector objects = new Vector();
        for (int i = 0; i < names.size(); i++) {
            ManagedObject mo = getByName((String) names.elementAt(i));
            for (Class c = mo == null ? null : mo.getClass(); c != null && className != null; c = c.getSuperclass()) {
                if (c.getName().equals(className) || c.getSimpleName().equals(className)) {
                    break;
                }
                if (c == ManagedObject.class) {
                    mo = null;
                }
            }
            if (mo != null) {
                objects.addElement(mo);
            }
        }
        return objects;
    }

    /**
     * Names of the objects whose properties match: "NULL" means no value, a comma separates
     * alternatives and "*" matches any text. A property no table holds matches nothing.
     */
    public Vector getObjectNamesWithProps(Properties criteria) {
        StringBuffer from = new StringBuffer("select ManagedObject.name from ManagedObject");
        StringBuffer where = new StringBuffer(" where 1 = 1");
        Vector args = new Vector();
        Vector joined = new Vector();
        joined.addElement("ManagedObject");
        for (Enumeration keys = criteria.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String value = criteria.getProperty(key);
            String column = null;
            for (int i = 0; i < tables.size() && column == null; i++) {
                Vector cols = (Vector) columns.get(tables.elementAt(i));
                for (int c = 0; c < cols.size(); c++) {
                    if (((String) cols.elementAt(c)).equalsIgnoreCase(key)) {
                        column = tables.elementAt(i) + "." + cols.elementAt(c);
                        if (!joined.contains(tables.elementAt(i))) {
                            joined.addElement(tables.elementAt(i));
                            from.append(" join " + tables.elementAt(i) + " on " + tables.elementAt(i) + ".name = ManagedObject.name");
                        }
                    }
                }
            }
            if (column == null) {
                return new Vector();
            }
            if (value.equals("NULL")) {
                where.append(" and " + column + " is null");
            } else if (value.indexOf(',') >= 0) {
                String[] values = value.split(",");
                where.append(" and " + column + " in (");
                for (int i = 0; i < values.length; i++) {
                    where.append(i > 0 ? ", ?" : "?");
                    args.addElement(values[i].trim());
                }
                where.append(")");
            } else if (value.indexOf('*') >= 0) {
                where.append(" and " + column + " like ?");
                args.addElement(value.replace('*', '%'));
            } else {
                where.append(" and " + column + " = ?");
                args.addElement(value);
            }
        }
        Vector found = rows(from.toString() + where, args.toArray());
        Vector names = new Vector();
        for (int i = 0; i < found.size(); i++) {
            names.addElement(((Properties) found.elementAt(i)).getProperty("name"));
        }
        return names;
    }

    public ManagedObject checkOut(String name) {
        return checkOut(name, Integer.MAX_VALUE / 1000);
    }

    /** Waits up to timeout seconds for the object to be unlocked; null when it stays locked or is absent. */
    public ManagedObject checkOut(String name, int timeout) {
        long end = System.currentTimeMillis() + timeout * 1000L;
        synchronized (locked) {
            while (locked.contains(name) && System.currentTimeMillis() < end) {
                try {
                    locked.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (locked.contains(name)) {
                return null;
            }
            ManagedObject mo = getByName(name);
            if (mo != null) {
                locked.addElement(name);
            }
            return mo;
        }
    }

    public ManagedObject checkOutIfAvailable(String name) {
        return checkOut(name, 0);
    }

    public void unlock(ManagedObject mo) {
        synchronized (locked) {
            locked.removeElement(mo.getName());
            locked.notifyAll();
        }
    }

    /** Class tables of the class and its superclasses, ManagedObject first. */
    private Vector tablesOf(Class cls) {
        Vector own = new Vector();
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            if (tables.contains(c.getSimpleName())) {
                own.insertElementAt(c.getSimpleName(), 0);
            }
        }
        return own;
    }

    /** Writes the object's row in each of its class tables; a new object's ManagedObject row must not exist yet. */
    private void store(ManagedObject mo, boolean isNew) throws SQLException {
        synchronized (TopoAPI.class) {
            write(mo, isNew);
        }
    }

    private void write(ManagedObject mo, boolean isNew) throws SQLException {
        Properties props = mo.getProperties();
        Vector own = tablesOf(mo.getClass());
        for (int t = 0; t < own.size(); t++) {
            Vector cols = (Vector) columns.get(own.elementAt(t));
            StringBuffer sql = new StringBuffer("insert into " + own.elementAt(t) + " (");
            StringBuffer values = new StringBuffer();
            StringBuffer set = new StringBuffer();
            Object[] args = new Object[cols.size()];
            for (int c = 0; c < cols.size(); c++) {
                String col = (String) cols.elementAt(c);
                sql.append(c > 0 ? ", " : "").append(col);
                values.append(c > 0 ? ", ?" : "?");
                set.append(c > 0 ? ", " : "").append(col + " = values(" + col + ")");
                args[c] = props.getProperty(col);
                if (args[c] != null && ((String) args[c]).trim().length() == 0 && numericColumns.contains(own.elementAt(t) + "." + col)) {
                    args[c] = null;
                }
            }
            sql.append(") values (" + values + ")");
            if (!isNew || t > 0) {
                sql.append(" on duplicate key update " + set);
            }
            execute(sql.toString(), args);
        }
    }

    private void notify(String updateType, ManagedObject old, ManagedObject mo) {
        ManagedObject current = mo == null ? old : mo;
        for (int i = 0; i < observers.size(); i++) {
            try {
                ((TopoObserver) observers.elementAt(i)).update(updateType, current);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Vector modified = new Vector();
        Properties before = old == null ? new Properties() : old.getProperties();
        Properties after = mo == null ? new Properties() : mo.getProperties();
        for (Enumeration keys = after.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (!after.get(key).equals(before.get(key))) {
                modified.addElement(key);
            }
        }
        for (int i = 0; i < actionListeners.size(); i++) {
            try {
                ((TopoActionListener) actionListeners.elementAt(i)).update(new TopoNotificationEvent(updateType, old, mo, modified));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Rows of a query, each as the non-null values by column label. */
    private Vector rows(String sql, Object[] args) {
        Vector found = new Vector();
        try {
            PreparedStatement ps = NmsUtil.relapi.getPreparedStatement(sql);
            try {
                for (int i = 0; i < args.length; i++) {
                    ps.setObject(i + 1, args[i]);
                }
                ResultSet rs = ps.executeQuery();
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Properties row = new Properties();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        if (rs.getString(c) != null) {
                            row.setProperty(md.getColumnLabel(c), rs.getString(c));
                        }
                    }
                    found.addElement(row);
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return found;
    }

    private void update(String sql, Object[] args) {
        try {
            execute(sql, args);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void execute(String sql, Object[] args) throws SQLException {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
