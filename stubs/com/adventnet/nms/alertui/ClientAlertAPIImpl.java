// Stand-in for the framework's client of the alerts' custom-view API (RMI name "AlertCustomViewAPI").
package com.adventnet.nms.alertui;

import com.adventnet.nms.client.ClientCVAPIImpl;

public class ClientAlertAPIImpl extends ClientCVAPIImpl {

    public ClientAlertAPIImpl(String host, String user) {
        super(host, 1099, user);
    }

    protected String getLookupName() {
        return "AlertCustomViewAPI";
    }
}
