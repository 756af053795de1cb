// Stand-in for the framework's map symbol: an object on a map with its properties (name, objName, label, type, status, menuName, groupName, x, y, ...), its place and whether it is selected; also the object types the map knows (from conf/mapIcon.data).
package com.adventnet.nms.mapui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class MapSymbolComponent {

    static Hashtable objTypes = new Hashtable();
    public static MapApplet app;
    public int x, y, width = 40, height = 40;
    private Properties properties = new Properties();
    private boolean selected;
    private boolean anchored;

    public static void addObjTypes(Vector types) {
        for (int i = 0; i < types.size(); i++) {
            if (!objTypes.containsKey(types.elementAt(i))) {
                objTypes.put(types.elementAt(i), types.elementAt(i));
            }
        }
    }

    /** Each property sets the one of that name; x, y, width and height also place the symbol. */
    public void setProperties(Properties p) {
        for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            setParameter(key, p.getProperty(key));
        }
    }

    public void setParameter(String key, String value) {
        if (value == null) {
            properties.remove(key);
            return;
        }
        properties.setProperty(key, value);
        try {
            if (key.equals("x")) {
                x = Integer.parseInt(value);
            } else if (key.equals("y")) {
                y = Integer.parseInt(value);
            } else if (key.equals("width")) {
                width = Integer.parseInt(value);
            } else if (key.equals("height")) {
                height = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
        }
    }

    public Properties getProperties() {
        Properties p = (Properties) properties.clone();
        p.setProperty("x", String.valueOf(x));
        p.setProperty("y", String.valueOf(y));
        return p;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getUserProperty(String key) {
        return properties.getProperty(key);
    }

    public String getName() {
        return properties.getProperty("name");
    }

    public String getObjName() {
        return properties.getProperty("objName");
    }

    public String getLabel() {
        return properties.getProperty("label", getName());
    }

    public String getType() {
        return properties.getProperty("type");
    }

    public String getMenuName() {
        return properties.getProperty("menuName");
    }

    public String getGroupName() {
        return properties.getProperty("groupName");
    }

    public void setGroupName(String name) {
        setParameter("groupName", name);
    }

    /** The object's status (severity number); -1 when it has none. */
    public int getStatus() {
        try {
            return Integer.parseInt(properties.getProperty("status"));
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getAnchored() {
        return anchored;
    }

    public void setAnchored(boolean anchored) {
        this.anchored = anchored;
    }

    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** The key of the symbol in its map: its name. */
    public String getKey() {
        return getName();
    }
}
