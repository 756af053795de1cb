// Stand-in for the persistence layer's row: column values by case-insensitive name; a generated primary key is set when the row is made.
package com.adventnet.persistence;

import java.util.Iterator;
import java.util.TreeMap;

public class Row {

    private String tableName;
    private TreeMap values = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    private TreeMap original;

    public Row(String tableName) {
        this.tableName = tableName;
        try {
            TableInfo info = TableInfo.get(tableName);
            Object key = info.nextKey();
            if (key != null) {
                values.put(info.generatedColumn, key);
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read the table " + tableName, e);
        }
    }

    /** A row as read from the database. */
    Row(String tableName, TreeMap stored) {
        this.tableName = tableName;
        values.putAll(stored);
        original = stored;
    }

    public String getTableName() {
        return tableName;
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }

    public Object get(String column) {
        return values.get(column);
    }

    /** The value as stored in the database; for a row not stored yet, the value set. */
    public Object getOriginalValue(String column) {
        return original == null ? values.get(column) : original.get(column);
    }

    public Iterator getColumns() {
        return values.keySet().iterator();
    }

    boolean isStored() {
        return original != null;
    }

    /** The columns whose value differs from the stored one. */
    TreeMap getChanges() {
        TreeMap changes = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        for (Iterator i = values.keySet().iterator(); i.hasNext();) {
            Object column = i.next();
            Object value = values.get(column);
            Object stored = original.get(column);
            if (value == null ? stored != null : !value.equals(stored)) {
                changes.put(column, value);
            }
        }
        return changes;
    }

    void stored() {
        original = new TreeMap(values);
    }

    public String toString() {
        return tableName + values;
    }
}
