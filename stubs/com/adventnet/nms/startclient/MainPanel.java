// Stand-in for the framework's main panel of the client: toolbar with the logo, the tree the server sends (DeviceDB), the panels of conf/NmsPanels.conf shown for the selected tree node (and the nodes the panels add, such as new maps), the status bar and the menus of users/<user>/mainMenu.xml.
package com.adventnet.nms.startclient;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import com.adventnet.nms.eventui.EventBrowser;
import com.adventnet.nms.mapui.CustomPopupMenu;
import com.adventnet.nms.mapui.MapApplet;
import com.adventnet.nms.tree.DeviceDB;
import com.adventnet.nms.tree.TreeRenderer;
import com.adventnet.nms.tree.XMLTreeModel;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsPanelEvent;
import com.adventnet.nms.util.NmsPanelEventListener;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.XMLNode;

public class MainPanel extends JPanel implements ActionListener, NmsPanelEventListener {

    Applet applet;
    ImageIcon imageIcon;
    String logoURL;
    JCheckBox removetbar = new JCheckBox();
    AbstractButton showToolbar;
    Icon toremove, afterremoved, toremovemo, afterremovedmo;
    JPanel toolbarPanel = new JPanel(new BorderLayout());
    Component tbar = new JToolBar();
    JLabel logoLabel = new JLabel();
    JTree tree = new JTree(new Object[0]);
    /** Tree node ID to the key of its panel. */
    Hashtable keyTreeList = new Hashtable();
    /** The IDs of the panels of NmsPanels.conf. */
    Vector nmsPanelNames = new Vector();
    public Hashtable panelList = new Hashtable();
    CustomPopupMenu popup;
    DeviceDB deviceDB;
    boolean isAllPanelsInitialized;
    public boolean isInitialized;
    /** Main menus, and the menus of each panel key that has its own (event 100). */
    private Vector mainMenus = new Vector();
    private Hashtable panelMenus = new Hashtable();
    private Hashtable panelAttributes = new Hashtable();
    boolean startup = true;
    public LedPanel ledpanel = new LedPanel();
    JMenuBar menuBar = new JMenuBar();
    private Hashtable panelClasses = new Hashtable();
    private JPanel cards = new JPanel(new CardLayout());
    private JPanel statusExtras = new JPanel();
    private Hashtable statusComponents = new Hashtable();
    private TreeRenderer renderer;

