// Stand-in for the framework's fault manager: stores a changed alert for a user and tells the alert listeners of it as a single-alert change.
package com.adventnet.nms.alertdb;

public class FaultMgr {

    private AlertAPI alerts;

    public FaultMgr(AlertAPI alerts) {
        this.alerts = alerts;
    }

    public void updateAlert(Alert alert, String user, boolean notify, boolean unlock) throws Exception {
        alerts.store(alert, AlertActionInformer.MODIFY, notify);
        if (unlock) {
            alerts.unlock(alert);
        }
    }
}
