// Stand-in for the framework's series of values collected for one poll.
package com.adventnet.nms.poll;

public class CollectedData {

    private Object[] values;

    public CollectedData(Object[] values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }
}
