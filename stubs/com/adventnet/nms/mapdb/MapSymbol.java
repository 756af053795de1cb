// Stand-in for the framework's map symbol: a managed object's place on a map; its fields are properties named as the columns of table MapSymbol (mapdb.sql), stored by MapAPI.
package com.adventnet.nms.mapdb;

import java.util.Properties;

public class MapSymbol {

    private Properties props = new Properties();

    /** A copy of the fields. */
    public Properties getProperties() {
        return (Properties) props.clone();
    }

    /** The given fields are set; the others keep their values. */
    public void setProperties(Properties p) {
        props.putAll(p);
    }
}
