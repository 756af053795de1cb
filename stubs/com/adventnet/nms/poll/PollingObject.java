// Stand-in for the framework's polling object (policy): which managed objects it is for (criteria on their properties, "*" matches any text), how often, and the polls it gives each of them.
package com.adventnet.nms.poll;

import java.util.Properties;
import java.util.Vector;

public class PollingObject {

    private String name;
    private Properties criteria;
    private int period;
    private Vector collection = new Vector();

    public PollingObject(String name, Properties criteria, int period) {
        this.name = name;
        this.criteria = criteria;
        this.period = period;
    }

    public String getName() {
        return name;
    }

    public Properties getCriteria() {
        return criteria;
    }

    public int getPeriod() {
        return period;
    }

    /** The polls it gives: name, oid, protocol and Active of each. */
    public Vector getCollectionCriteria() {
        return collection;
    }
}
