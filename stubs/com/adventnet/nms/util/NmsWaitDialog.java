// Stand-in for the framework's wait dialog: the logo (when there is one) and a message over the frame that waits.
package com.adventnet.nms.util;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class NmsWaitDialog extends JDialog {

    public static Image nmslogo;

    public NmsWaitDialog(JFrame owner, String text, boolean modal) {
        super(owner, NmsClientUtil.GetString("Please wait"), modal);
        if (nmslogo != null) {
            getContentPane().add(new JLabel(new ImageIcon(nmslogo)), BorderLayout.WEST);
        }
        getContentPane().add(new JLabel(text), BorderLayout.CENTER);
        pack();
    }
}
