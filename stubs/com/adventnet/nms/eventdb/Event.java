// Stand-in for the framework's event: its fields are properties (id, source, entity, category, severity with its name stringseverity, text, time) next to any others the raiser sets, e.g. ALARMCODE.
package com.adventnet.nms.eventdb;

import java.io.Serializable;
import java.util.Properties;

import com.adventnet.nms.severity.SeverityInfo;

public class Event implements Serializable {

    private Properties props = new Properties();

    /** A copy of all fields. */
    public Properties getProperties() {
        return (Properties) props.clone();
    }

    /** The given fields are set; the others keep their values. A severity sets its name too, and a name its number. */
    public void setProperties(Properties p) {
        props.putAll(p);
        if (p.getProperty("severity") == null && p.getProperty("stringseverity") != null) {
            setSeverity(SeverityInfo.getInstance().getValue(p.getProperty("stringseverity")));
        } else if (p.getProperty("severity") != null && p.getProperty("stringseverity") == null) {
            setSeverity(getSeverity());
        }
    }

    /** Sets one property; null removes it. */
    public void set(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
    }

    private long number(String key) {
        try {
            return Long.parseLong(props.getProperty(key));
        } catch (Exception e) {
            return -1;
        }
    }

    public int getId() {
        return (int) number("id");
    }

    public void setId(int id) {
        set("id", String.valueOf(id));
    }

    public String getSource() {
        return props.getProperty("source");
    }

    public void setSource(String source) {
        set("source", source);
    }

    public String getEntity() {
        return props.getProperty("entity");
    }

    public void setEntity(String entity) {
        set("entity", entity);
    }

    public String getCategory() {
        return props.getProperty("category");
    }

    public void setCategory(String category) {
        set("category", category);
    }

    public int getSeverity() {
        return (int) number("severity");
    }

    public void setSeverity(int severity) {
        set("severity", String.valueOf(severity));
        set("stringseverity", SeverityInfo.getInstance().getName(severity));
    }

    public String getText() {
        return props.getProperty("text");
    }

    public void setText(String text) {
        set("text", text);
    }

    public long getTime() {
        return number("time");
    }

    public void setTime(long time) {
        set("time", String.valueOf(time));
    }

    /** The trap an event was raised from; events raised by the server carry none. */
    public Object getSnmpPDU() {
        return null;
    }

    public String toLogString() {
        return getSource() + " " + getEntity() + " " + props.getProperty("stringseverity") + " " + getText();
    }
}
