// Stand-in for the framework's base of policies: a task with properties that the policy store runs.
package com.adventnet.management.policydb;

import java.util.Properties;

public abstract class Policy {

    private Properties props = new Properties();

    public Properties getProperties() {
        return (Properties) props.clone();
    }

    public void setProperties(Properties p) {
        props.putAll(p);
    }

    public abstract void executePolicy() throws Exception;
}
