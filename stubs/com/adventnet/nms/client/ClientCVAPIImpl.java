// Stand-in for the framework's client of a custom-view API: looks the server's API up in the RMI registry of the server host.
package com.adventnet.nms.client;

import java.rmi.Naming;

import com.adventnet.nms.fe.common.CustomViewAPI;
import com.adventnet.nms.util.NmsClientUtil;

public abstract class ClientCVAPIImpl {

    protected CustomViewAPI serverCVApi;
    protected String user;

    public ClientCVAPIImpl(String host, int port, String user) {
        this.user = user;
        try {
            serverCVApi = (CustomViewAPI) Naming.lookup("rmi://" + host + ":" + port + "/" + getLookupName());
        } catch (Exception e) {
            System.err.println(NmsClientUtil.GetString("Cannot reach ") + getLookupName() + ": " + e);
        }
    }

    public ClientCVAPIImpl(String host, int port, String user, String password) throws Exception {
        this.user = user;
        serverCVApi = (CustomViewAPI) Naming.lookup("rmi://" + host + ":" + port + "/" + getLookupName());
    }

    protected abstract String getLookupName();

    /** Tells the user that the server cannot be reached. */
    protected void showDialog() {
        NmsClientUtil.showError(NmsClientUtil.GetString("The connection to the server is lost."));
    }
}
