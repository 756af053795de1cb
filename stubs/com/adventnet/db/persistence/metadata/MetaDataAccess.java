// Stand-in for the persistence layer's metadata access: runs ALTER TABLE and makes the persistence layer read the table anew.
package com.adventnet.db.persistence.metadata;

import java.sql.Statement;

import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.persistence.TableInfo;

public class MetaDataAccess {

    public static void alterTable(AlterTableQuery query) throws Exception {
        Statement stmt = TableInfo.getConnection().createStatement();
        try {
            stmt.execute(query.toSQL());
        } finally {
            stmt.close();
            TableInfo.forget(query.getTableName());
        }
    }
}
