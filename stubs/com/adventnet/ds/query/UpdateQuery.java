// Stand-in for the persistence layer's update query.
package com.adventnet.ds.query;

import java.util.List;

public interface UpdateQuery {

    void setUpdateColumn(String column, Object value);

    void setCriteria(Criteria criteria);

    /** The UPDATE text with ? for each value, whose values are appended to params. */
    String toSQL(List params);
}
