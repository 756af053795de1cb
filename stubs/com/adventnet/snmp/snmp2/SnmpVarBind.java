// Stand-in for the SNMP API's variable binding: an object identifier and its value.
package com.adventnet.snmp.snmp2;

public class SnmpVarBind {

    private SnmpOID oid;
    private SnmpVar variable;

    public SnmpVarBind(SnmpOID oid, SnmpVar variable) {
        this.oid = oid;
        this.variable = variable;
    }

    public SnmpOID getObjectID() {
        return oid;
    }

    public SnmpVar getVariable() {
        return variable;
    }
}
