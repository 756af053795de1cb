// Stand-in for the framework's client panel interface: the panels of conf/NmsPanels.conf implement it (and are Components).
package com.adventnet.nms.startclient;

import javax.swing.JApplet;

public interface NmsPanel {

    void init(JApplet applet);

    void start();

    String key();

    void destroy(String reason);
}
