// Stand-in for the framework's client UI facade: the status line of the main window (text and colours), the desktop of internal frames, the client tree, its nodes' properties, the selected node and selecting one, the frames of detached panels.
package com.adventnet.nms.util;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import java.awt.Frame;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTree;
import javax.swing.JLabel;
import javax.swing.tree.TreePath;

public class NmsUiAPI {

    public static JLabel statusLabel = new JLabel(" ");
    private static JDesktopPane desktop = new JDesktopPane();
    public static JTree nmsTree = new JTree(new Object[0]);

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

    public static JTree getNmsTree() {
        return nmsTree;
    }

    /** The attributes of the tree node of that ID, or null. */
    public static Properties getTreeNodeProperties(String id) {
        XMLNode node = id == null ? null : find((XMLNode) (nmsTree.getModel().getRoot() instanceof XMLNode ? nmsTree.getModel().getRoot() : null), id);
        if (node == null) {
            return null;
        }
        Properties p = new Properties();
        p.putAll(node.getAttributeList());
        return p;
    }

    /** The node of that ID under node, or null. */
    public static XMLNode find(XMLNode node, String id) {
        if (node == null || id.equals(node.getAttribute("ID"))) {
            return node;
        }
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            XMLNode found = find((XMLNode) node.getChildNodes().elementAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Panels are not shown in internal frames here. */
    public static JInternalFrame getInternalFrame(String id) {
        return null;
    }

    public static Frame getDetachedFrame(String id) {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (id.equals(frames[i].getName()) && frames[i].isShowing()) {
                return frames[i];
            }
        }
        return null;
    }

    /** The ID of the selected tree node, or null. */
    public static String getCurrentNodeId() {
        TreePath path = nmsTree.getSelectionPath();
        return path == null ? null : (String) ((XMLNode) path.getLastPathComponent()).getAttribute("ID");
    }

    /** Selects the tree node of that ID, which shows its panel. */
    public static void selectTreeNode(String id, boolean scroll) {
        XMLNode node = find((XMLNode) (nmsTree.getModel().getRoot() instanceof XMLNode ? nmsTree.getModel().getRoot() : null), id);
        if (node == null) {
            return;
        }
        Vector path = new Vector();
        for (XMLNode n = node; n != null; n = n.getParentNode()) {
            path.insertElementAt(n, 0);
        }
        TreePath treePath = new TreePath(path.toArray());
        nmsTree.setSelectionPath(treePath);
        if (scroll) {
            nmsTree.scrollPathToVisible(treePath);
        }
    }
}
