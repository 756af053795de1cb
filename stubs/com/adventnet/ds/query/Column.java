// Stand-in for the persistence layer's query column: "table.column", "table.*" or COUNT(...), with an optional alias.
package com.adventnet.ds.query;

public class Column {

    private String tableName;
    private String columnName;
    private boolean count;
    private String alias;

    public Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public Column count() {
        Column c = new Column(tableName, columnName);
        c.count = true;
        return c;
    }

    public void setColumnAlias(String alias) {
        this.alias = alias;
    }

    /** The column as it stands in SQL. */
    public String toSQL() {
        String name = tableName == null ? columnName : tableName + "." + columnName;
        if (count) {
            name = "COUNT(" + name + ")";
        }
        return alias == null ? name : name + " AS " + alias;
    }
}
