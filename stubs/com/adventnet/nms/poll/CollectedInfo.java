// Stand-in for the framework's values collected from one agent at one time: for each poll (by key), a value for each instance.
package com.adventnet.nms.poll;

import java.util.Hashtable;
import java.util.Vector;

public class CollectedInfo {

    private String agent;
    private long time;
    private Vector keys = new Vector();
    private Hashtable polls = new Hashtable();
    private Hashtable values = new Hashtable();

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setValue(PolledData pd, long value, String instance) {
        if (!polls.containsKey(pd.getKey())) {
            keys.addElement(pd.getKey());
            polls.put(pd.getKey(), pd);
            values.put(pd.getKey(), new Hashtable());
        }
        ((Hashtable) values.get(pd.getKey())).put(instance, Long.valueOf(value));
    }

    /** The keys of the polls that have values. */
    public Vector getKeys() {
        return keys;
    }

    public PolledData getPolledData(String key) {
        return (PolledData) polls.get(key);
    }

    /** Instance to value (Long) of a poll. */
    public Hashtable getInstanceValuePair(String key) {
        return (Hashtable) values.get(key);
    }
}
