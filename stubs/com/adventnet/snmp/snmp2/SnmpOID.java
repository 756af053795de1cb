// Stand-in for the SNMP API's object identifier, written with a leading dot.
package com.adventnet.snmp.snmp2;

public class SnmpOID {

    private String oid;

    public SnmpOID(String oid) {
        this.oid = oid.startsWith(".") ? oid : "." + oid;
    }

    public String toString() {
        return oid;
    }
}
