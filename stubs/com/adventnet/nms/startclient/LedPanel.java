// Stand-in for the framework's status-bar light: glows in a colour, or is cleared.
package com.adventnet.nms.startclient;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class LedPanel extends JPanel {

    public LedPanel() {
        clearLed(10);
    }

    public void glowColor(Color color, int size) {
        setBackground(color);
        setPreferredSize(new Dimension(size, size));
        revalidate();
    }

    public void clearLed(int size) {
        glowColor(null, size);
    }
}
