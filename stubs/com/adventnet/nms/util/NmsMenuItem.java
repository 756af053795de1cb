// Stand-in for the framework's menu item: a JMenuItem with its action type and value as the menu file gives them, and its state (HIDE, DISABLE) when several objects are selected.
package com.adventnet.nms.util;

import javax.swing.JMenuItem;
import javax.swing.event.EventListenerList;

public class NmsMenuItem extends JMenuItem {

    public String action_type;
    public String action_value;
    private String stateOnMultipleSelection;

    public NmsMenuItem(String text) {
        super(text);
    }

    public void setStateOnMultipleSelection(String state) {
        stateOnMultipleSelection = state;
    }

    public String getStateOnMultipleSelection() {
        return stateOnMultipleSelection;
    }

    public EventListenerList getListenerList() {
        return listenerList;
    }
}