    public MainPanel(Applet applet) {
        super(new BorderLayout());
        this.applet = applet;
        String images = applet.getDocumentBase() + "../images/";
        imageIcon = NmsClientUtil.getImageIcon(images + "logo" + NmsClientUtil.getImageType());
        logoURL = applet.getParameter("LOGO_URL");
        toremove = NmsClientUtil.getImageIcon(images + "toremove" + NmsClientUtil.getImageType());
        afterremoved = NmsClientUtil.getImageIcon(images + "afterremoved" + NmsClientUtil.getImageType());
        toremovemo = NmsClientUtil.getImageIcon(images + "toremovemo" + NmsClientUtil.getImageType());
        afterremovedmo = NmsClientUtil.getImageIcon(images + "afterremovedmo" + NmsClientUtil.getImageType());
        LogoToolbarMouseListener mouse = new LogoToolbarMouseListener(this);

        String[] commands = {"Change Password", "Help", "Exit"};
        for (int i = 0; i < commands.length; i++) {
            JButton button = new JButton(NmsClientUtil.GetString(commands[i]));
            button.setActionCommand(commands[i]);
            button.addActionListener(this);
            ((JToolBar) tbar).add(button);
        }
        logoLabel.setIcon(imageIcon);
        logoLabel.addMouseListener(mouse);
        removetbar.setSelected(true);
        removetbar.setIcon(toremove);
        removetbar.setActionCommand("HideToolbar");
        removetbar.setToolTipText(NmsClientUtil.GetString("Hide Toolbar"));
        removetbar.addMouseListener(mouse);
        toolbarPanel.add(removetbar, BorderLayout.WEST);
        toolbarPanel.add(tbar, BorderLayout.CENTER);
        toolbarPanel.add(logoLabel, BorderLayout.EAST);
        add(toolbarPanel, BorderLayout.NORTH);

        NmsUiAPI.nmsTree = tree;
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setBackground(NmsClientUtil.getTreeBackgroundColor());
        tree.addMouseListener(mouse);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                String id = NmsUiAPI.getCurrentNodeId();
                if (id != null && !id.equals(NmsClientUtil.panelBeingViewed)) {
                    SwingUtilities.invokeLater(new PanelChangeTask(MainPanel.this, id));
                }
            }
        });
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), cards);
        split.setDividerLocation(200);
        add(split, BorderLayout.CENTER);

        JPanel statusBar = new JPanel(new BorderLayout());
        statusBar.add(ledpanel, BorderLayout.WEST);
        statusBar.add(NmsUiAPI.statusLabel, BorderLayout.CENTER);
        statusBar.add(statusExtras, BorderLayout.EAST);
        add(statusBar, BorderLayout.SOUTH);

        Vector menus = NmsClientUtil.getMenuVector("mainMenu.xml", this);
        for (int i = 0; i < menus.size(); i++) {
            menuBar.add((JMenu) menus.elementAt(i));
        }
        mainMenus = menus;
        for (int i = 0; i < NmsClientUtil.nmsPanelList.size(); i++) {
            Object entry = NmsClientUtil.nmsPanelList.elementAt(i);
            String id, className;
            if (entry instanceof XMLNode) {
                id = (String) ((XMLNode) entry).getAttribute("ID");
                className = (String) ((XMLNode) entry).getAttribute("CLASSNAME");
                panelAttributes.put(id, ((XMLNode) entry).getAttributeList());
            } else {
                StringTokenizer tok = new StringTokenizer((String) entry);
                id = tok.nextToken();
                className = tok.hasMoreTokens() ? tok.nextToken() : "";
            }
            nmsPanelNames.addElement(id);
            panelClasses.put(id, className);
        }
    }

    /** Asks the server for the tree, then creates the panels and shows the tree in the background. */
    public void init() {
        deviceDB = new DeviceDB((JApplet) applet, null);
        renderer = new TreeRenderer((JApplet) applet);
        new PanelInitThread(this).start();
    }

    /** The panel of the given ID, or every panel of NmsPanels.conf when it is null. */
    void createNmsPanel(String id) {
        if (id == null) {
            for (int i = 0; i < nmsPanelNames.size(); i++) {
                createNmsPanel((String) nmsPanelNames.elementAt(i));
            }
            return;
        }
        if (panelList.get(id) != null || !nmsPanelNames.contains(id)) {
            return;
        }
        NmsPanel panel;
        try {
            panel = (NmsPanel) Class.forName((String) panelClasses.get(id)).getDeclaredConstructor().newInstance();
            if (panel instanceof AbstractBaseNmsPanel) {
                Properties p = new Properties();
                if (panelAttributes.get(id) != null) {
                    p.putAll((Hashtable) panelAttributes.get(id));
                }
                ((AbstractBaseNmsPanel) panel).init(p);
                ((AbstractBaseNmsPanel) panel).addNmsPanelEventListener(this);
            }
            panel.init((JApplet) applet);
            panel.start();
        } catch (Throwable e) {
            panel = new MissingPanel(id, e);
        }
        panelList.put(id, panel);
        cards.add((Component) panel, id);
        cards.revalidate();
    }

    /** Stands in the place of a panel that cannot be created, and says why. */
    static class MissingPanel extends JLabel implements NmsPanel {
        private String key;

        MissingPanel(String key, Throwable e) {
            super(NmsClientUtil.GetString("The panel cannot be shown: ") + key + " (" + e + ")");
            this.key = key;
        }

        public void init(JApplet applet) {
        }

        public void start() {
        }

        public String key() {
            return key;
        }

        public void destroy(String reason) {
        }
    }

    void InitializePanel(String id) {
        createNmsPanel((String) keyTreeList.get(id));
    }

    /** A node shown by a panel of another key (e.g. a map shown by the map panel) is handed to that panel (Type: the node's ID) first, and so is the event or alarm panel, which reads its rows again; the tree selects the node shown (none when it has no node). */
    void changePanel(String id) {
        InitializePanel(id);
        Object panel = panelList.get(keyTreeList.get(id) == null ? "" : keyTreeList.get(id));
        if (panel instanceof AbstractBaseNmsPanel && (!id.equals(keyTreeList.get(id)) || panel instanceof EventBrowser)) {
            Properties type = new Properties();
            type.setProperty("Type", id);
            ((AbstractBaseNmsPanel) panel).setProps(NmsUiAPI.getTreeNodeProperties(id), type);
        }
        showMenus((String) keyTreeList.get(id));
        if (keyTreeList.get(id) != null) {
            ((CardLayout) cards.getLayout()).show(cards, (String) keyTreeList.get(id));
            NmsClientUtil.panelBeingViewed = id;
            if (!id.equals(NmsUiAPI.getCurrentNodeId())) {
                tree.clearSelection();
                NmsUiAPI.selectTreeNode(id, true);
            }
        }
    }

    /** Maps each tree node to its panel and shows the tree. */
    void initializeTreeParms(DeviceDB db) {
        final XMLNode root = db.getRootNode();
        mapNodes(root);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tree.setCellRenderer(renderer);
                tree.setModel(new XMLTreeModel(root));
                renderer.setTreeLoaded(true);
                tree.setSelectionRow(homePageRow());
                isInitialized = true;
            }
        });
    }

    /** The row of the user's home page (users/<user>/HomePage on the server, set by request 237), else the first row. */
    private int homePageRow() {
        try {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(new java.net.URL(NmsClientUtil.applet.getDocumentBase() + "../users/" + NmsClientUtil.getUserName() + "/HomePage").openStream()));
            String home = in.readLine();
            in.close();
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
                if (home != null && home.trim().equals(((XMLNode) tree.getPathForRow(row).getLastPathComponent()).getAttribute("ID"))) {
                    return row;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    private void mapNodes(XMLNode node) {
        String id = (String) node.getAttribute("ID");
        if (id != null && nmsPanelNames.contains(id)) {
            keyTreeList.put(id, id);
        } else if (id != null && nmsPanelNames.contains(node.getAttribute("PANEL-KEY"))) {
            keyTreeList.put(id, node.getAttribute("PANEL-KEY"));
        }
        // a map on the tree is a known map from the start, even before the server first sends it
        if (id != null && "MapApplet".equals(node.getAttribute("PANEL-KEY")) && !MapApplet.doesTheMapExist(id)) {
            MapApplet.updateMapNameVsLabel(id, (String) node.getAttribute("TREE-NAME"));
        }
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            mapNodes((XMLNode) node.getChildNodes().elementAt(i));
        }
    }

    Frame getExternalFrameForName(String key) {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof NmsExternalFrame && key.equals(frames[i].getName()) && frames[i].isShowing()) {
                return frames[i];
            }
        }
        return null;
    }

    public void addComponentToStatusBar(JComponent comp, int id, int pos) {
        statusComponents.put(Integer.valueOf(id), comp);
        statusExtras.add(comp, Math.min(pos, statusExtras.getComponentCount()));
        statusExtras.revalidate();
    }

    public boolean removeComponentFromStatusBar(int id) {
        Component comp = (Component) statusComponents.remove(Integer.valueOf(id));
        if (comp != null) {
            statusExtras.remove(comp);
            statusExtras.revalidate();
        }
        return comp != null;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("Change Password")) {
            String password = JOptionPane.showInputDialog(this, NmsClientUtil.GetString("New password"));
            if (password != null) {
                Properties p = new Properties();
                p.setProperty("userName", NmsClientUtil.getUserName());
                p.setProperty("password", password);
                p.setProperty("age", "0");
                if (NmsClientUtil.changePassword(p)) {
                    NmsClientUtil.showInfo(NmsClientUtil.GetString("The password is changed."));
                } else {
                    NmsClientUtil.showError(NmsClientUtil.GetString("The password could not be changed."));
                }
            }
        } else if (command.equals("Help")) {
            NmsClientUtil.showHelpBasedOnKey("Main_Help");
        } else if (command.equals("Exit")) {
            NmsClientUtil.closeTheClient();
        }
    }

    /** Stops the panels, closes the connection and ends the client, after showing the message when there is one. */
    public void shutDown(String message) {
        if (message != null) {
            JOptionPane.showMessageDialog(this, message);
        }
        for (java.util.Enumeration e = panelList.elements(); e.hasMoreElements();) {
            ((NmsPanel) e.nextElement()).destroy("SHUT-DOWN");
        }
        NmsClientUtil.cleanUpForAppletReload();
        System.exit(0);
    }

    /** The main menus, then those of the panel of the key when it has its own. */
    void showMenus(String key) {
        Vector menus = key == null ? null : (Vector) panelMenus.get(key);
        menuBar.removeAll();
        Vector shown = menus == null ? mainMenus : menus;
        for (int i = 0; i < shown.size(); i++) {
            menuBar.add((JMenu) shown.elementAt(i));
        }
        menuBar.revalidate();
        menuBar.repaint();
    }

    public Vector returnmenusFromBegining() {
        return mainMenus;
    }

    public Vector returnmenusFromEnd() {
        return new Vector();
    }

    /** The panel's menu bar from the menu file of the user (its OBJECT-SPECIFIC and MAP-SPECIFIC menus are filled by the panel). */
    public void createPanelMenuBar(String menuFile, NmsPanel panel) {
        JMenuBar bar = new JMenuBar();
        Vector menus = NmsClientUtil.getMenuVector(menuFile, (ActionListener) panel);
        for (int i = 0; i < menus.size(); i++) {
            bar.add((JMenu) menus.elementAt(i));
        }
        ((AbstractBaseNmsPanel) panel).setPanelMenuBar(bar);
    }

    public void createPanelMenuBar(NmsPanel panel, String title) {
        ((AbstractBaseNmsPanel) panel).setPanelMenuBar(new JMenuBar());
    }

    /** The tree node shows the panel of the key from now on. */
    public void updateKeyTreeList(String id, String key) {
        keyTreeList.put(id, key);
    }

    /** The panel of the key; the tree node of that ID shows it. */
    public void addPanelToList(NmsPanel panel, boolean init, String key) {
        keyTreeList.put(key, key);
        if (panelList.get(key) == null) {
            nmsPanelNames.addElement(key);
        }
        panelList.put(key, panel);
        cards.add((Component) panel, key);
        cards.revalidate();
    }

    /** Shows the panel in a window of its own, which tells the panel of its window events (the card layout hid it as it left). */
    public void detachPanel(String key, String title) {
        Component panel = (Component) panelList.get(key);
        if (panel != null) {
            NmsExternalFrame frame = new NmsExternalFrame(key);
            frame.setTitle(title);
            frame.setDefaultCloseOperation(NmsExternalFrame.DO_NOTHING_ON_CLOSE);
            if (panel instanceof java.awt.event.WindowListener) {
                frame.addWindowListener((java.awt.event.WindowListener) panel);
            }
            frame.getContentPane().add(panel);
            panel.setVisible(true);
            frame.setSize(800, 600);
            frame.setVisible(true);
        }
    }

    /** 100: the menus of a panel of the main window (shown when it is); 583: show the panel of PANEL_NAME (OPEN_MAP: that map's node), given the filter of a source; 585: new tree leaves (under the node parent, else the root) shown by the panel of panelkey; 586: leaves removed; 587: a node relabelled; 591: the panel of PANEL_NAME closed: its own window goes and it comes back among the main window's panels, which shows what it showed, or with a DEFAULT-CLOSE-OPERATION it is destroyed. */
    public void handleNmsPanelEvent(NmsPanelEvent e) {
        final Hashtable arg = (Hashtable) e.getEvent().arg;
        if (e.getEvent().id == 100 && getExternalFrameForName((String) arg.get("panelkey")) == null) {
            panelMenus.put(arg.get("panelkey"), arg.get("menus"));
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (arg.get("panelkey").equals(keyTreeList.get(NmsClientUtil.panelBeingViewed))) {
                        showMenus((String) arg.get("panelkey"));
                    }
                }
            });
        } else if (e.getEvent().id == 587) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    XMLNode node = NmsUiAPI.find((XMLNode) tree.getModel().getRoot(), (String) arg.get("id"));
                    if (node != null) {
                        String selected = NmsUiAPI.getCurrentNodeId();
                        node.setAttribute("TREE-NAME", arg.get("label"));
                        ((XMLTreeModel) tree.getModel()).reload();
                        if (selected != null) {
                            NmsUiAPI.selectTreeNode(selected, false);
                        }
                    }
                }
            });
        } else if (e.getEvent().id == 586) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Vector leaves = (Vector) arg.get("removeleafs");
                    for (int i = 0; i < leaves.size(); i++) {
                        XMLNode leaf = NmsUiAPI.find((XMLNode) tree.getModel().getRoot(), (String) leaves.elementAt(i));
                        if (leaf != null) {
                            leaf.removeFromParent();
                            keyTreeList.remove(leaves.elementAt(i));
                        }
                    }
                    ((XMLTreeModel) tree.getModel()).reload();
                }
            });
        } else if (e.getEvent().id == 591 && arg.get("DEFAULT-CLOSE-OPERATION") == null) {
            final Frame frame = getExternalFrameForName((String) arg.get("PANEL_NAME"));
            final Component panel = (Component) panelList.get(arg.get("PANEL_NAME"));
            if (frame != null && panel != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        frame.dispose();
                        cards.add(panel, (String) arg.get("PANEL_NAME"));
                        cards.revalidate();
                        changePanel(NmsClientUtil.panelBeingViewed);
                    }
                });
            }
        } else if (e.getEvent().id == 591) {
            NmsPanel panel = (NmsPanel) panelList.remove(arg.get("PANEL_NAME"));
            if (panel != null) {
                nmsPanelNames.removeElement(arg.get("PANEL_NAME"));
                panel.destroy((String) arg.get("DEFAULT-CLOSE-OPERATION"));
                cards.remove((Component) panel);
                cards.revalidate();
            }
        } else if (e.getEvent().id == 583) {
            final String id = (String) (arg.get("OPEN_MAP") != null ? arg.get("OPEN_MAP") : arg.get("PANEL_NAME"));
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (keyTreeList.get(id) == null && nmsPanelNames.contains(id)) {
                        keyTreeList.put(id, id);
                    }
                    changePanel(id);
                    if (arg.get("source") != null && panelList.get(id) instanceof AbstractBaseNmsPanel) {
                        ((AbstractBaseNmsPanel) panelList.get(id)).setProps(NmsUiAPI.getTreeNodeProperties(id), (Properties) arg);
                    }
                }
            });
        } else if (e.getEvent().id == 585) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addLeafs(arg);
                }
            });
        }
    }

    /** The leafs (newleafs, named newleafsName) under the node parent, shown by the panel panelkey; the one tobeselected is selected. */
    void addLeafs(Hashtable arg) {
        XMLNode root = (XMLNode) tree.getModel().getRoot();
        XMLNode parent = NmsUiAPI.find(root, (String) arg.get("parent"));
        Vector leafs = (Vector) arg.get("newleafs");
        Vector names = (Vector) arg.get("newleafsName");
        for (int i = 0; i < leafs.size(); i++) {
            String id = (String) leafs.elementAt(i);
            if (NmsUiAPI.find(root, id) != null) {
                continue;
            }
            XMLNode leaf = new XMLNode();
            leaf.setNodeName("NODE");
            leaf.setAttribute("ID", id);
            leaf.setAttribute("TREE-NAME", names != null && i < names.size() ? names.elementAt(i) : id);
            leaf.setAttribute("PANEL-KEY", arg.get("panelkey"));
            leaf.setAttribute("PARENT", parent == null ? "AdventNet" : parent.getAttribute("ID"));
            if (arg.get("PANEL-NAME") != null) {
                leaf.setAttribute("PANEL-NAME", arg.get("PANEL-NAME"));
            }
            (parent == null ? root : parent).addChildNode(leaf);
            keyTreeList.put(id, arg.get("panelkey"));
            mapNodes(leaf);
        }
        // a new model clears the selection: the node selected stays so, unless another is to be
        String selected = arg.get("tobeselected") != null ? (String) arg.get("tobeselected") : NmsUiAPI.getCurrentNodeId();
        tree.setModel(new XMLTreeModel(root));
        if (selected != null) {
            NmsUiAPI.selectTreeNode(selected, arg.get("tobeselected") != null);
        }
    }
}
