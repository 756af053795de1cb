// Stand-in for the framework's event a panel sends to the client's main panel (an Event with its id and argument).
package com.adventnet.nms.util;

import java.awt.Event;

public class NmsPanelEvent {

    private Event event;

    public NmsPanelEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
