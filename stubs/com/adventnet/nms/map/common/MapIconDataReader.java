// Stand-in for the framework's reader of conf/mapIcon.data: "type=icon file" lines, in file order; each type's properties (iconName).
package com.adventnet.nms.map.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class MapIconDataReader {

    private Vector types = new Vector();
    private Hashtable typeVsProperties = new Hashtable();

    public MapIconDataReader(URL url) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#")) {
                types.addElement(line.substring(0, eq).trim());
                Hashtable p = new Hashtable();
                p.put("iconName", line.substring(eq + 1).trim());
                typeVsProperties.put(line.substring(0, eq).trim(), p);
            }
        }
        in.close();
    }

    public Vector getObjTypes() {
        return types;
    }

    public Hashtable getPropertiesForType(String type) {
        return (Hashtable) typeVsProperties.get(type);
    }

    public Hashtable getTypeVsProperties() {
        return typeVsProperties;
    }
}
