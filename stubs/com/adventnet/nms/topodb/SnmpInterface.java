// Stand-in for the framework's interface object read over SNMP: index and description in the interfaces table.
package com.adventnet.nms.topodb;

public class SnmpInterface extends IpAddress {

    public int getIfIndex() {
        return getInt("ifIndex");
    }

    public void setIfIndex(int ifIndex) {
        set("ifIndex", String.valueOf(ifIndex));
    }

    public String getIfDescr() {
        return get("ifDescr");
    }

    public void setIfDescr(String ifDescr) {
        set("ifDescr", ifDescr);
    }
}
