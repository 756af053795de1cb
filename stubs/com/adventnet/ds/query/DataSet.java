// Stand-in for the persistence layer's result set of a select query, read by column alias.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DataSet {

    private ResultSet resultSet;
    private Statement statement;

    public DataSet(ResultSet resultSet, Statement statement) {
        this.resultSet = resultSet;
        this.statement = statement;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public Object getValue(String columnAlias) throws SQLException {
        return resultSet.getObject(columnAlias);
    }

    public void close() throws SQLException {
        resultSet.close();
        statement.close();
    }
}
