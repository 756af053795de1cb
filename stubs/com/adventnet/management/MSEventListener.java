// Stand-in for the management client's listener of notifications (e.g. TL1 autonomous messages) for a registered request.
package com.adventnet.management;

public interface MSEventListener {

    void setEventResult(Property property, Object event);
}
