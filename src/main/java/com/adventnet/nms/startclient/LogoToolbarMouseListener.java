package com.adventnet.nms.startclient;

import com.adventnet.nms.mapui.CustomPopupMenu;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.XMLNode;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

class LogoToolbarMouseListener extends MouseAdapter {
    private final MainPanel mainPanel;
    
    LogoToolbarMouseListener(final MainPanel mainPanel) {
        this.mainPanel = mainPanel;
    }
    
    public void mouseClicked(MouseEvent e) {
        Object srcObj = e.getSource();
               
        // The logo reacts only when an image icon is set; the wait cursor stays until the matching
        // reset at the end of this block.
        if ((srcObj instanceof JLabel) && mainPanel.imageIcon != null) {
            mainPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            try {
                // Without an applet there is no context to show a document in, so the cursor is
                // reset here because the early return skips the reset below.
                if (mainPanel.applet == null) {
                    NmsClientUtil.err(null, MessageFormat.format(NmsClientUtil.GetString("Show Document Error. Cannot get Applet.Doc: {0}"), mainPanel.logoURL));
                    mainPanel.setCursor(NmsClientUtil.normal_cursor);
                    return;
                }
        
                URL openurl = null;
                if (mainPanel.logoURL != null) {
                    // The http scheme is prepended to logoURL, and "_blank" asks the browser for a
                    // new window.
                    openurl = new URL("http://"+mainPanel.logoURL);
                    mainPanel.applet.getAppletContext().showDocument(openurl,"_blank");
                }
            } catch (MalformedURLException ex) {
                // A malformed URL is only printed; execution falls through to the cursor reset.
                System.err.println(NmsClientUtil.GetString("Cannot open new document:") + ex);
            }
    
            mainPanel.setCursor(NmsClientUtil.normal_cursor);
        }
        if(srcObj instanceof JCheckBox) {
            // The checkbox's state after the click decides the direction: selected means show the
            // toolbar, anything else (including a null checkbox) means hide it.
            if(mainPanel.removetbar != null && mainPanel.removetbar.isSelected()) {
                if ((mainPanel.showToolbar) != null) {
                    mainPanel.showToolbar.setSelected(true);
                }

                // When the toolbar is shown the checkbox is a narrow 9x40 strip beside it; when
                // hidden it becomes a flat 60x8 bar.
                mainPanel.removetbar.setPreferredSize(new Dimension(9,40));
                mainPanel.removetbar.setIcon(mainPanel.toremove);
                // mouseEntered and mouseExited read this action command to pick the "HideToolbar"
                // icon pair.
                mainPanel.removetbar.setActionCommand("HideToolbar");
                mainPanel.removetbar.setToolTipText(NmsClientUtil.GetString("Hide Toolbar"));
                if(mainPanel.toolbarPanel != null) {
                    // tbar fills the centre with the logo on the east edge, the same places it is
                    // removed from in the hide branch.
                    mainPanel.toolbarPanel.add(mainPanel.tbar,BorderLayout.CENTER);
                    mainPanel.toolbarPanel.add(mainPanel.logoLabel,BorderLayout.EAST);
                    mainPanel.toolbarPanel.repaint();
                }
            } else {
                if ((mainPanel.showToolbar) != null) {
                     mainPanel.showToolbar.setSelected(false);
                }
                if(mainPanel.removetbar != null) {
                    mainPanel.removetbar.setPreferredSize(new Dimension(60,8));
                    mainPanel.removetbar.setIcon(mainPanel.afterremoved);
                    mainPanel.removetbar.setActionCommand("ShowToolbar");
                    mainPanel.removetbar.setToolTipText(NmsClientUtil.GetString("Show Toolbar"));
                }
                if(mainPanel.toolbarPanel != null) {
                    mainPanel.toolbarPanel.remove(mainPanel.tbar);
                    mainPanel.toolbarPanel.remove(mainPanel.logoLabel);
                    mainPanel.toolbarPanel.repaint();
                }
            }
        }
}
    
