// Stand-in for the framework's server side of the alerts' custom view (RMI name "AlertCustomViewAPI"): an alert's properties by its entity, or those of the alerts that match a filter, from "AlertAPI".
package com.adventnet.nms.fe.alert;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.fe.common.CustomViewAPI;
import com.adventnet.nms.util.NmsUtil;

public class AlertCustomViewAPIImpl extends UnicastRemoteObject implements CustomViewAPI {

    public AlertCustomViewAPIImpl() throws RemoteException {
    }

    /** Null when there is no such alert. */
    public Properties getPropertiesOfObject(String user, String entity) throws RemoteException {
        try {
            Alert alert = ((AlertAPI) NmsUtil.getAPI("AlertAPI")).get(entity);
            return alert == null ? null : alert.getProperties();
        } catch (Exception e) {
            throw new RemoteException("Cannot read alert " + entity, e);
        }
    }

    public Vector getObjects(String user, Properties criteria) throws RemoteException {
        try {
            Vector alerts = ((AlertAPI) NmsUtil.getAPI("AlertAPI")).getObjects("Alert", criteria);
            Vector found = new Vector();
            for (int i = 0; i < alerts.size(); i++) {
                found.addElement(((Alert) alerts.elementAt(i)).getProperties());
            }
            return found;
        } catch (Exception e) {
            throw new RemoteException("Cannot read the alerts", e);
        }
    }
}
