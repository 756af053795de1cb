// Stand-in for the framework's handle on a registered prepared statement.
package com.adventnet.management.transaction;

import java.sql.PreparedStatement;

public class PreparedStatementWrapper {

    private PreparedStatement statement;

    public PreparedStatementWrapper(PreparedStatement statement) {
        this.statement = statement;
    }

    public PreparedStatement getPreparedStatement() {
        return statement;
    }
}
