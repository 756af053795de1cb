// Stand-in for the framework's poll: what to collect (name, oid) from which agent, how often (period, seconds) and by which protocol (SNMP, v1, community public, port 161 unless set); its key is name, agent and oid separated by tabs. Its fields are properties named as the columns of table PolledData.
package com.adventnet.nms.poll;

import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PolledData implements Serializable {

    private Properties props = new Properties();

    public PolledData() {
        setActive(true);
        setPeriod(300);
        setProtocol("SNMP");
        setSnmpVersion("v1");
        setCommunity("public");
        setPort(161);
    }

    public String getKey() {
        return getName() + "\t" + getAgent() + "\t" + getOid();
    }

    /** A copy of the fields. */
    public Properties getProperties() {
        return (Properties) props.clone();
    }

    /** The given fields are set; the others keep their values. */
    public void setProperties(Properties p) {
        props.putAll(p);
    }

    private String get(String key) {
        return props.getProperty(key);
    }

    private void set(String key, Object value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value.toString());
        }
    }

    private long number(String key) {
        try {
            return Long.parseLong(get(key).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public long getId() {
        return number("id");
    }

    public void setId(long id) {
        set("id", Long.valueOf(id));
    }

    public String getName() {
        return get("name");
    }

    public void setName(String name) {
        set("name", name);
    }

    public String getAgent() {
        return get("agent");
    }

    public void setAgent(String agent) {
        set("agent", agent);
    }

    public String getOid() {
        return get("oid");
    }

    public void setOid(String oid) {
        set("oid", oid);
    }

    public int getPeriod() {
        return (int) number("period");
    }

    public void setPeriod(long seconds) {
        set("period", Long.valueOf(seconds));
    }

    public String getPolicyName() {
        return get("policyName");
    }

    public void setPolicyName(String policyName) {
        set("policyName", policyName);
    }

    public long getLastTimeValue() {
        return number("lastTimeValue");
    }

    public String getProtocol() {
        return get("protocol");
    }

    public void setProtocol(String protocol) {
        set("protocol", protocol);
    }

    public boolean getActive() {
        return "true".equals(get("active"));
    }

    public void setActive(boolean active) {
        set("active", Boolean.valueOf(active));
    }

    public int getPort() {
        return (int) number("port");
    }

    public void setPort(int port) {
        set("port", Integer.valueOf(port));
    }

    public String getCommunity() {
        return get("community");
    }

    public void setCommunity(String community) {
        set("community", community);
    }

    public String getSnmpVersion() {
        return get("snmpVersion");
    }

    public void setSnmpVersion(String version) {
        set("snmpVersion", version);
    }

    public String getGroupName() {
        return get("groupName");
    }

    public void setGroupName(String groupName) {
        set("groupName", groupName);
    }

    public boolean getSaveAbsolutes() {
        return "true".equals(get("saveAbsolutes"));
    }

    public void setSaveAbsolutes(boolean saveAbsolutes) {
        set("saveAbsolutes", Boolean.valueOf(saveAbsolutes));
    }

    public String getSuffix() {
        return get("suffix");
    }

    public void setSuffix(String suffix) {
        set("suffix", suffix);
    }

    public String getParentObj() {
        return get("parentObj");
    }

    public void setParentObj(String parentObj) {
        set("parentObj", parentObj);
    }

    public boolean getIsMultiplePolledData() {
        return "true".equals(get("isMultiplePolledData"));
    }

    public void setIsMultiplePolledData(boolean multiple) {
        set("isMultiplePolledData", Boolean.valueOf(multiple));
    }

    public boolean getThreshold() {
        return "true".equals(get("threshold"));
    }

    public void setThreshold(boolean threshold) {
        set("threshold", Boolean.valueOf(threshold));
    }

    public int getFailureThreshold() {
        return (int) number("failureThreshold");
    }

    public void setFailureThreshold(int failureThreshold) {
        set("failureThreshold", Integer.valueOf(failureThreshold));
    }

    public Vector getThresholdNames() {
        Vector names = new Vector();
        StringTokenizer tok = new StringTokenizer(get("thresholdNames") == null ? "" : get("thresholdNames"), ",");
        while (tok.hasMoreTokens()) {
            names.addElement(tok.nextToken());
        }
        return names;
    }

    public void setThresholdNames(Vector names) {
        StringBuffer list = new StringBuffer();
        for (int i = 0; names != null && i < names.size(); i++) {
            list.append(i > 0 ? "," : "").append(names.elementAt(i));
        }
        set("thresholdNames", list.toString());
    }

    public int getPreviousSeverity() {
        return (int) number("previousSeverity");
    }

    public void setPreviousSeverity(int severity) {
        set("previousSeverity", Integer.valueOf(severity));
    }

    public String getDnsName() {
        return get("dnsName") == null ? getAgent() : get("dnsName");
    }

    /** The instance a single value is collected for; "" for the object itself. */
    public String getInstance() {
        return get("instance") == null ? "" : get("instance");
    }

    public String toString() {
        return getKey();
    }
}