    public void mouseEntered(MouseEvent e) {
        Object srcObj = e.getSource();
        if ((srcObj instanceof JLabel) && ((mainPanel.imageIcon != null) && (mainPanel.logoURL != null)))  {
           ((JLabel)srcObj).setCursor(NmsClientUtil.hand_cursor);
        }

        // The hover icon is the "mo" variant of whichever icon the current action command uses.
        if(srcObj instanceof JCheckBox && (mainPanel.removetbar.getActionCommand() == "HideToolbar")) {
            mainPanel.removetbar.setIcon(mainPanel.toremovemo);
        }
        if(srcObj instanceof JCheckBox && (mainPanel.removetbar.getActionCommand() == "ShowToolbar")) {
            mainPanel.removetbar.setIcon(mainPanel.afterremovedmo);
        }
}
    
    public void mouseExited(MouseEvent e) {
        Object srcObj = e.getSource();
        if (srcObj instanceof JLabel){
        }
        // Leaving restores the plain icon for the same state, undoing the hover swap.
        if(srcObj instanceof JCheckBox && (mainPanel.removetbar.getActionCommand() == "HideToolbar")) {
            mainPanel.removetbar.setIcon(mainPanel.toremove);
        }
        if(srcObj instanceof JCheckBox && (mainPanel.removetbar.getActionCommand() == "ShowToolbar")) {
            mainPanel.removetbar.setIcon(mainPanel.afterremoved);
        }
    }
    
    public void mouseReleased(MouseEvent e) {
        boolean launchedPanel = false;
        // Only tree events are handled; isMetaDown is true for the right mouse button, so other
        // buttons are ignored.
        if (e.getSource() instanceof JTree) {
            if (!e.isMetaDown()) {
                return;
            }
            TreePath path = mainPanel.tree.getPathForLocation(e.getX(), e.getY());
            if (path == null) {
                return;
            }
            XMLNode xmlnode = (XMLNode)path.getLastPathComponent();
            if (xmlnode == null) {
                return;
            }
            // The node's ID attribute is a file name; keyTreeList maps it to the key used to look
            // up the panel in panelList.
            String fileName = (String)xmlnode.getAttribute("ID");
            String nmskey = (String)mainPanel.keyTreeList.get(fileName);
            if (nmskey == null) {
                return;
            }
            // A ".netmap" file gets a popup only if it is already in nmsPanelNames; any other file
            // always qualifies.
            if (fileName.indexOf(".netmap") != -1) { // No I18N
                launchedPanel = false;
                if (mainPanel.nmsPanelNames.contains(fileName)) {
                    launchedPanel = true;
                }
            } else {
                launchedPanel = true;
            }
            mainPanel.tree.setSelectionPath(path);
            // The panel is initialised before the panelList lookup on the next line.
            mainPanel.InitializePanel(fileName);
            NmsPanel nmspanel = (NmsPanel)mainPanel.panelList.get(nmskey);
            JMenu popupItem = null;
            // A panel already open in an external frame gets no popup.
            if (mainPanel.getExternalFrameForName(nmspanel.key()) != null) {
                return;
            }
            if (nmspanel instanceof AbstractBaseNmsPanel) {
                if (launchedPanel) {
                    popupItem = ((AbstractBaseNmsPanel)nmspanel).getTreePopupMenu();
                }
                // No popup when the panel does not qualify or supplies no menu.
                if (popupItem == null) {
                    return;
                }
                mainPanel.popup = new CustomPopupMenu();
                // The count is read once up front because the menu shrinks as items move into the
                // popup.
                int count = popupItem.getMenuComponentCount();
                // adding a component removes it from the menu, so index 0 is always the next one
                for (int i=0; i < count; i++) {
                    mainPanel.popup.add(popupItem.getMenuComponent(0));
                }
                mainPanel.popup.show(e.getComponent(), e.getX(), e.getY());
            }
            return;
        }
    }
}
