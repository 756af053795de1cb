// Stand-in for the framework's interface of a component edited through a property form (PropForm).
package com.adventnet.nms.util;

import java.awt.Event;
import java.util.Properties;

public interface PropComponent {

    PropForm getPropForm();

    boolean PropAction(Event evt, Object source);

    void setValues();

    Properties getProperties();

    void setProperties(Properties p);
}
