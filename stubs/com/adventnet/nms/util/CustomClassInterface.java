// Stand-in for the framework's interface of user classes run from a map menu (INVOKE_CLASS:): they get the selected objects' properties.
package com.adventnet.nms.util;

import java.util.Properties;

public interface CustomClassInterface {

    void setProperties(Properties[] props);
}
