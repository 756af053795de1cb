// Stand-in for the framework's main window of the client: holds the MainPanel; closing it closes the client.
package com.adventnet.nms.startclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import com.adventnet.nms.util.NmsClientUtil;

public class NmsMainFrame extends JFrame {

    public MainPanel mp;

    public NmsMainFrame(NmsMainApplet applet) {
        super(NmsClientUtil.GetString("Network Management Client"));
        setName("NmsMainFrame");
        setIconImage(NmsClientUtil.getFrameIcon());
        mp = new MainPanel(applet);
        getContentPane().add(mp);
        setJMenuBar(mp.menuBar);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                NmsClientUtil.closeTheClient();
            }
        });
        setSize(900, 600);
    }
}
