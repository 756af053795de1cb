// Stand-in for the SNMP API's interface of classes told of the rows a table poll reads.
package com.adventnet.snmp.beans;

public interface SnmpTableListener {

    void tableChanged(SnmpTableEvent event);
}
