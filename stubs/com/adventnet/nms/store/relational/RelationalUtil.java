// Stand-in for the framework's mapping of object property names to table column names (the tables name their columns as the properties).
package com.adventnet.nms.store.relational;

public class RelationalUtil {

    public static String getAlias(String fieldName) {
        return fieldName;
    }
}
