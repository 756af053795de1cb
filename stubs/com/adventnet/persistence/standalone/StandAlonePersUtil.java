// Stand-in for the persistence layer's stand-alone start: the persistence layer works on the database the given params file names.
package com.adventnet.persistence.standalone;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.persistence.TableInfo;

public class StandAlonePersUtil {

    public static void initialize(String databaseParamsFile) throws Exception {
        ConnectionPool pool = new ConnectionPool(databaseParamsFile);
        pool.getConnection();
        TableInfo.setConnectionPool(pool);
    }
}
