// Stand-in for the TL1 API's header of an output message: source identifier, date (YY-MM-DD) and time (HH:MM:SS).
package com.adventnet.tl1.message;

public class TL1Header {

    private String sourceId;
    private String date;
    private String time;

    public TL1Header(String sourceId, String date, String time) {
        this.sourceId = sourceId;
        this.date = date;
        this.time = time;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
