// Stand-in for the framework's frame of a panel shown outside the main window (named as the panel's key), with its own status line.
package com.adventnet.nms.startclient;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

import com.adventnet.nms.util.NmsClientUtil;

public class NmsExternalFrame extends JFrame {

    private JLabel status = new JLabel(" ");

    public NmsExternalFrame(String key) {
        setName(key);
        status.setOpaque(true);
        getContentPane().add(status, BorderLayout.SOUTH);
    }

    public void setTheText(String message, String colorKey) {
        status.setText(message);
        status.setBackground(NmsClientUtil.getBGStatusColor(colorKey));
        status.setForeground(NmsClientUtil.getFGStatusColor(colorKey));
    }
}
