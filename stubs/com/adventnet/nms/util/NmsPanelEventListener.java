// Stand-in for the framework's listener of panel events (the client's main panel).
package com.adventnet.nms.util;

public interface NmsPanelEventListener {

    void handleNmsPanelEvent(NmsPanelEvent event);
}
