// Stand-in for the framework's interface of user classes that a UserFilter action hands events and alerts to.
package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;

public interface FilterClient {

    void init();

    /** The event to go on with, or null to drop it. */
    Event filter(Event event);

    Alert filter(Alert alert);
}
