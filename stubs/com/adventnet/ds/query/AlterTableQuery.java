// Stand-in for the persistence layer's ALTER TABLE query.
package com.adventnet.ds.query;

public interface AlterTableQuery {

    void setColumnName(String columnName);

    void setDataType(String dataType);

    void setMaxLength(Integer maxLength);

    void setNullable(boolean nullable);

    String getTableName();

    String toSQL();
}
