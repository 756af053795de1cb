// Stand-in for the framework's toolbar button of a map: the action type and value it runs.
package com.adventnet.nms.util;

import javax.swing.JButton;

public class ToolBarButton extends JButton {

    private String actionType;
    private String actionValue;

    public ToolBarButton(String text, String actionType, String actionValue) {
        super(text);
        this.actionType = actionType;
        this.actionValue = actionValue;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }
}
