// Stand-in for the framework's server facts: the kind of database it runs on (MariaDB, which speaks MySQL's SQL).
package com.adventnet.nms.util;

public class PureServerUtils {

    public static String getDatabaseName() {
        return "MYSQL";
    }
}
