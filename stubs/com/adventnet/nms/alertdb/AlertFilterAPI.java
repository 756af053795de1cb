// Stand-in for the framework's alert filter store ("AlertFilterAPI"), kept like the event filters.
package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.EventFilterAPI;

public class AlertFilterAPI extends EventFilterAPI {

    public AlertFilterAPI() {
        super("alert");
    }
}
