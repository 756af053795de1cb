// Stand-in for the framework's relational store API (NmsUtil.relapi): plain JDBC on the pooled connection, scrollable statements.
package com.adventnet.nms.store.relational;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;

public class RelationalAPI {

    private ConnectionPool pool;
    /** Statements by id; shared, so the ids kept by singletons stay valid when the database is connected again. */
    private static Vector registered = new Vector();

    public RelationalAPI(ConnectionPool pool) {
        this.pool = pool;
    }

    public ConnectionPool getConnectionPool() {
        return pool;
    }

    public PreparedStatement getPreparedStatement(String sql) throws SQLException {
        return pool.getConnection().prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    public ResultSet executeQuery(PreparedStatement stmt) throws SQLException {
        return stmt.executeQuery();
    }

    public int executeUpdate(PreparedStatement stmt) throws SQLException {
        return stmt.executeUpdate();
    }

    public boolean execute(String sql) throws SQLException {
        Statement stmt = pool.getConnection().createStatement();
        try {
            return stmt.execute(sql);
        } finally {
            stmt.close();
        }
    }

    public ResultSet query(String sql) throws SQLException {
        return createStatement().executeQuery(sql);
    }

    /** Runs any statement; the caller reads a SELECT's rows with getResultSet() and closes the statement. */
    public Statement query(String sql, boolean scrollable) throws SQLException {
        Statement stmt = createStatement();
        stmt.execute(sql);
        return stmt;
    }

    private Statement createStatement() throws SQLException {
        return pool.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    public int getPreparedStatementID(String sql) {
        synchronized (registered) {
            int id = registered.indexOf(sql);
            if (id < 0) {
                registered.addElement(sql);
                id = registered.size() - 1;
            }
            return id;
        }
    }

    public PreparedStatementWrapper fetchPreparedStatement(int id) {
        try {
            return new PreparedStatementWrapper(getPreparedStatement((String) registered.elementAt(id)));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void returnPreparedStatement(PreparedStatementWrapper wrapper) {
        try {
            if (wrapper != null) {
                wrapper.getPreparedStatement().close();
            }
        } catch (SQLException e) {
        }
    }
}
