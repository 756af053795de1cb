// Stand-in for the persistence layer's container of rows of several tables.
package com.adventnet.persistence;

import java.util.Iterator;
import java.util.List;

import com.adventnet.ds.query.Criteria;

public interface DataObject {

    void addRow(Row row);

    /** Copies the values set on row into the row of its table with the same primary key (or, without one, the first row). */
    void updateRow(Row row);

    /** Removes the table's rows; only a null criteria (all rows) is used. */
    void deleteRows(String tableName, Criteria criteria);

    Iterator getRows(String tableName);

    Row getFirstRow(String tableName);

    Object getFirstValue(String tableName, String columnName);

    /** The row of tableName linked to row by a join of the query or a foreign key. */
    Row getRow(String tableName, Row row);

    int size(String tableName);

    boolean isEmpty();

    boolean containsTable(String tableName);

    /** Every row, in the order they were added. */
    List getAllRows();

    void setJoins(List joins);
}
