package com.adventnet.nms.mapui;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.util.GenericSession;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsMenuItem;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.PropForm;
import com.adventnet.nms.util.ResultEventListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameListener;

public class MapApplet extends AbstractBaseNmsPanel implements PropComponent, WindowListener, MouseListener,
        PropertyChangeListener, MapListener, ResultEventListener, InternalFrameListener, MapModelListener {

    EditableMap emap;
    DefaultMapModel model = new DefaultMapModel();
    boolean firstTime = true;
    static JApplet applet;
    protected JMenuBar menuBar;
    static boolean appletLoadingForFirstTime = true;
    public static NmsMenuItem doubleClickMenuItem = null;
    public static String MAPLET_ROOT = "../";
    public static Properties commonPanelProps = new Properties();
    public static String imageDir = "../images/";
    public static MapClientInitializer mapClientInitializer = null;
    public String imageName = null;
    public static String mapDir = "mapdata";
    public String mapFile = "ipnet.netmap";
    public boolean autoPlacement = false;
    public static String helpDoc = NmsClientUtil.getHelpURL("Map_Client_Features");
    public int poll_interval = 0;
    boolean isMapPresentOnTree = true;
    static Vector openSubMapSWBuffer = new Vector();
    boolean newMap = true;
    boolean firstStart = true;
    boolean panelInitialized = false;
    boolean openMap = false;
    Vector forTreeVector = new Vector();
    Hashtable menus = new Hashtable();
    Hashtable linkHashSource = new Hashtable();
    Hashtable linkHashDest = new Hashtable();
    Properties userProperties = new Properties();
    static Properties groupProperties = new Properties();
    public Vector selectedSymbols = new Vector();
    public Vector containSymbols = new Vector();
    protected static Vector NmsPanelEventListeners = new Vector(5);
    public String panelkey = "MapApplet";
    public String currentMapViewed;
    public boolean changeMenuBar = false;
    protected boolean newMenuBar = false;
    protected int no_of_menus_from_xmlfile = 0;
    protected int menuCount = 0;
    protected Vector menusVector = new Vector();
    static Hashtable mapAppletObjects = new Hashtable(25);
    static Hashtable mapLayouts = null;
    static Hashtable mapNameVsLabel = new Hashtable(25);
    static Vector mapNames = new Vector();
    static String mapMenuToBeUpdated = null;
    static boolean fetchMOProps = true;
    protected static boolean openMultipleMaps = true;
    private Vector criteriaPropsVec = null;
    static MapApplet firstInstance = null;
    private boolean addObjectMenu = false;
    private boolean addMapSpecificMenu = false;
    private static FixedSizeVector mapsToBeRemembered = null;
    private Vector eventsToBeFired = null;
    private boolean cacheThreadStarted = false;
    private boolean isTreeConstructed = false;
    private Vector symbolsWhenGettingTheMoName = null;
    private boolean mapBeingLoaded = false;
    JMenu currentMenu;
    String currentMenuName = "";
    JMenu objectMenu = null;
    /**
     * Field initializers run before any assignment to menuBar, so this starts null and does not
     * follow later changes.
     */
    JMenuBar menubar = menuBar;
    MapMenu fileMenu;
    MapMenu editMenu;
    JMenu commonMenu = null;
    Hashtable commonMenuPositions = new Hashtable(15);
    JMenu mapSpecificMenu = null;
    String mapSpecificMenuName = "";
    private int commonMenuCount = 0;
    PropForm form = null;
    public String webNMS = "";
    public String groupName = "";
    String filename = "";
    private boolean disable = false;
    private boolean firsttime = true;
    private String tempTopo = "grid";
    JFrame frm = null;
    /**
     * editMenu is still null when this item is built.
     */
    MapMenuItem dummyMapMenuItem = new MapMenuItem(this, editMenu);
    JTextField textfield = null;
    JDialog dialog = null;
    JPanel panel1 = null;
    JPanel panel2 = null;
    JPanel panel3 = null;
    JButton button1 = null;
    JButton button2 = null;
    JLabel label = null;
    Container contentPane = null;
    JRadioButton saveRadioButton = null;
    boolean isMapAppletUsedForNetworkMap = false;
    JFrame exFrame = null;
    String treePopup = null;
    Hashtable backUpHt = null;

    public MapApplet() {

    }

    /**
     * Bounded list of names kept in order of last use, oldest first.
     */
    class FixedSizeVector {

        private Vector buffer = null;
        private int bufferSize;

        FixedSizeVector(int maxSize) {
            bufferSize = maxSize;
            buffer = new Vector(bufferSize);
        }

        /**
         * A name already present moves to the end and nothing is evicted. A new name added when
         * full evicts the oldest and returns it; otherwise null is returned. With size 3 and [a,
         * b, c], adding d returns a and leaves [b, c, d]; then adding c returns null and leaves
         * [b, d, c].
         */
        String addToBuffer(String s) {
            String toBeRemoved = null;

            if (buffer.contains(s)) {
                buffer.removeElement(s);
                buffer.addElement(s);
            } else {
                if (buffer.size() == bufferSize) {
                    toBeRemoved = (String) buffer.elementAt(0);
                    buffer.removeElementAt(0);
                    buffer.addElement(s);
                } else {
                    buffer.addElement(s);
                }
            }
            return toBeRemoved;
        }

        public String toString() {
            if (buffer != null) {
                return buffer.toString();
            }
            return null;
        }

        /**
         * Returns whether the name was present.
         */
        public boolean removeElement(String s) {
            if (buffer.contains(s)) {
                buffer.removeElement(s);
                return true;
            }
            return false;
        }

    }

    /**
     * initComponent reads the static applet, so init must already have run on some instance; emap
     * exists only after initComponent, so the order here matters.
     */
    public MapApplet(DefaultMapModel model) {
        this.model = model;
        initComponent();
        currentMapViewed = model.name;
        emap.setModel(model);
        model.addMapListener(this);
    }

    public DefaultMapModel getModel() {
        return model;
    }

    /**
     * mapNames is appended to even when the name is already there, while the table keeps one label
     * per name; removal drops the table entry and only the first matching list entry.
     */
    public static void updateMapNameVsLabel(String mapName, String mapLabel) {
        mapNameVsLabel.put(mapName, mapLabel);
        mapNames.addElement(mapName);
    }

    public static void removeFromMapNameVsLabel(String mapName) {
        mapNameVsLabel.remove(mapName);
        mapNames.removeElement(mapName);
    }

    /**
     * Only the first call in the class's lifetime registers this panel as firstInstance, under the
     * key "MapApplet", and with the session. That is guarded by a static flag, so later instances
     * skip it.
     */
    public void init(JApplet applet, boolean isMapletUsedForNetworkMap) {
        if (appletLoadingForFirstTime) {
            mapAppletObjects.put("MapApplet", this);
            firstInstance = this;
            GenericSession.getInstance().register(this);
            appletLoadingForFirstTime = false;
        }
        if (!firstTime) {
            return;
        }
        // applet is static, so this replaces the applet seen by every instance.
        this.applet = applet;
        // STATUS_FILE is read only when newMap is false.
        if (!newMap) {
            String fname;
            if ((fname = this.applet.getParameter("STATUS_FILE")) != null) {
                mapFile = fname;
            }
        }
        // Must follow the assignment above, because initComponent reads the applet's document
        // base.
        initComponent();
        // Only the first instance hides the toolbar and shows "Maps" as its view name.
        if (equals(firstInstance)) {
            emap.hideToolBar();
            this.currentMapViewed = "Maps";
        }

        // Replaces the shared static initializer that every instance uses.
        mapClientInitializer = new MapClientInitializer(this, this.applet);
        mapClientInitializer.addModelListener(this);
        initializeStaticMembers();
    }

    public void init(JApplet applet) {
        init(applet, true);
        start();
    }

    public void initComponent() {
        this.setLayout(new BorderLayout());
        emap = new EditableMap(applet.getDocumentBase().toString(), null);
        emap.basicMap.addMouseListener(this);
        emap.basicMap.setBackground(Color.lightGray);
        emap.setMapApplet(this);
        this.add("Center", emap);
    }

    public void start() {
        if (!firstTime) {
            return;
        }
        // Poll settings are read only on the first start. An unparsable POLL_INTERVAL is logged
        // and leaves poll_interval as it was, 0 at first.
        if (mapFile == null) {
            return;
        }
        if (firstStart) {
            firstStart = false;
            String mode;
            if ((mode = applet.getParameter("USE_MAS")) != null) {
                if (mode.toLowerCase().equals("true")) { // NO I18N
                }
            }
            String poll;
            if ((poll = applet.getParameter("POLL_INTERVAL")) != null) {
                try {
                    poll_interval = Integer.parseInt(poll);
                } catch (NumberFormatException e) {
                    System.err.println(NmsClientUtil.GetString("Invalid poll interval") + poll);
                }
            }
        }
    }

    public boolean isInitialized() {
        return true;
    }

    void showWaitDialog() {
        showWaitDialog(NmsClientUtil.GetString("Please wait while your request is being processed"));
    }

    /**
     * Does nothing while a wait dialog is already showing, so nested calls do not stack dialogs.
     */
    void showWaitDialog(String message) {
        if (NmsClientUtil.waitdialog == null) {
            NmsClientUtil.showWaitDialog(this.getFrame(this), NmsClientUtil.GetString(message), true);
        }
    }

    void clearWaitDialog() {
        NmsClientUtil.hideWaitDialog(this.getFrame(this));
    }

    DefaultMapModel getMapModel(String name) {
        return getMapModel(name, false);
    }

    /**
     * Looks in the shared cache first and asks the server only when connected; returns null if
     * neither has the map. With openMultipleMaps and newModel, also creates a panel for the name
     * if none is registered yet.
     */
    DefaultMapModel getMapModel(String name, boolean newModel) {
        DefaultMapModel tmpModel = (DefaultMapModel) MapClientInitializer.cacheMapTable.get(name);
        if (tmpModel == null && mapClientInitializer.connected) {
            tmpModel = mapClientInitializer.getMapModel(name, true);
        }

        if ((openMultipleMaps == true) && (newModel == true)) {
            if (!mapAppletObjects.containsKey(name)) {
                createMapAppletInstance(name, getLabelForMap(name), true, true);
            }
        }
        return tmpModel;
    }

    public void initMap() {
        initMap("");
    }

    /**
     * An empty name keeps the current mapFile. A cached model is shown at once; otherwise the map
     * shows as loading and is fetched from the server.
     */
    public void initMap(String mapName) {
        if (!mapName.equals("")) {
            mapFile = mapName;
        }
        currentMapViewed = mapFile;
        DefaultMapModel mapModel = (DefaultMapModel) MapClientInitializer.cacheMapTable.get(mapFile);

        if (mapModel == null) {
            emap.eastScroll.setValues(0, 100, 0, 100);
            emap.southScroll.setValues(0, 100, 0, 100);
            emap.basicMap.loadingMap = true;
            emap.basicMap.repaint();

            // waits until the client is connected, then requests the map from the server
            while (isMapPresentOnTree == true) {
                if (mapClientInitializer.connected) {
                    mapClientInitializer.refreshMap(model.name);
                    showWaitDialog();
                    return;
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }

                selectedSymbols = new Vector();
            }
        } else {
            setupMap(mapModel, false);
            emap.basicMap.repaint();
            emap.basicMap.alterBuffer();

            clearWaitDialog();
            NmsClientUtil.normalCursor(this);

            emap.basicMap.setNormalCursor = true;
            emap.setupScrollBars();
            return;
        }
    }

    /**
     * Synchronized on this panel so two threads cannot swap the model halfway through a layout.
     * Objects are laid out again only when mapsRefreshed is true or the model asks for it through
     * repositionObjects; otherwise only the zoom, listeners and view name are refreshed.
     */
    synchronized void setupMap(DefaultMapModel newModel, boolean mapsRefreshed) {
        model = newModel;

        emap.setModel(model);
        if (mapsRefreshed || (!mapsRefreshed & model.repositionObjects)) {
            Vector localSymbols = model.getSymbols();
            for (int i = 0; i < localSymbols.size(); i++) {
                MapSymbolComponent symbol = (MapSymbolComponent) localSymbols.elementAt(i);
                // Every symbol is unanchored first so that layoutMap is free to move all of them.
                if (symbol.getAnchored()) {
                    symbol.setAnchored(false);
                }
            }

            // Any view, virtual or window size still at 0 takes the current basicMap size; before
            // the panel is laid out that size can itself be 0.
            if (model.viewWidth == 0) {
                model.viewWidth = emap.basicMap.getSize().width;
            }

            if (model.viewHeight == 0) {
                model.viewHeight = emap.basicMap.getSize().height;
            }

            if (model.virtualWidth == 0) {
                model.virtualWidth = emap.basicMap.getSize().width;
            }

            if (model.windowWidth == 0) {
                model.windowWidth = emap.basicMap.getSize().width;
            }

            if (model.virtualHeight == 0) {
                model.virtualHeight = emap.basicMap.getSize().height;
            }

            if (model.windowHeight == 0) {
                model.windowHeight = emap.basicMap.getSize().height;
            }

            model.layoutMap();
        }
        // zoomRatio is cut to an int before scaling, so 1.5 gives a slider value of 10, not 15.
        emap.setZoomSliderValue(((int) model.zoomRatio) * 10);
        // Cleared after use, so a later setupMap of the same model with mapsRefreshed false skips
        // the layout.
        newModel.repositionObjects = false;
        model.updateListeners();
        currentMapViewed = mapFile;

        emap.basicMap.repaint();
        emap.basicMap.setNormalCursor = true;
    }

    void createCommonMenu() {
        commonMenu = new JMenu(NmsClientUtil.GetString("SymbolMenu"));
        commonMenu.setFont(NmsClientUtil.getFont("MENU"));
        createMenuItemForCommonMenu("Managed Object Properties");
        createMenuItemForCommonMenu("List Events");
        createMenuItemForCommonMenu("List Alerts");
        createMenuItemForCommonMenu("Manage");
        createMenuItemForCommonMenu("UnManage");
        createMenuItemForCommonMenu("Start Discovery");
        createMenuItemForCommonMenu("Stop Discovery");
        createMenuItemForCommonMenu("Update Status");
    }

    /**
     * Indexes follow call order and are stored as strings under the untranslated name: "Managed
     * Object Properties" is "0" and "Update Status" is "7". The action command is the translated
     * text.
     */
    private void createMenuItemForCommonMenu(String itemName) {
        JMenuItem tempMenuItem = new JMenuItem(NmsClientUtil.GetString(itemName));
        tempMenuItem.setFont(NmsClientUtil.getFont("MENU"));
        tempMenuItem.setActionCommand(NmsClientUtil.GetString(itemName));
        tempMenuItem.addActionListener(this);
        commonMenu.add(tempMenuItem);
        commonMenuPositions.put(itemName, String.valueOf(commonMenuCount));
        commonMenuCount++;
    }

    /**
     * Lookup is by the untranslated name. A null or unknown name, or a call before
     * createCommonMenu, is ignored.
     */
    void setEnabledInCommonMenu(String itemName, boolean status) {
        if (itemName == null) {
            return;
        }
        if (commonMenu == null) {
            return;
        }
        String positionStr = (String) commonMenuPositions.get(itemName);
        if (positionStr == null) {
            return; // To avoid NullPointer
        }
        int position = 0;
        try {
            position = Integer.parseInt(positionStr);
        } catch (NumberFormatException nfe) {
            return;
        }
        commonMenu.getItem(position).setEnabled(status);
    }

    void setEnabledAllInCommonMenu(boolean status) {
        if (commonMenu == null) {
            return;
        }

        int count = commonMenu.getItemCount();
        for (int i = 0; i < count; i++) {
            commonMenu.getItem(i).setEnabled(status);
        }
    }

    /**
     * False for a null or unknown name, or before the common menu exists.
     */
    boolean getEnabledInCommonMenu(String itemName) {
        if (itemName == null) {
            return false;
        }
        if (commonMenu == null) {
            return false;
        }
        String positionStr = (String) commonMenuPositions.get(itemName);
        if (positionStr == null) {
            return false; // To avoid NullPointer
        }
        int position = 0;
        try {
            position = Integer.parseInt(positionStr);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return commonMenu.getItem(position).isEnabled();
    }

    /**
     * Rebuilds menuBar from menusVector, cloning ordinary menus. The OBJECT-SPECIFIC and
     * MAP-SPECIFIC placeholders are expanded only when their flags are set, and dropped otherwise.
     * menuBar must be non-null whenever menusVector has entries.
     */
    public void createMenuBar() {

        objectMenu = (JMenu) menus.get("objectmenu"); // NO I18N
        if (objectMenu == null) {
            objectMenu = (MapMenu) new MapMenu("objectmenu", this); // NO I18N
            objectMenu.setFont(NmsClientUtil.getFont("MENU"));
            menus.put("objectmenu", objectMenu); // NO I18N
        }

        if (menuBar != null) {
            if (menuBar.getMenuCount() != 0) {
                menuBar.removeAll();
            }
        }

        for (int A = 0; A < menusVector.size(); A++) {
            JMenu m = (JMenu) menusVector.elementAt(A);
            if (!m.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC")) && !m.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC"))) {
                menuBar.add(NmsClientUtil.cloneMenu(m));
            } else {

                if (addObjectMenu) {
                    if (m.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC"))) {

                        JMenu Obj[] = null;
                        String obj2[] = null;
                        String objMenu = null;
                        int count = 0;
                        boolean sameType = false;

                        count = selectedSymbols.size();
                        if (count > 0) {
                            // More than one selected symbol sets sameType, which is passed on to
                            // cloneMenu.
                            if (count > 1) {
                                sameType = true;
                            }
                            MapSymbolComponent mapcomp = (MapSymbolComponent) selectedSymbols.firstElement();
                            objMenu = (String) getCommonObjectMenu(count);
                        }
                        // true only if the menu of the last listed name is already known
                        boolean flag = false;

                        if ((objMenu != null) && (!objMenu.equals(""))) {

                            StringTokenizer menu = new StringTokenizer(objMenu, ",");

                            // Counted before any token is read, so both arrays hold one slot per
                            // comma-separated name: "a, b ,c" gives 3 trimmed names.
                            Obj = new JMenu[menu.countTokens()];
                            obj2 = new String[menu.countTokens()];

                            int aa = 0;
                            while (menu.hasMoreTokens()) {
                                obj2[aa] = menu.nextToken().trim();
                                JMenu tempMenu2 = (JMenu) menus.get(obj2[aa]);
                                if (tempMenu2 != null) {
                                    Obj[aa] = tempMenu2;
                                    flag = true;
                                } else {
                                    flag = false;
                                }
                                aa++;
                            }

                        } else {
                            // With no selection or no common menu list, the generic object menu
                            // stands in.
                            obj2 = (String[]) new String[1];
                            Obj = (JMenu[]) new JMenu[1];
                            obj2[0] = "OBJECT-SPECIFIC";

                            Obj[0] = objectMenu;
                            objectMenu.setName("OBJECT-SPECIFIC,objectmenu"); // NO I18N
                        }
                        // If the last name has no menu yet, a new MapMenu is made for every name,
                        // replacing known ones in menus; placeholder names are left as they are.
                        if (!flag) {
                            for (int i = 0; i < obj2.length; i++) {
                                if (obj2[i].equals("OBJECT-SPECIFIC") || obj2[i].equals("MAP-SPECIFIC")) {
                                    continue;
                                }
                                Obj[i] = (MapMenu) new MapMenu(obj2[i], this);
                                Obj[i].setName("OBJECT-SPECIFIC," + obj2[i]); // NO I18N
                                menus.put(obj2[i], Obj[i]);
                            }
                        }
                        // The first listed menu becomes the current one.
                        currentMenu = (JMenu) Obj[0];
                        currentMenuName = (String) obj2[0];
                        for (int i = 0; i < Obj.length; i++) {
                            JMenu clonedTempMenu = cloneMenu((JMenu) Obj[i], sameType);

                            // Menus that cloneMenu returns as null are skipped.
                            if (clonedTempMenu != null) {
                                menuBar.add((JMenu) clonedTempMenu);
                            }
                        }
                    }
                }

                if (addMapSpecificMenu) {
                    if (m.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC"))) {
                        JMenu[] obj = updateMapSpecificMenu();
                        if (obj != null) {
                            for (int i = 0; i < obj.length; i++) {
                                JMenu test = obj[i];
                                // Menus with a blank title are not added.
                                if ((test != null) && (test.getText() != null) && (test.getText().trim().length() > 0)) {
                                    menuBar.add(cloneMenu(test));
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Matches on a substring of the menu's toString, not its title, and the first match wins;
     * returns null when none match. str must not be null.
     */
    private synchronized JMenu findMenu(String str) {
        JMenu temp = null;

        if ((menusVector != null)) {
            for (int A = 0; A < menusVector.size(); A++) {
                temp = (JMenu) menusVector.elementAt(A);
                if (temp != null && (temp.toString().trim().indexOf(str.trim()) != -1)) {
                    return temp;
                }
            }
        }
        return (JMenu) null;
    }

}
