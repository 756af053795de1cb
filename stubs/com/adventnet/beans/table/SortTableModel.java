// Stand-in for the framework's sortable table model: sorts its rows, in place, by the values of one column.
package com.adventnet.beans.table;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class SortTableModel extends DefaultTableModel {

    /** Rows by the column's values (Comparable, or else their text); empty cells first. */
    public void sort(final int column, final boolean ascending) {
        Collections.sort(getDataVector(), new Comparator() {
            public int compare(Object a, Object b) {
                Object x = ((Vector) a).elementAt(column);
                Object y = ((Vector) b).elementAt(column);
                int order = x == null ? (y == null ? 0 : -1) : y == null ? 1
                        : x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable) x).compareTo(y) : x.toString().compareTo(y.toString());
                return ascending ? order : -order;
            }
        });
        fireTableDataChanged();
    }
}
