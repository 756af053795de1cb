// Stand-in for the framework's menu reader: each MENU element of the file is a menu of its MENU-ITEM (name, command) and SEPARATOR children; the items call the listener.
package com.adventnet.nms.util;

import java.applet.Applet;
import java.awt.event.ActionListener;
import java.util.Vector;

public class XMLMenu {

    public static Vector createMenu(String url, Applet applet, ActionListener listener, Object unused) {
        Vector menus = new Vector();
        try {
            Vector nodes = new XMLDataReader(url).getRootChildNodes(false);
            for (int i = 0; i < nodes.size(); i++) {
                XMLNode node = (XMLNode) nodes.elementAt(i);
                NmsMenu menu = new NmsMenu(NmsClientUtil.GetString((String) node.getAttribute("name")));
                Vector items = node.getChildNodes();
                for (int j = 0; j < items.size(); j++) {
                    XMLNode item = (XMLNode) items.elementAt(j);
                    if (item.getNodeName().equals("SEPARATOR")) {
                        menu.addSeparator();
                        continue;
                    }
                    NmsMenuItem menuItem = new NmsMenuItem(NmsClientUtil.GetString((String) item.getAttribute("name")));
                    menuItem.setActionCommand((String) item.getAttribute("command"));
                    menuItem.addActionListener(listener);
                    menu.add(menuItem);
                }
                menus.addElement(menu);
            }
        } catch (Exception e) {
            System.err.println(NmsClientUtil.GetString("Cannot read the menu file ") + url + ": " + e);
        }
        return menus;
    }
}
