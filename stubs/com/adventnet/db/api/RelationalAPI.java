// Stand-in for the persistence layer's relational API: SQL of select queries and their result sets.
package com.adventnet.db.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.management.transaction.ConnectionPool;

public class RelationalAPI {

    private static RelationalAPI api = new RelationalAPI();

    public static RelationalAPI getInstance() {
        return api;
    }

    public String getSelectSQL(SelectQuery query) {
        return query.toSQL(new Vector());
    }

    /** A connection of its own, which the caller closes. */
    public Connection getConnection() throws SQLException {
        return ConnectionPool.getInstance().openConnection();
    }

    public DataSet executeQuery(SelectQuery query, Connection connection) throws SQLException {
        Vector params = new Vector();
        PreparedStatement stmt = connection.prepareStatement(query.toSQL(params));
        for (int i = 0; i < params.size(); i++) {
            stmt.setObject(i + 1, params.elementAt(i));
        }
        return new DataSet(stmt.executeQuery(), stmt);
    }
}
