// Stand-in for the SNMP API's notice of table rows read (first to last row), or of the end of the table.
package com.adventnet.snmp.beans;

import java.util.EventObject;

public class SnmpTableEvent extends EventObject {

    private int firstRow;
    private int lastRow;
    private boolean endOfTable;

    public SnmpTableEvent(SnmpTable table, int firstRow, int lastRow, boolean endOfTable) {
        super(table);
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.endOfTable = endOfTable;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public boolean isEndOfTable() {
        return endOfTable;
    }
}
