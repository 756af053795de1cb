// Stand-in for the framework's reader of conf/mapIcon.data: "type=icon file" lines, in file order.
package com.adventnet.nms.map.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

public class MapIconDataReader {

    private Vector types = new Vector();

    public MapIconDataReader(URL url) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#")) {
                types.addElement(line.substring(0, eq).trim());
            }
        }
        in.close();
    }

    public Vector getObjTypes() {
        return types;
    }
}
