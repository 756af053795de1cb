// Stand-in for the framework's JDBC connection pool: one shared connection to the database named in conf/database_params.conf.
package com.adventnet.management.transaction;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import com.adventnet.nms.util.NmsUtil;

public class ConnectionPool {

    private static ConnectionPool pool;
    private Properties params = new Properties();
    private Connection connection;

    /** A pool on the database named by the url, username and password of the file. */
    public ConnectionPool(String paramsFile) {
        try {
            FileInputStream in = new FileInputStream(paramsFile);
            params.load(in);
            in.close();
        } catch (Exception e) {
            System.err.println("Cannot read " + paramsFile + ": " + e);
        }
    }

    public static synchronized ConnectionPool getInstance() {
        if (pool == null) {
            pool = new ConnectionPool(NmsUtil.AIM_ROOT + "conf/database_params.conf");
        }
        return pool;
    }

    /** The database URL; the system property db.url overrides the conf file. */
    public String getURL() {
        return System.getProperty("db.url", params.getProperty("url"));
    }

    /** The shared connection. */
    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || !connection.isValid(2)) {
            connection = openConnection();
        }
        return connection;
    }

    /** A connection of its own, which the caller closes. */
    public Connection openConnection() throws SQLException {
        return DriverManager.getConnection(getURL(), params.getProperty("username"), params.getProperty("password"));
    }

    public synchronized void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
        }
        connection = null;
    }
}
