// Stand-in for the management client's result of a request: the answer of the device.
package com.adventnet.management;

public class ManagementServerResultEvent {

    private Object result;

    public ManagementServerResultEvent(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
