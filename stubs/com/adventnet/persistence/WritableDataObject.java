// Stand-in for the persistence layer's container of rows of several tables.
package com.adventnet.persistence;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;

/**
 * Keeps all tables' rows in one Vector in insertion order, and every per-table lookup scans it
 * with a case-insensitive name match. updateRow picks the first row whose primary-key values
 * match, skipping key columns left null, then copies every set column. getRow pairs columns
 * through the joins given to setJoins, or through TableInfo foreign keys when no join links the
 * two tables.
 */
public class WritableDataObject implements DataObject {

    private Vector rows = new Vector();
    private List joins = new Vector();

    public void addRow(Row row) {
        rows.addElement(row);
    }

    public void updateRow(Row row) {
        Row target = null;
        try {
            Vector key = TableInfo.get(row.getTableName()).primaryKey;
            for (Iterator i = getRows(row.getTableName()); i.hasNext() && target == null;) {
                Row candidate = (Row) i.next();
                target = candidate;
                for (int k = 0; k < key.size(); k++) {
                    Object value = row.get((String) key.elementAt(k));
                    if (value != null && !value.equals(candidate.get((String) key.elementAt(k)))) {
                        target = null;
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (target == null) {
            throw new IllegalArgumentException("No row to update for " + row);
        }
        for (Iterator i = row.getColumns(); i.hasNext();) {
            String column = (String) i.next();
            target.set(column, row.get(column));
        }
    }

    public void deleteRows(String tableName, Criteria criteria) {
        if (criteria != null) {
            throw new UnsupportedOperationException("deleteRows with criteria");
        }
        for (Iterator i = getRows(tableName); i.hasNext();) {
            rows.removeElement(i.next());
        }
    }

    public Iterator getRows(String tableName) {
        Vector list = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.elementAt(i);
            if (row.getTableName().equalsIgnoreCase(tableName)) {
                list.addElement(row);
            }
        }
        return list.iterator();
    }

    public Row getFirstRow(String tableName) {
        Iterator i = getRows(tableName);
        return i.hasNext() ? (Row) i.next() : null;
    }

    public Object getFirstValue(String tableName, String columnName) {
        Row row = getFirstRow(tableName);
        return row == null ? null : row.get(columnName);
    }

    public Row getRow(String tableName, Row row) {
        if (row == null) {
            return null;
        }
        Vector pairs = new Vector();
        for (int i = 0; i < joins.size(); i++) {
            Join join = (Join) joins.get(i);
            String[] base = join.getBaseColumns();
            String[] ref = join.getReferencedColumns();
            for (int k = 0; base != null && k < base.length; k++) {
                if (join.getBaseTable().equalsIgnoreCase(row.getTableName()) && join.getReferencedTable().equalsIgnoreCase(tableName)) {
                    pairs.addElement(new String[] {base[k], ref[k]});
                } else if (join.getReferencedTable().equalsIgnoreCase(row.getTableName()) && join.getBaseTable().equalsIgnoreCase(tableName)) {
                    pairs.addElement(new String[] {ref[k], base[k]});
                }
            }
        }
        try {
            if (pairs.isEmpty()) {
                pairs = TableInfo.links(row.getTableName(), tableName);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (Iterator i = getRows(tableName); i.hasNext() && !pairs.isEmpty();) {
            Row candidate = (Row) i.next();
            boolean match = true;
            for (int k = 0; k < pairs.size(); k++) {
                String[] pair = (String[]) pairs.elementAt(k);
                Object value = row.get(pair[0]);
                match = match && value != null && value.equals(candidate.get(pair[1]));
            }
            if (match) {
                return candidate;
            }
        }
        return null;
    }

    public int size(String tableName) {
        int n = 0;
        for (Iterator i = getRows(tableName); i.hasNext(); i.next()) {
            n++;
        }
        return n;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean containsTable(String tableName) {
        return getRows(tableName).hasNext();
    }

    public List getAllRows() {
        return rows;
    }

    public void setJoins(List joins) {
        this.joins = joins;
    }
}
