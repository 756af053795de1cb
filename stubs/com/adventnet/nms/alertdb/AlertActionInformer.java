// Stand-in for the framework's notice of an alert change: alerts raised or changed by events come as a batch, a change made through the fault manager or the alert API as a single alert.
package com.adventnet.nms.alertdb;

import java.util.Vector;

public class AlertActionInformer {

    public static final int ADD = 1;
    public static final int MODIFY = 2;
    public static final int DELETE = 3;

    private int operation;
    private Vector alerts = new Vector();
    private boolean batch;

    public AlertActionInformer(int operation, Alert alert, boolean batch) {
        this.operation = operation;
        this.alerts.addElement(alert);
        this.batch = batch;
    }

    public int getOperation() {
        return operation;
    }

    public boolean isBatchUpdate() {
        return batch;
    }

    public Vector getAlertList() {
        return alerts;
    }

    public Alert getAlert() {
        return (Alert) alerts.elementAt(0);
    }
}
