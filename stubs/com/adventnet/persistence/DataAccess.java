// Stand-in for the persistence layer's data access: DataObjects read and written with SQL on the database of conf/database_params.conf.
package com.adventnet.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

public class DataAccess {

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(new Column(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /** The rows of the tables, each joined (left outer) to one listed before it along a foreign key. */
    public static DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
        String base = (String) tableNames.get(0);
        SelectQuery query = new SelectQueryImpl(new Table(base));
        query.addSelectColumn(new Column(base, "*"));
        try {
            for (int i = 1; i < tableNames.size(); i++) {
                String table = (String) tableNames.get(i);
                for (int j = 0; j < i; j++) {
                    String other = (String) tableNames.get(j);
                    Vector pairs = TableInfo.links(other, table);
                    if (!pairs.isEmpty()) {
                        String[] from = new String[pairs.size()];
                        String[] to = new String[pairs.size()];
                        for (int k = 0; k < pairs.size(); k++) {
                            from[k] = ((String[]) pairs.elementAt(k))[0];
                            to[k] = ((String[]) pairs.elementAt(k))[1];
                        }
                        query.addJoin(new Join(other, table, from, to, 1));
                        break;
                    }
                }
                query.addSelectColumn(new Column(table, "*"));
            }
        } catch (SQLException e) {
            throw new DataAccessException("Cannot read the tables " + tableNames, e);
        }
        query.setCriteria(criteria);
        return get(query);
    }

    public static DataObject get(SelectQuery query) throws DataAccessException {
        Vector params = new Vector();
        String sql = query.toSQL(params);
        DataObject result = new WritableDataObject();
        result.setJoins(query.getJoins());
        try {
            PreparedStatement stmt = prepare(sql, params);
            ResultSet rs = stmt.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            Vector seen = new Vector();
            while (rs.next()) {
                TreeMap byTable = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String table = md.getTableName(i);
                    if (table == null || table.length() == 0) {
                        continue;
                    }
                    TreeMap values = (TreeMap) byTable.get(table);
                    if (values == null) {
                        values = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                        byTable.put(table, values);
                    }
                    values.put(md.getColumnName(i), rs.getObject(i));
                }
                for (Iterator t = byTable.keySet().iterator(); t.hasNext();) {
                    String table = (String) t.next();
                    TreeMap values = (TreeMap) byTable.get(table);
                    Vector key = TableInfo.get(table).primaryKey;
                    Vector identity = new Vector();
                    identity.addElement(table.toLowerCase());
                    boolean empty = true;
                    for (Iterator v = (key.isEmpty() ? values.keySet() : key).iterator(); v.hasNext();) {
                        Object value = values.get(v.next());
                        identity.addElement(value);
                        empty = empty && value == null;
                    }
                    if (empty || (!key.isEmpty() && seen.contains(identity))) {
                        continue;
                    }
                    seen.addElement(identity);
                    result.addRow(new Row(TableInfo.get(table).name, values));
                }
            }
            stmt.close();
        } catch (SQLException e) {
            throw new DataAccessException(sql, e);
        }
        return result;
    }

    /** Inserts the rows not stored yet, in the order they were added. */
    public static void add(DataObject dataObject) throws DataAccessException {
        for (Iterator i = dataObject.getAllRows().iterator(); i.hasNext();) {
            Row row = (Row) i.next();
            if (row.isStored()) {
                continue;
            }
            StringBuffer columns = new StringBuffer();
            StringBuffer marks = new StringBuffer();
            Vector params = new Vector();
            for (Iterator c = row.getColumns(); c.hasNext();) {
                String column = (String) c.next();
                columns.append(params.isEmpty() ? "" : ", ").append(column);
                marks.append(params.isEmpty() ? "?" : ", ?");
                params.addElement(row.get(column));
            }
            execute("INSERT INTO " + row.getTableName() + " (" + columns + ") VALUES (" + marks + ")", params);
            row.stored();
        }
    }

    /** Writes the changed columns of the stored rows, found by their stored primary key. */
    public static void update(DataObject dataObject) throws DataAccessException {
        for (Iterator i = dataObject.getAllRows().iterator(); i.hasNext();) {
            Row row = (Row) i.next();
            if (!row.isStored()) {
                continue;
            }
            TreeMap changes = row.getChanges();
            if (changes.isEmpty()) {
                continue;
            }
            StringBuffer sql = new StringBuffer("UPDATE ").append(row.getTableName()).append(" SET ");
            Vector params = new Vector();
            for (Iterator c = changes.keySet().iterator(); c.hasNext();) {
                String column = (String) c.next();
                sql.append(params.isEmpty() ? "" : ", ").append(column).append(" = ?");
                params.addElement(changes.get(column));
            }
            try {
                Vector key = TableInfo.get(row.getTableName()).primaryKey;
                for (int k = 0; k < key.size(); k++) {
                    sql.append(k == 0 ? " WHERE " : " AND ").append(key.elementAt(k)).append(" = ?");
                    params.addElement(row.getOriginalValue((String) key.elementAt(k)));
                }
            } catch (SQLException e) {
                throw new DataAccessException(sql.toString(), e);
            }
            execute(sql.toString(), params);
            row.stored();
        }
    }

    public static void update(UpdateQuery query) throws DataAccessException {
        Vector params = new Vector();
        execute(query.toSQL(params), params);
    }

    /** Deletes the rows of the criteria's table; the database cascades to rows that refer to them. */
    public static void delete(Criteria criteria) throws DataAccessException {
        delete(criteria.getTableName(), criteria);
    }

    public static void delete(String tableName, Criteria criteria) throws DataAccessException {
        Vector params = new Vector();
        execute("DELETE FROM " + tableName + (criteria == null ? "" : " WHERE " + criteria.toSQL(params)), params);
    }

    private static PreparedStatement prepare(String sql, List params) throws SQLException {
        Connection con = TableInfo.getConnection();
        PreparedStatement stmt = con.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            stmt.setObject(i + 1, params.get(i));
        }
        return stmt;
    }

    private static void execute(String sql, List params) throws DataAccessException {
        try {
            PreparedStatement stmt = prepare(sql, params);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            throw new DataAccessException(sql, e);
        }
    }
}
