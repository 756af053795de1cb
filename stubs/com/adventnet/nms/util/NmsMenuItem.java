// Stand-in for the framework's menu item: a JMenuItem with its action type and value as the menu file gives them.
package com.adventnet.nms.util;

import javax.swing.JMenuItem;
import javax.swing.event.EventListenerList;

public class NmsMenuItem extends JMenuItem {

    public String action_type;
    public String action_value;
    private boolean stateOnMultipleSelection;

    public NmsMenuItem(String text) {
        super(text);
    }

    public void setStateOnMultipleSelection(boolean state) {
        stateOnMultipleSelection = state;
    }

    public boolean getStateOnMultipleSelection() {
        return stateOnMultipleSelection;
    }

    public EventListenerList getListenerList() {
        return listenerList;
    }
}
