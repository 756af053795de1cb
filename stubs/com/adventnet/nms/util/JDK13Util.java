// Stand-in for the framework's JDK helpers: the listeners of a type in a listener list.
package com.adventnet.nms.util;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

public class JDK13Util {

    public static EventListener[] getListeners(EventListenerList list, Class type) {
        return list.getListeners(type);
    }
}
