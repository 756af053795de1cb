// Stand-in for the framework's map menu: the menu of that name, read from mapdata/menus/<name>.xml on the web server (MENU-ITEM name, type, value, a submap's newWindow; SEPARATOR); its items act on the map panel.
package com.adventnet.nms.mapui;

import java.util.Vector;

import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsMenu;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

public class MapMenu extends NmsMenu {

    public MapMenuItem doubleClickMenuItem;

    public MapMenu(MapApplet app) {
        super("");
    }

    public MapMenu(String menuName, MapApplet app) {
        super(NmsClientUtil.GetString(menuName));
        setName(menuName);
        try {
            Vector nodes = new XMLDataReader(NmsClientUtil.applet.getDocumentBase() + MapApplet.MAPLET_ROOT + MapApplet.mapDir + "/menus/" + menuName + ".xml").getRootChildNodes(false);
            for (int i = 0; i < nodes.size(); i++) {
                XMLNode node = (XMLNode) nodes.elementAt(i);
                if (node.getNodeName().equals("SEPARATOR")) {
                    addSeparator();
                    continue;
                }
                MapMenuItem item = new MapMenuItem(NmsClientUtil.GetString((String) node.getAttribute("name")));
                item.setApplet(app);
                item.action_type = "true".equals(node.getAttribute("newWindow")) ? "newWindow" : (String) node.getAttribute("type");
                item.action_value = (String) node.getAttribute("value");
                item.addAction(item.action_type, item.action_value);
                item.addActionListener(item);
                if ("true".equals(node.getAttribute("doubleClick"))) {
                    doubleClickMenuItem = item;
                }
                add(item);
                items.addElement(item);
            }
        } catch (Exception e) {
            System.err.println(NmsClientUtil.GetString("Cannot read the map menu ") + menuName + ": " + e);
        }
    }
}
