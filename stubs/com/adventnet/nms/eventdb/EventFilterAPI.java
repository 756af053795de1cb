// Stand-in for the framework's event filter store ("EventFilterAPI"): filters are kept in tables Filter and FilterActions (eventdb.sql), each action as its class and encodeObj bytes.
package com.adventnet.nms.eventdb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.util.NmsUtil;

public class EventFilterAPI {

    private String type;
    /** The filters the server runs, loaded once so that actions keep their state, e.g. a suppress interval. */
    private FilterObject[] running;

    public EventFilterAPI() {
        this("event");
    }

    protected EventFilterAPI(String type) {
        this.type = type;
    }

    public synchronized FilterObject[] getCompleteList() throws SQLException {
        return load(null);
    }

    /** The filters of those names, or null when there is none. */
    public synchronized FilterObject[] getFilters(String[] names) throws SQLException {
        Vector found = new Vector();
        for (int i = 0; i < names.length; i++) {
            FilterObject[] one = load(names[i]);
            for (int j = 0; j < one.length; j++) {
                found.addElement(one[j]);
            }
        }
        return found.isEmpty() ? null : (FilterObject[]) found.toArray(new FilterObject[0]);
    }

    /** Stores the filter, replacing one of the same name. */
    public synchronized void addFilter(FilterObject fo) throws SQLException {
        running = null;
        deleteFilters(new String[] {fo.filtername});
        update("insert into Filter (TYPE, NAME, CRITERIA) values (?, ?, ?)", new Object[] {type, fo.filtername, text(fo.criteria)});
        for (int i = 0; i < fo.actions.length; i++) {
            update("insert into FilterActions (TYPE, FILTERNAME, POS, CLASSNAME, DATA) values (?, ?, ?, ?, ?)",
                    new Object[] {type, fo.filtername, Integer.valueOf(i), fo.actions[i].getClass().getName(), fo.actions[i].encodeObj()});
        }
    }

    public synchronized void deleteFilters(String[] names) throws SQLException {
        running = null;
        for (int i = 0; i < names.length; i++) {
            update("delete from Filter where TYPE = ? and NAME = ?", new Object[] {type, names[i]});
        }
    }

    /**
     * Adds the filters of this type in the file, replacing those of the same name. A line: type, filter name, criteria,
     * action class and action properties, separated by tabs; criteria and properties are key=value pairs separated
     * by ";". Further lines of the same filter add actions.
     */
    public void loadFilters(String file) throws Exception {
        Vector filters = new Vector();
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] f = line.split("\t");
            if (line.trim().startsWith("#") || f.length < 5 || !f[0].equals(type)) {
                continue;
            }
            FilterObject fo = filters.isEmpty() ? null : (FilterObject) filters.lastElement();
            if (fo == null || !fo.filtername.equals(f[1])) {
                fo = new FilterObject();
                fo.filtername = f[1];
                fo.criteria = pairs(f[2]);
                filters.addElement(fo);
            }
            FilterAction action = (FilterAction) Class.forName(f[3]).getDeclaredConstructor().newInstance();
            action.setProperties(pairs(f[4]));
            Vector actions = new Vector(java.util.Arrays.asList(fo.actions));
            actions.addElement(action);
            fo.actions = (FilterAction[]) actions.toArray(new FilterAction[0]);
        }
        in.close();
        for (int i = 0; i < filters.size(); i++) {
            addFilter((FilterObject) filters.elementAt(i));
        }
    }

    /** "key=value;key=value" as Properties. */
    public static Properties pairs(String text) {
        Properties p = new Properties();
        StringTokenizer tok = new StringTokenizer(text, ";");
        while (tok.hasMoreTokens()) {
            String pair = tok.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
        return p;
    }

    /** The filters the server runs on an item: those whose criteria all match it, unless their "enable" criterion is "false". */
    public Vector matching(Properties item) throws SQLException {
        Vector found = new Vector();
        FilterObject[] all;
        synchronized (this) {
            if (running == null) {
                running = load(null);
            }
            all = running;
        }
        for (int i = 0; i < all.length; i++) {
            if (!"false".equalsIgnoreCase(all[i].criteria.getProperty("enable")) && matches(all[i].criteria, item)) {
                found.addElement(all[i]);
            }
        }
        return found;
    }

    /** Each criterion but "enable" must match the item's property of that name, in any case: "*" matches any text, "\" takes the next character as it is. */
    public static boolean matches(Properties criteria, Properties item) {
        for (Enumeration keys = criteria.propertyNames(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            if (key.equalsIgnoreCase("enable")) {
                continue;
            }
            String value = null;
            for (Enumeration names = item.propertyNames(); names.hasMoreElements() && value == null;) {
                String name = (String) names.nextElement();
                value = name.equalsIgnoreCase(key) ? item.getProperty(name) : null;
            }
            if (value == null || !value.matches(pattern(criteria.getProperty(key)))) {
                return false;
            }
        }
        return true;
    }

    private static String pattern(String wildcard) {
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else {
                if (c == '\\' && i + 1 < wildcard.length()) {
                    c = wildcard.charAt(++i);
                }
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return "(?s)" + regex;
    }

    private FilterObject[] load(String name) throws SQLException {
        Vector filters = new Vector();
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select NAME, CRITERIA from Filter where TYPE = ?" + (name == null ? "" : " and NAME = ?") + " order by NAME");
        ps.setString(1, type);
        if (name != null) {
            ps.setString(2, name);
        }
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            FilterObject fo = new FilterObject();
            fo.filtername = rs.getString(1);
            fo.criteria = props(rs.getString(2));
            filters.addElement(fo);
        }
        ps.close();
        for (int i = 0; i < filters.size(); i++) {
            FilterObject fo = (FilterObject) filters.elementAt(i);
            Vector actions = new Vector();
            ps = NmsUtil.relapi.getPreparedStatement("select CLASSNAME, DATA from FilterActions where TYPE = ? and FILTERNAME = ? order by POS");
            ps.setString(1, type);
            ps.setString(2, fo.filtername);
            rs = ps.executeQuery();
            while (rs.next()) {
                try {
                    FilterAction action = (FilterAction) Class.forName(rs.getString(1)).getDeclaredConstructor().newInstance();
                    action.decodeObj(rs.getBytes(2));
                    if (action instanceof UserFilter) {
                        ((UserFilter) action).init();
                    }
                    actions.addElement(action);
                } catch (Exception e) {
                    System.err.println("Cannot load an action of filter " + fo.filtername + ": " + e);
                }
            }
            ps.close();
            fo.actions = (FilterAction[]) actions.toArray(new FilterAction[0]);
        }
        return (FilterObject[]) filters.toArray(new FilterObject[0]);
    }

    /** The count of rows changed. */
    public static int update(String sql, Object[] values) throws SQLException {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        int count = ps.executeUpdate();
        ps.close();
        return count;
    }

    /** Properties in text form, as stored in the tables. */
    public static String text(Properties p) {
        StringWriter w = new StringWriter();
        try {
            p.store(w, null);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return w.toString();
    }

    public static Properties props(String text) {
        Properties p = new Properties();
        try {
            p.load(new StringReader(text == null ? "" : text));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return p;
    }
}
