// Stand-in for the framework's base class of client panels: a JPanel that keeps its panel properties and the properties of its tree node, gets the node to show (setProps) and its menu bar, gives the tree its popup menu and hands unknown commands on.
package com.adventnet.nms.startclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;

import com.adventnet.nms.util.NmsPanelEventListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public abstract class AbstractBaseNmsPanel extends JPanel implements NmsPanel, ActionListener {

    private Hashtable nodeProperties = new Hashtable();
    protected Properties panelProperties = new Properties();

    /** No tree popup menu of its own. */
    public JMenu getTreePopupMenu() {
        return null;
    }

    public void init(Properties p) {
        panelProperties.putAll(p);
    }

    public Hashtable getCurrentNodeProperties() {
        return nodeProperties;
    }

    public void setCurrentNodeProperties(Hashtable ht) {
        nodeProperties = ht;
    }

    /** The host's answer to a command the panel does not know: nothing. */
    public void actionPerformed(ActionEvent e) {
    }

    /** The tree node's properties and the panel properties of the node to show (Type: its ID). */
    public void setProps(Hashtable nodeProps, Properties props) {
        setCurrentNodeProperties(nodeProps);
    }

    public void setPanelMenuBar(JMenuBar bar) {
    }

    public void addNmsPanelEventListener(NmsPanelEventListener l) {
    }
}
