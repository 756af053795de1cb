// Stand-in for the persistence layer's ALTER TABLE query: operation 1 adds a column, 2 modifies it; CHAR becomes VARCHAR.
package com.adventnet.ds.query;

public class AlterTableQueryImpl implements AlterTableQuery {

    private String tableName;
    private String columnName;
    private int operation;
    private String dataType;
    private Integer maxLength;
    private boolean nullable;

    public AlterTableQueryImpl(String tableName, String columnName, int operation) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.operation = operation;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getTableName() {
        return tableName;
    }

    public String toSQL() {
        String type = dataType.equals("CHAR") ? "VARCHAR(" + (maxLength == null ? 255 : maxLength.intValue()) + ")" : dataType;
        return "ALTER TABLE " + tableName + (operation == 1 ? " ADD COLUMN " : " MODIFY COLUMN ") + columnName + " " + type + (nullable ? " NULL" : "");
    }
}
