// Stand-in for the framework's client UI facade: the status line of the main window (text and colours) and the desktop of internal frames.
package com.adventnet.nms.util;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JDesktopPane;
import javax.swing.JLabel;

public class NmsUiAPI {

    public static JLabel statusLabel = new JLabel(" ");
    private static JDesktopPane desktop = new JDesktopPane();

    public static void notifyStatusObserver(String message, int type, HashMap colors) {
        notifyStatusObserver(message, colors);
    }

    public static void notifyStatusObserver(String message, HashMap colors) {
        statusLabel.setText(message);
        if (colors.get("BG_COLOR") != null) {
            statusLabel.setOpaque(true);
            statusLabel.setBackground((Color) colors.get("BG_COLOR"));
        }
        if (colors.get("FG_COLOR") != null) {
            statusLabel.setForeground((Color) colors.get("FG_COLOR"));
        }
    }

    public static void notifyStatusObserver(Component comp, String message, int severity, int id) {
        notifyStatusObserver(comp, message, severity, id, new HashMap());
    }

    public static void notifyStatusObserver(Component comp, int severity, int id) {
        notifyStatusObserver(comp, "", severity, id, new HashMap());
    }

    public static void notifyStatusObserver(Component comp, String message, int severity, int id, HashMap colors) {
        notifyStatusObserver(message, colors);
    }

    public static JDesktopPane getDesktopPane() {
        return desktop;
    }
}
