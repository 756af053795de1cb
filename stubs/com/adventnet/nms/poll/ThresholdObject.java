// Stand-in for the framework's threshold: a named rule on collected values (kind, category, threshold and rearm values, messages), kept as properties in table ThresholdObject.
package com.adventnet.nms.poll;

import java.io.Serializable;
import java.util.Properties;

public class ThresholdObject implements Serializable {

    private String name;
    private Properties props = new Properties();

    public ThresholdObject(String name) {
        this.name = name;
        props.setProperty("name", name);
    }

    public String getName() {
        return name;
    }

    public Properties getProperties() {
        return (Properties) props.clone();
    }

    public void setProperties(Properties p) {
        props.putAll(p);
        props.setProperty("name", name);
    }

    public void setKind(String kind) {
        props.setProperty("kind", kind);
    }

    public void setCategory(String category) {
        props.setProperty("category", category);
    }

    public void setMessage(String message) {
        props.setProperty("message", message);
    }

    public void setClrMessage(String message) {
        props.setProperty("clrMessage", message);
    }

    public void setSendClearStatus(boolean send) {
        props.setProperty("sendClear", String.valueOf(send));
    }

    public void setThresholdValue(long value) {
        props.setProperty("thresholdValue", String.valueOf(value));
    }

    public void setRearmValue(long value) {
        props.setProperty("rearmValue", String.valueOf(value));
    }
}
