// Stand-in for the framework's menu: a JMenu with the item run on a double click and whether it is enabled for several selected objects.
package com.adventnet.nms.util;

import javax.swing.JMenu;

public class NmsMenu extends JMenu {

    public String doubleClickMenuItem;
    private boolean stateOnMultipleSelection;

    public NmsMenu(String text) {
        super(text);
    }

    public void setStateOnMultipleSelection(boolean state) {
        stateOnMultipleSelection = state;
    }

    public boolean getStateOnMultipleSelection() {
        return stateOnMultipleSelection;
    }
}
