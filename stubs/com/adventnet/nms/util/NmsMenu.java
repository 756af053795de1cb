// Stand-in for the framework's menu: a JMenu with the item run on a double click, its state (HIDE, DISABLE) when several objects are selected, its items and whether the object menu is appended to it.
package com.adventnet.nms.util;

import java.util.Vector;

import javax.swing.JMenu;

public class NmsMenu extends JMenu {

    public String doubleClickMenuItem;
    private String stateOnMultipleSelection;
    private boolean appendObjectMenu;
    public Vector items = new Vector();

    public NmsMenu(String text) {
        super(text);
    }

    public void setStateOnMultipleSelection(String state) {
        stateOnMultipleSelection = state;
    }

    public String getStateOnMultipleSelection() {
        return stateOnMultipleSelection;
    }

    public void setAppendObjectMenu(boolean append) {
        appendObjectMenu = append;
    }

    public boolean getAppendObjectMenu() {
        return appendObjectMenu;
    }
}
