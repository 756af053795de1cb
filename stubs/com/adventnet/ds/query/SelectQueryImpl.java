// Stand-in for the persistence layer's select query.
package com.adventnet.ds.query;

import java.util.List;
import java.util.Vector;

public class SelectQueryImpl implements SelectQuery {

    private Table table;
    private Vector columns = new Vector();
    private Vector joins = new Vector();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    public void addSelectColumn(Column column) {
        columns.addElement(column);
    }

    public void addJoin(Join join) {
        joins.addElement(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public List getJoins() {
        return joins;
    }

    public String toSQL(List params) {
        StringBuffer sql = new StringBuffer("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(((Column) columns.elementAt(i)).toSQL());
        }
        sql.append(" FROM ").append(table.getTableName());
        for (int i = 0; i < joins.size(); i++) {
            sql.append(((Join) joins.elementAt(i)).toSQL(params));
        }
        if (criteria != null) {
            sql.append(" WHERE ").append(criteria.toSQL(params));
        }
        return sql.toString();
    }
}
