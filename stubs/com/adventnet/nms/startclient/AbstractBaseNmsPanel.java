// Stand-in for the framework's base class of client panels: a JPanel that gives the tree its popup menu.
package com.adventnet.nms.startclient;

import javax.swing.JMenu;
import javax.swing.JPanel;

public abstract class AbstractBaseNmsPanel extends JPanel implements NmsPanel {

    public abstract JMenu getTreePopupMenu();
}
