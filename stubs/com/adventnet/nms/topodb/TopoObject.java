// Stand-in for the framework's topology object: address and SNMP settings of a network element.
package com.adventnet.nms.topodb;

public class TopoObject extends ManagedObject {

    public TopoObject() {
        setIsSNMP(false);
        setIsRouter(false);
    }

    public String getIpAddress() {
        return get("ipAddress");
    }

    public void setIpAddress(String ipAddress) {
        set("ipAddress", ipAddress);
    }

    public boolean getIsSNMP() {
        return getBoolean("isSNMP");
    }

    public void setIsSNMP(boolean isSNMP) {
        set("isSNMP", String.valueOf(isSNMP));
    }

    public boolean getIsRouter() {
        return getBoolean("isRouter");
    }

    public void setIsRouter(boolean isRouter) {
        set("isRouter", String.valueOf(isRouter));
    }

    public String getCommunity() {
        return get("community");
    }

    public void setCommunity(String community) {
        set("community", community);
    }

    public int getSnmpport() {
        return getInt("snmpport");
    }

    public void setSnmpport(int port) {
        set("snmpport", String.valueOf(port));
    }

    public String getSysDescr() {
        return get("sysDescr");
    }

    public void setSysDescr(String sysDescr) {
        set("sysDescr", sysDescr);
    }

    public String getSysOID() {
        return get("sysOID");
    }

    public void setSysOID(String sysOID) {
        set("sysOID", sysOID);
    }

    public String getSysName() {
        return get("sysName");
    }

    public void setSysName(String sysName) {
        set("sysName", sysName);
    }
}
