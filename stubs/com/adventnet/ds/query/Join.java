// Stand-in for the persistence layer's join of two tables: type 1 LEFT OUTER, type 2 INNER.
package com.adventnet.ds.query;

import java.util.List;

public class Join {

    private String baseTable;
    private String referencedTable;
    private Criteria criteria;
    private String[] baseColumns;
    private String[] referencedColumns;
    private int type;

    public Join(String baseTable, String referencedTable, Criteria criteria, int type) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.criteria = criteria;
        this.type = type;
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int type) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.type = type;
    }

    public String getBaseTable() {
        return baseTable;
    }

    public String getReferencedTable() {
        return referencedTable;
    }

    public String[] getBaseColumns() {
        return baseColumns;
    }

    public String[] getReferencedColumns() {
        return referencedColumns;
    }

    public String toSQL(List params) {
        StringBuffer sql = new StringBuffer(type == 1 ? " LEFT OUTER JOIN " : " INNER JOIN ");
        sql.append(referencedTable).append(" ON ");
        if (criteria != null) {
            return sql.append(criteria.toSQL(params)).toString();
        }
        for (int i = 0; i < baseColumns.length; i++) {
            if (i > 0) {
                sql.append(" AND ");
            }
            sql.append(baseTable).append('.').append(baseColumns[i]).append(" = ").append(referencedTable).append('.').append(referencedColumns[i]);
        }
        return sql.toString();
    }
}
