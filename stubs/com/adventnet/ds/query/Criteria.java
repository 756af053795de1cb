// Stand-in for the persistence layer's criteria: terms joined by AND. Comparators: 0 equal (a null value: IS NULL), 4 >=, 5 >, 6 <=, 8 IN (an array).
package com.adventnet.ds.query;

import java.util.List;
import java.util.Vector;

public class Criteria {

    private static final String[] OPERATORS = {"=", null, null, null, ">=", ">", "<=", null, "IN"};

    private Vector columns = new Vector();
    private Vector values = new Vector();
    private Vector comparators = new Vector();

    public Criteria(Column column, Object value, int comparator) {
        if (comparator < 0 || comparator >= OPERATORS.length || OPERATORS[comparator] == null) {
            throw new IllegalArgumentException("Unknown comparator " + comparator);
        }
        columns.addElement(column);
        values.addElement(value);
        comparators.addElement(Integer.valueOf(comparator));
    }

    public Criteria and(Column column, Object value, int comparator) {
        Criteria next = new Criteria(column, value, comparator);
        next.columns.addAll(0, columns);
        next.values.addAll(0, values);
        next.comparators.addAll(0, comparators);
        return next;
    }

    /** The WHERE text with ? for each value, whose values are appended to params. */
    public String toSQL(List params) {
        StringBuffer sql = new StringBuffer();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(" AND ");
            }
            Column column = (Column) columns.elementAt(i);
            Object value = values.elementAt(i);
            int comparator = ((Integer) comparators.elementAt(i)).intValue();
            sql.append(column.toSQL());
            if (value == null && comparator == 0) {
                sql.append(" IS NULL");
            } else if (value instanceof Column) {
                sql.append(' ').append(OPERATORS[comparator]).append(' ').append(((Column) value).toSQL());
            } else if (comparator == 8) {
                Object[] list = (Object[]) value;
                sql.append(" IN (");
                for (int j = 0; j < list.length; j++) {
                    sql.append(j == 0 ? "?" : ", ?");
                    params.add(list[j]);
                }
                sql.append(')');
            } else {
                sql.append(' ').append(OPERATORS[comparator]).append(" ?");
                params.add(value);
            }
        }
        return sql.toString();
    }

    /** The table of the first term. */
    public String getTableName() {
        return ((Column) columns.elementAt(0)).getTableName();
    }
}
