// Stand-in for the framework's managed object: its fields are properties (the keys are the column names of its table in topodb.sql), stored by TopoAPI.
package com.adventnet.nms.topodb;

import java.util.Properties;
import java.util.StringTokenizer;

import com.adventnet.nms.netwatch.StatusPoller;

public class ManagedObject {

    private Properties props = new Properties();

    public ManagedObject() {
        setClassname(getClass().getName());
        setStatus(5);
        setManaged(true);
        setIsGroup(false);
        setPollInterval(300);
        setStatusPollEnabled(true);
    }

    /** A copy of the fields. */
    public Properties getProperties() {
        return (Properties) props.clone();
    }

    /** The given fields are set; the others keep their values. */
    public void setProperties(Properties p) {
        props.putAll(p);
    }

    protected String get(String key) {
        return props.getProperty(key);
    }

    protected void set(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
    }

    protected int getInt(String key) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    protected boolean getBoolean(String key) {
        return "true".equalsIgnoreCase(get(key));
    }

    protected String[] getList(String key) {
        StringTokenizer tok = new StringTokenizer(get(key) == null ? "" : get(key), ",");
        String[] list = new String[tok.countTokens()];
        for (int i = 0; i < list.length; i++) {
            list[i] = tok.nextToken().trim();
        }
        return list;
    }

    protected void setList(String key, String[] list) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; list != null && i < list.length; i++) {
            buf.append(i > 0 ? "," : "").append(list[i]);
        }
        set(key, buf.toString());
    }

    public String getName() {
        return get("name");
    }

    public void setName(String name) {
        set("name", name);
    }

    public String getKey() {
        return getName();
    }

    public String getDisplayName() {
        return get("displayName") == null ? getName() : get("displayName");
    }

    public void setDisplayName(String displayName) {
        set("displayName", displayName);
    }

    public String getClassname() {
        return get("classname");
    }

    public void setClassname(String classname) {
        set("classname", classname);
    }

    public String getType() {
        return get("type");
    }

    public void setType(String type) {
        set("type", type);
    }

    public int getStatus() {
        return getInt("status");
    }

    public void setStatus(int status) {
        set("status", String.valueOf(status));
    }

    public boolean getManaged() {
        return getBoolean("managed");
    }

    public void setManaged(boolean managed) {
        set("managed", String.valueOf(managed));
    }

    public boolean getIsGroup() {
        return getBoolean("isGroup");
    }

    public void setIsGroup(boolean isGroup) {
        set("isGroup", String.valueOf(isGroup));
    }

    public String[] getGroupMembers() {
        return getList("groupMembers");
    }

    public void setGroupMembers(String[] members) {
        setList("groupMembers", members);
    }

    /** The groups this object belongs to. */
    public String[] getGroupNames() {
        return getList("groupNames");
    }

    public void setGroupNames(String[] groups) {
        setList("groupNames", groups);
    }

    public String getParentKey() {
        return get("parentKey");
    }

    public void setParentKey(String parentKey) {
        set("parentKey", parentKey);
    }

    public String getTester() {
        return get("tester");
    }

    public void setTester(String tester) {
        set("tester", tester);
    }

    public String getUClass() {
        return get("uClass");
    }

    public void setUClass(String uClass) {
        set("uClass", uClass);
    }

    /** Seconds between status polls. */
    public int getPollInterval() {
        return getInt("pollInterval");
    }

    public void setPollInterval(int seconds) {
        set("pollInterval", String.valueOf(seconds));
    }

    public boolean getStatusPollEnabled() {
        return getBoolean("statusPollEnabled");
    }

    public void setStatusPollEnabled(boolean enabled) {
        set("statusPollEnabled", String.valueOf(enabled));
    }

    /** Tests the status now with the object's tester. */
    public void pollStatus() {
        StatusPoller.test(this);
    }
}
