// Stand-in for the persistence layer's update query: no criteria updates every row.
package com.adventnet.ds.query;

import java.util.List;
import java.util.Vector;

public class UpdateQueryImpl implements UpdateQuery {

    private String tableName;
    private Vector columns = new Vector();
    private Vector values = new Vector();
    private Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    public void setUpdateColumn(String column, Object value) {
        columns.addElement(column);
        values.addElement(value);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public String toSQL(List params) {
        StringBuffer sql = new StringBuffer("UPDATE ").append(tableName).append(" SET ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(columns.elementAt(i)).append(" = ?");
            params.add(values.elementAt(i));
        }
        if (criteria != null) {
            sql.append(" WHERE ").append(criteria.toSQL(params));
        }
        return sql.toString();
    }
}
