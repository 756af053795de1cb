// Stand-in for the framework's client API of events.
package com.adventnet.nms.eventui;

import com.adventnet.nms.eventdb.Event;

public interface ClientEventAPI {

    Event getEvent(String id);
}
