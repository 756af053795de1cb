// Stand-in for the persistence layer's table metadata, read from the database schema: column types, primary key, generated key, foreign keys.
package com.adventnet.persistence;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

import com.adventnet.management.transaction.ConnectionPool;

/**
 * Caches each table's schema metadata, read once through JDBC DatabaseMetaData and keyed by
 * lower-cased table name; setConnectionPool empties the cache. nextKey reads MAX of the generated
 * column only on its first call (an empty table yields 0, so the first key is 1) and then counts
 * up in memory. convert parses text by the column's JDBC type, and links pairs the columns two
 * tables share through foreign keys declared on either side.
 */
public class TableInfo {

    private static Hashtable tables = new Hashtable();
    private static ConnectionPool pool;

    String name;
    TreeMap types = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    Vector primaryKey = new Vector();
    String generatedColumn;
    long lastKey = -1;
    /** Rows of {column, referenced table, referenced column}. */
    Vector foreignKeys = new Vector();

    public static synchronized void setConnectionPool(ConnectionPool connectionPool) {
        pool = connectionPool;
        tables.clear();
    }

    public static synchronized Connection getConnection() throws SQLException {
        if (pool == null) {
            pool = ConnectionPool.getInstance();
        }
        return pool.getConnection();
    }

    public static synchronized void forget(String table) {
        tables.remove(table.toLowerCase());
    }

    static synchronized TableInfo get(String table) throws SQLException {
        TableInfo info = (TableInfo) tables.get(table.toLowerCase());
        if (info == null) {
            info = new TableInfo(table);
            tables.put(table.toLowerCase(), info);
        }
        return info;
    }

    private TableInfo(String table) throws SQLException {
        name = table;
        Connection con = getConnection();
        DatabaseMetaData md = con.getMetaData();
        String catalog = con.getCatalog();
        ResultSet rs = md.getColumns(catalog, null, table, null);
        while (rs.next()) {
            name = rs.getString("TABLE_NAME");
            types.put(rs.getString("COLUMN_NAME"), Integer.valueOf(rs.getInt("DATA_TYPE")));
            if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
                generatedColumn = rs.getString("COLUMN_NAME");
            }
        }
        rs.close();
        rs = md.getPrimaryKeys(catalog, null, name);
        while (rs.next()) {
            primaryKey.addElement(rs.getString("COLUMN_NAME"));
        }
        rs.close();
        rs = md.getImportedKeys(catalog, null, name);
        while (rs.next()) {
            foreignKeys.addElement(new String[] {rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME")});
        }
        rs.close();
    }

    /** The next value of the generated key, or null if the table has none. */
    synchronized Object nextKey() throws SQLException {
        if (generatedColumn == null) {
            return null;
        }
        if (lastKey < 0) {
            Statement stmt = getConnection().createStatement();
            ResultSet rs = stmt.executeQuery("SELECT MAX(" + generatedColumn + ") FROM " + name);
            rs.next();
            lastKey = rs.getLong(1);
            stmt.close();
        }
        lastKey++;
        if (((Integer) types.get(generatedColumn)).intValue() == Types.BIGINT) {
            return Long.valueOf(lastKey);
        }
        return Integer.valueOf((int) lastKey);
    }

    /** A text value converted to the type of the table's column. */
    public static Object convert(String table, String column, String text) throws SQLException {
        Integer type = (Integer) get(table).types.get(column);
        if (text == null || type == null) {
            return text;
        }
        switch (type.intValue()) {
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
            return Integer.valueOf(text);
        case Types.BIGINT:
            return Long.valueOf(text);
        case Types.BIT:
        case Types.BOOLEAN:
            return Boolean.valueOf(text);
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.REAL:
            return Double.valueOf(text);
        default:
            return text;
        }
    }

    /** The {column, other column} pairs that link this table and another by a foreign key, either way. */
    static Vector links(String table, String other) throws SQLException {
        Vector pairs = new Vector();
        TableInfo a = get(table);
        TableInfo b = get(other);
        for (int i = 0; i < a.foreignKeys.size(); i++) {
            String[] fk = (String[]) a.foreignKeys.elementAt(i);
            if (fk[1].equalsIgnoreCase(b.name)) {
                pairs.addElement(new String[] {fk[0], fk[2]});
            }
        }
        for (int i = 0; i < b.foreignKeys.size(); i++) {
            String[] fk = (String[]) b.foreignKeys.elementAt(i);
            if (fk[1].equalsIgnoreCase(a.name)) {
                pairs.addElement(new String[] {fk[2], fk[0]});
            }
        }
        return pairs;
    }
}
