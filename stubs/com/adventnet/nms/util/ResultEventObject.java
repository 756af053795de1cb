// Stand-in for the framework's message pushed by the server: its type and data.
package com.adventnet.nms.util;

import java.io.ByteArrayInputStream;

public class ResultEventObject {

    private int type;
    private byte[] data;

    public ResultEventObject(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getEventType() {
        return type;
    }

    public ByteArrayInputStream getResultEventData() {
        return new ByteArrayInputStream(data);
    }
}
