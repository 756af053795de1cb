// Stand-in for the persistence layer's select query.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    List getJoins();

    /** The SELECT text with ? for each value, whose values are appended to params. */
    String toSQL(List params);
}
