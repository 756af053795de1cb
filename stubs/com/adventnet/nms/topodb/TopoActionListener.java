// Stand-in for the framework's topology action listener hook, told of each change with the object before and after it.
package com.adventnet.nms.topodb;

public interface TopoActionListener {

    void update(TopoNotificationEvent event);
}
