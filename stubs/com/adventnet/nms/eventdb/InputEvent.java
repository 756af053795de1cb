// Stand-in for the framework's event as raised by the server's modules, before the event database stores it.
package com.adventnet.nms.eventdb;

import com.adventnet.nms.severity.SeverityInfo;

public class InputEvent extends Event {

    public InputEvent() {
        setTime(System.currentTimeMillis());
    }

    /** An event of a severity given by name, e.g. "Critical"; node is where it was seen, "" for the source itself. */
    public InputEvent(String category, String text, String severityString, String entity, String node, String source) {
        this();
        setCategory(category);
        setText(text);
        setSeverity(SeverityInfo.getInstance().getValue(severityString));
        setEntity(entity);
        setSource(source);
        if (node != null && node.length() > 0) {
            set("node", node);
        }
    }
}
