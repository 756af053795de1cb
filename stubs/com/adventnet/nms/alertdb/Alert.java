// Stand-in for the framework's alert: the state of one entity, made from its latest event (whose properties it keeps, e.g. ALARMCODE), with who last changed it.
package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.Event;

public class Alert extends Event {

    public String getWho() {
        return getProperties().getProperty("who");
    }

    public void setWho(String who) {
        set("who", who);
    }

    public int getPreviousSeverity() {
        String prev = getProperties().getProperty("previousSeverity");
        return prev == null ? -1 : Integer.parseInt(prev);
    }

    public void setPreviousSeverity(int severity) {
        set("previousSeverity", String.valueOf(severity));
    }
}
