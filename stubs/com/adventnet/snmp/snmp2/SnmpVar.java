// Stand-in for the SNMP API's value of a variable, as its text.
package com.adventnet.snmp.snmp2;

public class SnmpVar {

    private String value;

    public SnmpVar(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
