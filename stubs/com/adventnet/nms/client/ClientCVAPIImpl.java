// Stand-in for the framework's client of a custom-view API: looks the server's API up in the RMI registry of the server host and reads the objects of a filter from it.
package com.adventnet.nms.client;

import java.rmi.Naming;
import java.util.Properties;
import java.util.Vector;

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

    /** The properties of each one that matches the criteria; empty, after a dialog, when the server cannot be reached. */
    public Vector getObjects(Properties criteria) {
        try {
            return serverCVApi.getObjects(user, criteria);
        } catch (Exception e) {
            showDialog();
            return new Vector();
        }
    }

    /** Tells the user that the server cannot be reached. */
    protected void showDialog() {
        NmsClientUtil.showError(NmsClientUtil.GetString("The connection to the server is lost."));
    }
}
