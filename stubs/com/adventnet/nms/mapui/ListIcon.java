// Stand-in for the framework's icons of list views: the "type=icon file" lines of conf/listIcon.data.
package com.adventnet.nms.mapui;

import java.io.StringReader;
import java.util.Properties;

public class ListIcon {

    private Properties icons = new Properties();

    public ListIcon(String content) {
        try {
            icons.load(new StringReader(content));
        } catch (Exception e) {
        }
    }
}
