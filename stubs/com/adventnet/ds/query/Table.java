// Stand-in for the persistence layer's query table.
package com.adventnet.ds.query;

public class Table {

    private String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
