// Stand-in for the SNMP API's table bean: reads the given rows (instance indexes) of the given columns with one GET a row, then tells its listeners of the rows and of the end of the table.
package com.adventnet.snmp.beans;

import java.util.Vector;

public class SnmpTable {

    private SnmpTarget target = new SnmpTarget();
    private String[] columns = new String[0];
    private String[] rows = new String[0];
    private Vector values = new Vector();
    private Vector listeners = new Vector();

    public void setTargetHost(String host) {
        target.setTargetHost(host);
    }

    public void setTargetPort(int port) {
        target.setTargetPort(port);
    }

    public void setCommunity(String community) {
        target.setCommunity(community);
    }

    public void setColumnOIDs(String[] columns) {
        this.columns = columns;
    }

    public void setRowIndexes(String[] rows) {
        this.rows = rows;
    }

    public void addSnmpTableListener(SnmpTableListener listener) {
        listeners.addElement(listener);
    }

    public void removeSnmpTableListener(SnmpTableListener listener) {
        listeners.removeElement(listener);
    }

    /** Reads the rows the agent answers for, then tells the listeners. */
    public void startPollingTable() {
        target.setAttemptPartial(true);
        for (int r = 0; r < rows.length; r++) {
            String[] oids = new String[columns.length];
            for (int c = 0; c < columns.length; c++) {
                oids[c] = columns[c] + "." + rows[r];
            }
            target.setObjectIDList(oids);
            String[] row = target.snmpGetList();
            if (row != null) {
                values.addElement(row);
            }
        }
        Object[] told = listeners.toArray();
        for (int i = 0; i < told.length; i++) {
            if (!values.isEmpty()) {
                ((SnmpTableListener) told[i]).tableChanged(new SnmpTableEvent(this, 0, values.size() - 1, false));
            }
            ((SnmpTableListener) told[i]).tableChanged(new SnmpTableEvent(this, -1, -1, true));
        }
    }

    public Object getValueAt(int row, int column) {
        return ((String[]) values.elementAt(row))[column];
    }

    public void releaseResources() {
        target.releaseResources();
    }
}
