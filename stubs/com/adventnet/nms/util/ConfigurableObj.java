// Stand-in for the framework's interface of objects configured by properties and stored in encoded form, e.g. filter actions.
package com.adventnet.nms.util;

import java.io.IOException;
import java.util.Properties;

public interface ConfigurableObj {

    Properties getProperties();

    void setProperties(Properties p);

    byte[] encodeObj();

    void decodeObj(byte[] data) throws IOException;
}
