/*
 * Shows, edits and wires up network maps as Swing panels inside the main client frame. Every open
 * map gets its own MapApplet, kept in the static mapAppletObjects table, while firstInstance
 * stands for the root "Maps" node and sends tree updates. A panel reads its DefaultMapModel from
 * MapClientInitializer.cacheMapTable through initMap, or asks the server and later receives it in
 * changeModel, and setupMap hands it to the EditableMap. Mouse clicks and model events keep
 * selectedSymbols and the menus current: object-specific and map-specific menus are named by
 * comma-separated lists, cached in menus, cloned per selection and pushed to the frame by
 * changeMenuBar. Tree, panel and menu changes go out as NmsPanelEvents through one static listener
 * list, and static tables such as mapNameVsLabel, mapNames and mapsToBeRemembered are shared by
 * every instance.
 */
package com.adventnet.nms.mapui;
import com.adventnet.nms.common.ActionStatusConstants;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.startclient.NmsMainFrame;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.ConsumeKnownEvents;
import com.adventnet.nms.util.CustomClassInterface;
import com.adventnet.nms.util.DataFormCustomizer;
import com.adventnet.nms.util.FormObject;
import com.adventnet.nms.util.FormView;
import com.adventnet.nms.util.GUIElement;
import com.adventnet.nms.util.GenericSession;
import com.adventnet.nms.util.JDK13Util;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsMenu;
import com.adventnet.nms.util.NmsMenuItem;
import com.adventnet.nms.util.NmsPanelEvent;
import com.adventnet.nms.util.NmsPanelEventListener;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.PropForm;
import com.adventnet.nms.util.PureClientUtils;
import com.adventnet.nms.util.ResultEventListener;
import com.adventnet.nms.util.ResultEventObject;
import com.adventnet.nms.util.ToolBarButton;
import com.adventnet.nms.util.XMLNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class MapApplet extends AbstractBaseNmsPanel implements PropComponent, WindowListener, MouseListener,
        PropertyChangeListener, MapListener, ResultEventListener, InternalFrameListener, MapModelListener {

    /**
     * Map view placed in the center of this panel. initComponent or initForNewMap creates it;
     * removeReferences sets it to null, and after that the panel's view is gone.
     */
    EditableMap emap;
    /**
     * Model this panel shows. setupMap, changeModel and createMapAppletInstance replace it,
     * usually with the shared copy from MapClientInitializer.cacheMapTable.
     */
    DefaultMapModel model = new DefaultMapModel();
    /**
     * True until setPanelMenuBar has copied the template menus. Once false, init and start return
     * at once, and later setPanelMenuBar calls take the refresh branch.
     */
    boolean firstTime = true;
    /**
     * Static, so every panel reads the same document base and parameters. Each init call
     * overwrites it, and initComponent, initForNewMap and changeTreeIcon need it set.
     */
    static JApplet applet;
    protected JMenuBar menuBar;
    /**
     * Lets only the first init after loading, or after cleanupTheStaticVariables, register the
     * panel as firstInstance and under the key "MapApplet".
     */
    static boolean appletLoadingForFirstTime = true;
    public static NmsMenuItem doubleClickMenuItem = null;
    /**
     * Relative root for help and image paths. initializeStaticMembers replaces it with the
     * MAPLET_ROOT parameter plus a slash, and getPropForm puts it in front of the add-map help
     * URL.
     */
    public static String MAPLET_ROOT = "../";
    public static Properties commonPanelProps = new Properties();
    public static String imageDir = "../images/";
    /**
     * Connection to the map server shared by all panels. Each init builds a new one, and initMap,
     * save and the menu actions send their requests through it.
     */
    public static MapClientInitializer mapClientInitializer = null;
    public String imageName = null;
    public static String mapDir = "mapdata";
    /**
     * Key of the map this panel shows. initMap, openMapInNewWindow and changeMenuBar use it, and
     * windowClosing reports the first instance as "Maps" instead.
     */
    public String mapFile = "ipnet.netmap";
    public boolean autoPlacement = false;
    public static String helpDoc = NmsClientUtil.getHelpURL("Map_Client_Features");
    public int poll_interval = 0;
    /**
     * Whether the map has a node in the tree. initMap only waits for the server while it is true,
     * and closing a panel whose map is not on the tree disposes that panel.
     */
    boolean isMapPresentOnTree = true;
    /**
     * Names of maps asked for by openSubMapInSameWindow. changeLabel uses membership to decide
     * which frame gets the title, and closing or deleting a panel removes its name.
     */
    static Vector openSubMapSWBuffer = new Vector();
    /**
     * When false, init takes the map file from the STATUS_FILE parameter. updateModel and
     * ModifyPropAction also copy it into the cached model.
     */
    boolean newMap = true;
    boolean firstStart = true;
    boolean panelInitialized = false;
    boolean openMap = false;
    Vector forTreeVector = new Vector();
    /**
     * Menu name to JMenu cache, holding object menus, map menus and the default "objectmenu". Each
     * token of a comma-separated menu name is looked up here before a new MapMenu is built.
     */
    Hashtable menus = new Hashtable();
    Hashtable linkHashSource = new Hashtable();
    Hashtable linkHashDest = new Hashtable();
    /**
     * Properties mirrored from the model by getProperties. The same object is returned every time,
     * so keys that callers add stay in it.
     */
    Properties userProperties = new Properties();
    static Properties groupProperties = new Properties();
    /**
     * Symbols now selected on this map. The menu code reads the first element for the managed and
     * discover values, and the size to choose between single and multiple selection.
     */
    public Vector selectedSymbols = new Vector();
    public Vector containSymbols = new Vector();
    /**
     * Listener list shared by every panel, so an event fired by any instance reaches the same
     * listeners. fireNmsPanelEvent iterates over a copy.
     */
    protected static Vector NmsPanelEventListeners = new Vector(5);
    /**
     * Key this panel is known by in the main panel. Map panels set it to their map file, and key()
     * forces "MapApplet" in single-map mode.
     */
    public String panelkey = "MapApplet";
    /**
     * Name of the map now shown. "Maps" means the root view, where actionPerformed ignores every
     * command except Add New Map.
     */
    public String currentMapViewed;
    public boolean changeMenuBar = false;
    protected boolean newMenuBar = false;
    /**
     * Count of menus in the menu bar passed to setPanelMenuBar.
     */
    protected int no_of_menus_from_xmlfile = 0;
    protected int menuCount = 0;
    /**
     * Template menus from the panel's menu bar. OBJECT-SPECIFIC and MAP-SPECIFIC entries are
     * placeholders that createMenuBar and changeMenuBar replace with the menus of the selection or
     * the model.
     */
    protected Vector menusVector = new Vector();
    /**
     * Map name to panel for every open map. The first instance is stored under "MapApplet".
     */
    static Hashtable mapAppletObjects = new Hashtable(25);
    static Hashtable mapLayouts = null;
    /**
     * Map name to tree label. doesTheMapExist treats a map as present on the tree exactly when its
     * name is a key here.
     */
    static Hashtable mapNameVsLabel = new Hashtable(25);
    /**
     * Map names in the order they were added. getNextMapName walks this order, and
     * getMapAppletForUpdate checks it in single-map mode.
     */
    static Vector mapNames = new Vector();
    /**
     * Map whose menus are refreshed when the model event of type 6 arrives. manage_the_symbols and
     * unmanage_the_symbols set it, and changeModel clears it after use.
     */
    static String mapMenuToBeUpdated = null;
    /**
     * When true, invokeUserClass fetches managed object properties for the selection. Set from the
     * FETCH_MO_PROPS parameter.
     */
    static boolean fetchMOProps = true;
    /**
     * True gives every map its own panel; false shows all maps in the first instance. Set from
     * OPEN_MULTIPLE_MAPS.
     */
    protected static boolean openMultipleMaps = true;
    /**
     * Names of the map criteria fields in the last modify form. PropAction reads them back when
     * saving.
     */
    private Vector criteriaPropsVec = null;
    static MapApplet firstInstance = null;
    /**
     * Set by the first setPanelMenuBar call when the template holds an OBJECT-SPECIFIC or
     * MAP-SPECIFIC placeholder. changeMenuBar does nothing when both are false.
     */
    private boolean addObjectMenu = false;
    private boolean addMapSpecificMenu = false;
    /**
     * Bounded list of recently used maps, shared by all panels; null means no limit. The oldest
     * map pushed out of it is disposed.
     */
    private static FixedSizeVector mapsToBeRemembered = null;
    /**
     * Tree events held back until the main panel is initialized. CacheThread creates the queue and
     * drains it.
     */
    private Vector eventsToBeFired = null;
    private boolean cacheThreadStarted = false;
    /**
     * Set by CacheThread once the queue is empty, so later addToTree calls fire at once.
     */
    private boolean isTreeConstructed = false;
    /**
     * Components whose names the last getSelectedManagedObjectNames call returned, in the same
     * order. clearOrDeleteAlerts pairs them with those names by index.
     */
    private Vector symbolsWhenGettingTheMoName = null;
    /**
     * True while createMapAppletInstance builds this panel and until its model arrives.
     * mouseClicked ignores clicks meanwhile.
     */
    private boolean mapBeingLoaded = false;
    JMenu currentMenu;
    String currentMenuName = "";
    JMenu objectMenu = null;
    /**
     * Initialized from menuBar while that field is still null, so it holds null unless it is
     * assigned later.
     */
    JMenuBar menubar = menuBar;
    MapMenu fileMenu;
    MapMenu editMenu;
    JMenu commonMenu = null;
    /**
     * Untranslated item name to the item's index in commonMenu, stored as a string.
     */
    Hashtable commonMenuPositions = new Hashtable(15);
    JMenu mapSpecificMenu = null;
    String mapSpecificMenuName = "";
    private int commonMenuCount = 0;
    PropForm form = null;
    public String webNMS = "";
    public String groupName = "";
    String filename = "";
    /**
     * Working state of the four-argument cloneMenu. Its two-argument wrappers reset both fields
     * before every clone.
     */
    private boolean disable = false;
    private boolean firsttime = true;
    /**
     * Last topology given through setProperties. setParameter falls back to it when
     * currentTopology arrives without a value.
     */
    private String tempTopo = "grid";
    /**
     * Frame cached by busyCursor and normalCursor after the first lookup.
     */
    JFrame frm = null;
    /**
     * Helper item used to run named functions and toolbar actions. editMenu is still null when
     * this is created.
     */
    MapMenuItem dummyMapMenuItem = new MapMenuItem(this, editMenu);
    /**
     * Widgets of the symbols-per-group dialog. setNoOfSymbolsPerGroup builds them, and the OK and
     * Cancel branches of actionPerformed read them.
     */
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
    /**
     * Own top-level window when the map was opened with openMapInNewWindow; null otherwise.
     */
    JFrame exFrame = null;
    /**
     * Tree popup menu name, copied into the node properties when they lack one.
     */
    String treePopup = null;
    /**
     * Node properties the first instance held before its last setCurrentNodeProperties call. They
     * are restored after a new panel is created.
     */
    Hashtable backUpHt = null;

    public MapApplet() {

    }

    /**
     * Keeps at most bufferSize strings in use order, oldest first. Adding a string already present
     * moves it to the end; adding a new one when full drops and returns the oldest. With size 2
     * and [a, b], adding c returns a and leaves [b, c]; adding b then returns null and leaves [c,
     * b].
     */
    class FixedSizeVector {

        private Vector buffer = null;
        private int bufferSize;

        FixedSizeVector(int maxSize) {
            bufferSize = maxSize;
            buffer = new Vector(bufferSize);
        }

        /**
         * Returns the string dropped to make room, or null when nothing was dropped.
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

        public boolean removeElement(String s) {
            if (buffer.contains(s)) {
                buffer.removeElement(s);
                return true;
            }
            return false;
        }

    }

    /**
     * Builds a panel around an existing model. initComponent needs the static applet set, and the
     * model is given to the map only after initComponent has created it.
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
     * Adds to mapNames without checking, so a second call for the same name lists it twice while
     * the label table keeps one entry.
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
     * Only the first call after loading registers this panel as firstInstance. After that, a panel
     * whose menu bar is already set up returns here without work. this.applet must be set before
     * initComponent, because initComponent reads its document base.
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
        this.applet = applet;
        // The MAP_FILE parameter, read later in initializeStaticMembers, replaces whatever this
        // sets.
        if (!newMap) {
            String fname;
            if ((fname = this.applet.getParameter("STATUS_FILE")) != null) {
                mapFile = fname;
            }
        }
        initComponent();
        // The first instance shows the root, so it hides the toolbar and marks its view as "Maps".
        if (equals(firstInstance)) {
            emap.hideToolBar();
            this.currentMapViewed = "Maps";
        }

        // A new initializer replaces the shared one and sends its model events to this panel.
        mapClientInitializer = new MapClientInitializer(this, this.applet);
        mapClientInitializer.addModelListener(this);
        initializeStaticMembers();
    }

    /**
     * Convenience entry that runs init and then start.
     */
    public void init(JApplet applet) {
        init(applet, true);
        start();
    }

    /**
     * Creates the map view from the static applet's document base. It also listens to the view's
     * mouse events, so presses and releases update the menus.
     */
    public void initComponent() {
        this.setLayout(new BorderLayout());
        emap = new EditableMap(applet.getDocumentBase().toString(), null);
        emap.basicMap.addMouseListener(this);
        emap.basicMap.setBackground(Color.lightGray);
        emap.setMapApplet(this);
        this.add("Center", emap);
    }

    /**
     * Does work only before the menu bar is set, and only on the first call. An unparsable
     * POLL_INTERVAL is logged and poll_interval stays 0.
     */
    public void start() {
        if (!firstTime) {
            return;
        }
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
     * Shows the shared wait dialog unless one is already up, so nested requests show only one
     * dialog.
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
     * Looks in the cache first and asks the server only when connected; it returns null if neither
     * yields a model. In multi-map mode with newModel set, it also creates a panel for a map that
     * has none.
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
     * Shows a cached model at once. Otherwise it marks the map as loading, and the model arrives
     * later through changeModel.
     */
    public void initMap(String mapName) {
        if (!mapName.equals("")) {
            mapFile = mapName;
        }
        currentMapViewed = mapFile;
        DefaultMapModel mapModel = (DefaultMapModel) MapClientInitializer.cacheMapTable.get(mapFile);

        // Scroll bars are reset and the loading flag is set, so the view paints its loading state
        // while the server request is outstanding.
        if (mapModel == null) {
            emap.eastScroll.setValues(0, 100, 0, 100);
            emap.southScroll.setValues(0, 100, 0, 100);
            emap.basicMap.loadingMap = true;
            emap.basicMap.repaint();

            // waits until the client is connected, then requests the map from the server
            while (isMapPresentOnTree == true) {
                // Once connected, sends one request and returns; the reply comes back as a model
                // event of type 1. Until then the calling thread sleeps in one-second steps. When
                // isMapPresentOnTree is false the loop is skipped and no request is sent.
                if (mapClientInitializer.connected) {
                    mapClientInitializer.refreshMap(mapFile);
                    showWaitDialog();
                    return;
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }

                // The selection is reset on every waiting pass.
                selectedSymbols = new Vector();
            }
        } else {
            // Called with mapsRefreshed false, so a layout runs only if the model's
            // repositionObjects flag is set.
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
     * Installs newModel as this panel's model. When mapsRefreshed is true or the model asks for
     * repositioning, every symbol is unanchored, zero sizes are filled from the map component and
     * layoutMap places the symbols; otherwise positions stay. Synchronized so that two installs do
     * not interleave.
     */
    synchronized void setupMap(DefaultMapModel newModel, boolean mapsRefreshed) {
        model = newModel;

        emap.setModel(model);
        if (mapsRefreshed || (!mapsRefreshed & model.repositionObjects)) {
            Vector localSymbols = model.getSymbols();
            for (int i = 0; i < localSymbols.size(); i++) {
                MapSymbolComponent symbol = (MapSymbolComponent) localSymbols.elementAt(i);
                if (symbol.getAnchored()) {
                    symbol.setAnchored(false);
                }
            }

            // Each zero dimension takes the component size. With a 640 x 480 view, viewWidth,
            // virtualWidth and windowWidth of 0 become 640, and the heights become 480.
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
        // zoomRatio is cast to int before scaling, so 1.5 sets the slider to 10 and 2.0 sets it to
        // 20.
        emap.setZoomSliderValue(((int) model.zoomRatio) * 10);
        // Clearing the flag keeps the next setupMap without mapsRefreshed from laying the map out
        // again.
        newModel.repositionObjects = false;
        model.updateListeners();
        currentMapViewed = mapFile;

        emap.basicMap.repaint();
        emap.basicMap.setNormalCursor = true;
    }

    /**
     * Builds the eight-item symbol menu. Each item's action command is its translated name, and
     * its position is recorded under its untranslated name for later enable lookups.
     */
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

    private void createMenuItemForCommonMenu(String itemName) {
        JMenuItem tempMenuItem = new JMenuItem(NmsClientUtil.GetString(itemName));
        tempMenuItem.setFont(NmsClientUtil.getFont("MENU"));
        tempMenuItem.setActionCommand(NmsClientUtil.GetString(itemName));
        tempMenuItem.addActionListener(this);
        commonMenu.add(tempMenuItem);
        // Positions follow commonMenuCount, so the first call records 0 to 7 in the order the
        // items are added.
        commonMenuPositions.put(itemName, String.valueOf(commonMenuCount));
        commonMenuCount++;
    }

    /**
     * Does nothing when the name is unknown, the menu has not been built or the stored position is
     * not a number.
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
     * Returns false, instead of failing, for the same cases setEnabledInCommonMenu ignores.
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
     * Rebuilds menuBar from the template menus. Ordinary menus are cloned as they are, the
     * OBJECT-SPECIFIC placeholder becomes the menus of the current selection and MAP-SPECIFIC
     * becomes the model's menus. menuBar must already be set, since menus are added to it without
     * a null check.
     */
    public void createMenuBar() {

        // The default object menu is created once and cached under "objectmenu".
        objectMenu = (JMenu) menus.get("objectmenu"); // NO I18N
        if (objectMenu == null) {
            objectMenu = new MapMenu("objectmenu", this); // NO I18N
            objectMenu.setFont(NmsClientUtil.getFont("MENU"));
            menus.put("objectmenu", objectMenu); // NO I18N
        }

        if (menuBar != null) {
            if (menuBar.getMenuCount() != 0) {
                menuBar.removeAll();
            }
        }

        for (int menuPosition = 0; menuPosition < menusVector.size(); menuPosition++) {
            JMenu m = (JMenu) menusVector.elementAt(menuPosition);
            // Placeholders are matched by their translated text.
            if (!m.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC")) && !m.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC"))) {
                menuBar.add(NmsClientUtil.cloneMenu(m));
            } else {

                if (addObjectMenu) {
                    if (m.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC"))) {

                        JMenu objectMenus[] = null;
                        String objectMenuNames[] = null;
                        String objMenu = null;
                        int count = 0;
                        boolean sameType = false;

                        count = selectedSymbols.size();
                        if (count > 0) {
                            // sameType is passed to cloneMenu as the multiple-selection flag,
                            // which applies the HIDE and DISABLE states of menus and items.
                            if (count > 1) {
                                sameType = true;
                            }
                            MapSymbolComponent mapcomp = (MapSymbolComponent) selectedSymbols.firstElement();
                            // For several symbols this is the menu names they share, or
                            // "objectmenu"; for one symbol it is that symbol's own menu name.
                            objMenu = getCommonObjectMenu(count);
                        }
                        // true only if the menus of all listed names are already known
                        boolean flag = false;

                        if ((objMenu != null) && (!objMenu.equals(""))) {

                            // Splits the list into trimmed names, so "a, b" gives a and b.
                            StringTokenizer menu = new StringTokenizer(objMenu, ",");

                            objectMenus = new JMenu[menu.countTokens()];
                            objectMenuNames = new String[menu.countTokens()];

                            int aa = 0;
                            while (menu.hasMoreTokens()) {
                                objectMenuNames[aa] = menu.nextToken().trim();
                                JMenu tempMenu2 = (JMenu) menus.get(objectMenuNames[aa]);
                                if (tempMenu2 != null) {
                                    objectMenus[aa] = tempMenu2;
                                    flag = (aa == 0) || flag;
                                } else {
                                    flag = false;
                                }
                                aa++;
                            }

                        } else {
                            // With no menu name the default object menu stands in. Its name is set
                            // so that setPanelMenuBar later splits it into OBJECT-SPECIFIC and
                            // objectmenu.
                            objectMenuNames = new String[1];
                            objectMenus = new JMenu[1];
                            objectMenuNames[0] = "OBJECT-SPECIFIC";

                            objectMenus[0] = objectMenu;
                            objectMenu.setName("OBJECT-SPECIFIC,objectmenu"); // NO I18N
                        }
                        // If any name has no menu yet, a new MapMenu is made for every name,
                        // replacing known ones in menus; placeholder names are left as they are.
                        if (!flag) {
                            for (int i = 0; i < objectMenuNames.length; i++) {
                                if (objectMenuNames[i].equals("OBJECT-SPECIFIC") || objectMenuNames[i].equals("MAP-SPECIFIC")) {
                                    continue;
                                }
                                objectMenus[i] = new MapMenu(objectMenuNames[i], this);
                                objectMenus[i].setName("OBJECT-SPECIFIC," + objectMenuNames[i]); // NO I18N
                                menus.put(objectMenuNames[i], objectMenus[i]);
                            }
                        }
                        // The first menu becomes currentMenu, which a double click uses for its
                        // default action.
                        currentMenu = objectMenus[0];
                        currentMenuName = objectMenuNames[0];
                        for (int i = 0; i < objectMenus.length; i++) {
                            // cloneMenu returns null for a menu hidden on multiple selection, so
                            // such menus are left out.
                            JMenu clonedTempMenu = cloneMenu(objectMenus[i], sameType);

                            if (clonedTempMenu != null) {
                                menuBar.add(clonedTempMenu);
                            }
                        }
                    }
                }

                if (addMapSpecificMenu) {
                    if (m.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC"))) {
                        // Null when the model has no menu name; entries with blank text are
                        // skipped.
                        JMenu[] obj = updateMapSpecificMenu();
                        if (obj != null) {
                            for (int i = 0; i < obj.length; i++) {
                                JMenu test = obj[i];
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
     * Returns the first template menu whose toString text contains the trimmed str, or null.
     */
    private synchronized JMenu findMenu(String str) {
        JMenu temp = null;

        if ((menusVector != null)) {
            for (int i = 0; i < menusVector.size(); i++) {
                temp = (JMenu) menusVector.elementAt(i);
                if (temp != null && (temp.toString().trim().indexOf(str.trim()) != -1)) {
                    return temp;
                }
            }
        }
        return (JMenu) null;
    }

/**
 * Sets the enabled state of the symbol menu items from the selection. With nothing selected all
 * items are disabled. Otherwise events, alerts and status update are enabled, object properties
 * only for one symbol, and the discover and managed values of the first symbol decide the rest.
 * Returns true only if newMenuBar is set and a menu bar exists.
 */
private boolean updateCommonMenu()
	{
		String discover = null;
		String managed = null;
		boolean isDHCP = false;

		if(selectedSymbols.size() == 0)
		{
			setEnabledAllInCommonMenu(false);
		}
		else
		{
			setEnabledInCommonMenu("List Events",true);
			setEnabledInCommonMenu("List Alerts",true);
			setEnabledInCommonMenu("Update Status",true);
			MapSymbolComponent msc = (MapSymbolComponent)selectedSymbols.firstElement();
			discover = msc.getUserProperty("discover");
			managed = msc.getUserProperty("managed");
			boolean mop = false;
			if(selectedSymbols.size() == 1)
			{
				mop = true;
				MapSymbolComponent sComp = (MapSymbolComponent)selectedSymbols.elementAt(0);
				if( (sComp.getLabel() != null ) && (sComp.getLabel().trim().equals("0.0.0.0")) )
				{
					isDHCP = true;
				}
			}
			else
			{
				setEnabledInCommonMenu("Managed Object Properties",false);
				if(discover != null)
				{
					// discover survives only when every selected symbol has the same value. One
					// missing or different value makes it null, which disables both discovery
					// items.
					for (int i = 1; i < selectedSymbols.size(); i++)
					{
						MapSymbolComponent msc1 = (MapSymbolComponent)selectedSymbols.elementAt(i);
						String discover1 = msc1.getUserProperty("discover");
						if(discover1 == null)
						{
							discover = null;
							break;
						}
						else
						{
							if(!discover.equals(discover1))
							{
								discover = null;
								break;
							}
						}
					}
				}

				if(managed != null)
				{
					MapSymbolComponent sComp = (MapSymbolComponent)selectedSymbols.elementAt(0);
					if( (sComp.getLabel() != null ) && (sComp.getLabel().trim().equals("0.0.0.0")) )
					{
						isDHCP = true;
					}

					for (int i = 1; i < selectedSymbols.size(); i++)
					{
						if(isDHCP)
						{
							break;
						}
						else {
							MapSymbolComponent msc1 = (MapSymbolComponent)selectedSymbols.elementAt(i);
							if( (msc1.getLabel() != null ) && (msc1.getLabel().trim().equals("0.0.0.0")) )
							{
								isDHCP = true;
								break;
							}
							String managed1 = msc1.getUserProperty("managed");
							if(managed1 == null)
							{
								managed = null;
								break;
							}
							else
							{

								if(!managed.equals(managed1))
								{
									managed = null;
									break;
								}
							}
						}
					}
				}
			}
			if((selectedSymbols != null) && (selectedSymbols.elementAt(0) instanceof MapGroupComponent))
			{
				managed = "group";
			}
			if(isDHCP) {
				managed = "dhcp";
			}
			setEnabledInCommonMenu("Managed Object Properties",mop);
			setDiscAndManage(discover,managed);
		}
		
		if(newMenuBar && menuBar!=null) { 
			return true;
		}
		else { 
			return false;
		}
	}
	/**
	* this method enables or disables the Manage,UnManage,Start Discovery and Stop Discovery
	* menu items of the common menu.
	* @param discover property of the object
	* @param managed property of the object
	*/
	private void setDiscAndManage(String discover,String managed)
	{
		// discover "true" enables only Stop Discovery, any other value enables only Start
		// Discovery, and null disables both.
		if(discover == null)
		{
			setEnabledInCommonMenu("Start Discovery",false);
			setEnabledInCommonMenu("Stop Discovery",false);
		}
		else
		{
			if(discover.equals("true"))
			{
				setEnabledInCommonMenu("Start Discovery",false);
				setEnabledInCommonMenu("Stop Discovery",true);
			}
			else
			{
				setEnabledInCommonMenu("Start Discovery",true);
				setEnabledInCommonMenu("Stop Discovery",false);
			}
		}
		// managed "group" enables both items; "dhcp" and null disable both; "true" enables only
		// UnManage; any other value enables only Manage.
		if(managed == null)
		{
			setEnabledInCommonMenu("Manage",false);
			setEnabledInCommonMenu("UnManage",false);
		}
		else
		{
			if (managed.equals("group"))
			{
				setEnabledInCommonMenu("Manage",true);
				setEnabledInCommonMenu("UnManage",true);
			}
			else if(managed.equals("dhcp"))
			{
				setEnabledInCommonMenu("Manage",false);
				setEnabledInCommonMenu("UnManage",false);
			}
			else
			{
				if(managed.equals("true"))
				{
					setEnabledInCommonMenu("Manage",false);
					setEnabledInCommonMenu("UnManage",true);
				}
				else
				{
					setEnabledInCommonMenu("UnManage",false);
					setEnabledInCommonMenu("Manage",true);
				}
			}
		}
	}
	synchronized void updateMenuBar()
	{
		updateMenuBar(false);
	}

	/**
	 * clearSelected is not read. The common menu states are set first, and then the symbol menus
	 * are rebuilt, which sends the new menu bar through changeMenuBar.
	 */
	synchronized void updateMenuBar(boolean clearSelected)
	{
		updateCommonMenu();
		int count = 0;
		updateSymbolSpecificMenu();
	}
	
	/**
	 * this method updates the Map specific menu for the map.
	 * @return Array of JMenu created/updated (a menu already held under the same menu name is reused)
	 */
	private JMenu[] updateMapSpecificMenu()
	{
		// Turns the model's comma-separated menuName into menus, reusing cached ones. For each
		// unknown name it creates a MapMenu named "MAP-SPECIFIC,<name>" and caches it. "m1, m2"
		// gives two menus in that order; null, blank or "null" gives null.
		String menunames = model.menuName;
		if((menunames == null) || (menunames.trim().equals("null")) || (menunames.trim().equals("")))
		{
			return null;
		}
		else
		{
			JMenu mapMenu = null;
			JMenu mapItemsMenu = null;
			String defaultEntries = null; 
			StringTokenizer st = new StringTokenizer(menunames,",");
			String[] menuToken = new String[st.countTokens()];
			JMenu[] menuCollection = new JMenu[st.countTokens()];
			int k=0;
			int count = 0;
			while(st.hasMoreTokens())
			{
				JMenu jMenu;	//temporarily used to hold the menu got from the hashtable;			

				menuToken[k] =  st.nextToken().trim();
				jMenu = (JMenu)menus.get(menuToken[k]);
				if(jMenu != null)
				{
					menuCollection[k] = jMenu;
				}
				else {
					MapMenu mMenu = new MapMenu(menuToken[k],this);
					if(mMenu != null)
					{
						menuCollection[k] = mMenu;	
						menuCollection[k].setName("MAP-SPECIFIC,"+menuToken[k]);
						menus.put(menuToken[k],menuCollection[k]);
					}
				}
				k++;
			}
			return menuCollection;
		}
		
	}
	/**
	 * Rebuilds the object menus for the current selection and pushes them to the menu bar. The
	 * named menus are reused only when every one is cached. If any is missing, every named menu is
	 * built anew and replaces its cache entry, and the first one receives the default items of
	 * objectMenu. Always returns true.
	 */
	protected boolean updateSymbolSpecificMenu()
	{
		//If objectMenu is null, create a new one. If already exists, obtain it and update it.
		objectMenu = (JMenu) menus.get("objectmenu");	
		if(objectMenu == null )
		{
			objectMenu = new MapMenu("objectmenu",this);
			objectMenu.setFont(NmsClientUtil.getFont("MENU"));
			objectMenu.setEnabled(false);
			menus.put("objectmenu",objectMenu);
		}
		String menuName = null;
		String defaultentries = null;	
		String managed = null;
		String discover = null;
		String [] providedMenu = null;
		// With nothing selected menuName stays null and the default objectMenu is used.
		int size = selectedSymbols.size();
		if(size > 0)
		{
			MapSymbolComponent sc = (MapSymbolComponent)selectedSymbols.firstElement();
			/*The below call will return a menu as "menu1,menu2,menu3,...." as because, menus are not put
			as single menu but with delimiter "," where it coresponds to a single group of menu*/
			menuName = getCommonObjectMenu(size);
			managed = sc.getUserProperty("managed");
			discover = sc.getUserProperty("discover");
		}
		boolean isDefaultMenuItemNeeded = true;
		if(managed == null)
		{
			isDefaultMenuItemNeeded = false; //No managed property: the manage,unmanage menu items are to be disabled
			managed = "false"; //work like it is false
		}

		boolean menuFound  =false;
		JMenu[] objectmenu = null;
		String[] menuToken = null;
		/*Note : "menuname" string will be null, if there are no menus for the corresponding symbol. So wont
		need to create "objectmenu" because the "objectmenu" (or preferable, the default menu) will always be
		there for a symbol*/
		if(menuName != null)
		{
			StringTokenizer st = new StringTokenizer(menuName,",");
			menuToken = new String[st.countTokens()];
			objectmenu = new JMenu[st.countTokens()];
			int i=0;
			boolean needToCreate = false;
			// menuFound ends true only when every name is cached: each token overwrites it, and
			// needToCreate forces false after any miss.
			while(st.hasMoreTokens())
			{
				menuToken[i] =  st.nextToken().trim();
				JMenu jMenu = (JMenu)menus.get(menuToken[i]);
				if(jMenu != null)
				//the menu exists in the hashtable, so just take the menu item
				{
					objectmenu[i] = jMenu;
					menuFound = true;
				}
				else
				{
					needToCreate = true;
					menuFound = false;
				}
				i++;
			}
			if(needToCreate)
			{
				menuFound = false;
			}
		}
		else
		{
			// A null name list means the default object menu, under the placeholder token.
			objectmenu = new JMenu[1];
			menuToken = new String[1];
			menuToken[0] = "OBJECT-SPECIFIC";
			objectmenu[0] = objectMenu;
		}
		
		if(menuFound ==  false)
		{
			boolean appendObjMenu = true;
			for(int i=0;i<menuToken.length;i++)
			{
				
				MapMenu mMenu = null;
				// Placeholder tokens are never rebuilt as menus.
				if(!menuToken[i].equals("MAP-SPECIFIC") && !menuToken[i].equals("OBJECT-SPECIFIC"))
				{
					mMenu = new MapMenu(menuToken[i],this);
					if(mMenu != null)
					{
						// appendObjMenu comes from the menu just built and decides whether
						// objectMenu's items are copied into it.
						appendObjMenu  = mMenu.getAppendObjectMenu();
						objectmenu[i] = mMenu;	
						objectmenu[i].setName("OBJECT-SPECIFIC,"+menuToken[i]);
						menus.put(menuToken[i],objectmenu[i]);
					}
				}
				
				/*The default menu items of the object menu are inserted only into the menu at the 1st index*/
				if(i == 0 && !menuToken[i].equals("OBJECT-SPECIFIC") && (!menuToken[i].equals("MAP-SPECIFIC")) )
				{
					
					MapMenuItem mItem = null;
					MapMenu tempMenu = (MapMenu)objectMenu;
					Vector menuIndex = tempMenu.items;
					boolean appendDefaultMenu = false;
					// Default items are added only if objectMenu itself contains a Manage or
					// UnManage item.
					if(appendObjMenu)
					{
						for(int j=0;j<menuIndex.size();j++)
						{
							
							JMenuItem item = (JMenuItem)menuIndex.elementAt(j);	
							String temp = item.getText();

							if( (temp.equals(NmsClientUtil.GetString("UnManage"))) || (temp.equals(NmsClientUtil.GetString("Manage"))) )
							{
								appendDefaultMenu = true;
								break;
							}
								
						}
					}    
					if (appendDefaultMenu && (managed != null))
					{
							
						// Only the item that fits the first symbol is added: managed "true" gives
						// UnManage, and anything else gives Manage. A missing value counts as
						// "false".
						String defentry = managed.trim().equalsIgnoreCase("true") ? "UnManage" : "Manage";

						mItem = new MapMenuItem(NmsClientUtil.GetString(defentry));
						
						mMenu.add(new JSeparator());
						
						mMenu.add(mItem);
						mMenu.items.addElement(mItem);
						mItem.addActionListener(mItem);
						mItem.setFont(NmsClientUtil.getFont("MENU"));
						mItem.setApplet(this);
						mItem.addAction("function",defentry);
					}
					if(appendObjMenu)
					{
						// Copies every other objectMenu item into the new menu as a fresh
						// MapMenuItem with the same action, so the new menu does not share item
						// components with objectMenu.
						for(int k=0;k<menuIndex.size();k++)
						{
							JMenuItem item = (JMenuItem)menuIndex.elementAt(k);	
							String temp = item.getText();
							if(temp.equals(NmsClientUtil.GetString("Manage")) || temp.equals(NmsClientUtil.GetString("UnManage")))
							{
								continue;
							}

							mItem = (MapMenuItem)menuIndex.elementAt(k);
							String text = mItem.getText();

							MapMenuItem cloneItem = new MapMenuItem(text);

							mMenu.items.addElement(cloneItem);
							cloneItem.setFont(NmsClientUtil.getFont("MENU"));

							cloneItem.action_type = mItem.action_type;
							cloneItem.action_value = mItem.action_value;
							cloneItem.addActionListener(cloneItem);
							cloneItem.addAction(mItem.action_type,mItem.action_value);

							cloneItem.setApplet(this);	
							mMenu.add(cloneItem);
						}
					}
				}
			}
		}
		//The above is over for re-labelling the default menu items

		if(menuToken.length != 0)
		{
		    // With several symbols selected, cloneMenu applies the multiple-selection states of
		    // menus and items.
		    boolean menuSelected = false;
		    if(selectedSymbols.size()>1) menuSelected = true;
			JMenu[] validMenus = cloneAndGiveValidMenus(objectmenu,menuSelected);

			if(validMenus != null)
			{
				// When the first menu appends the object menu, its default item labels are fixed
				// on the clone, not on the cached menu.
				if(((NmsMenu)validMenus[0]).getAppendObjectMenu())
				{
					updateDefaultMenuItems(validMenus[0],menuToken[0]);
				}	
				
				changeMenuBar(validMenus);	
				currentMenu = validMenus[0]; 
				currentMenuName = menuToken[0];
				
			}
			else
			{
				//If there are no valid menus, default to the objectMenu; 
				JMenu[] tempMenu = new MapMenu[1];
				// If every menu was hidden, the disabled default object menu takes their place.
				objectMenu.setEnabled(false);
				tempMenu[0] = objectMenu;	
				changeMenuBar(tempMenu);
				currentMenu = tempMenu[0];
				currentMenuName = menuToken[0];
			}

		}
		else
		{
			// A menu name list with no tokens, such as a symbol whose menu name is empty, leaves
			// the bar with the disabled default menu and no current menu.
			JMenu[] validMenus = new JMenu[1];
			objectMenu.setEnabled(false);
			validMenus[0] = objectMenu;

			changeMenuBar(validMenus);	

			currentMenu = null; 
			currentMenuName = null;
		}
	
		return true;
	}

	/**
	 * Clones each menu and packs the non-null results to the front, so three menus with the middle
	 * one hidden give an array of two. Returns null when the input is empty or every menu is
	 * hidden.
	 */
	private JMenu[] cloneAndGiveValidMenus(JMenu[] objectmenu,boolean objectSelected)
	{
	    if(objectmenu.length > 0)
	    {
			int k=0;
			JMenu[] validMenus = new JMenu[objectmenu.length];
			
		    for(int l=0;l<objectmenu.length;l++)
		    {
		   
				JMenu oMenu = cloneMenu(objectmenu[l],objectSelected);
				if(oMenu != null)
				{
					validMenus[k] = oMenu;	
					k++;
				}
		    }
			    
			if(k>0)
			{
				JMenu[] availableMenus = new JMenu[k];
				for(int m=0;m<k;m++)
				{
					availableMenus[m] = validMenus[m];
				
				}
				return availableMenus;
			}
		}
		return null;
	}
	/**
	 * Relabels the default items of a cloned menu to fit the first selected symbol:
	 * Manage/UnManage follows managed, and Start/Stop Discovery follows discover. A null name or a
	 * placeholder name leaves the menu as it is.
	 */
	private void updateDefaultMenuItems(JMenu objectmenu,String menuName)
	{
		String managed = null;
		String discover = null;
		if(menuName == null) return;
		if(selectedSymbols.size() > 0)
		{
			MapSymbolComponent sc = (MapSymbolComponent)selectedSymbols.firstElement();
			managed = sc.getUserProperty("managed");
			discover = sc.getUserProperty("discover");
			
		}
		boolean isDefaultMenuItemNeeded = true;
	
		if(managed == null)
		{
			isDefaultMenuItemNeeded = false; //No managed property: the manage,unmanage menu items are to be disabled
			managed = "false"; //work like it is false
		}
		MapMenu mMenu = (MapMenu)objectmenu;
		if( (menuName.equals("MAP-SPECIFIC")) || (menuName.equals("OBJECT-SPECIFIC")) ) return;
		Vector menuIndex = mMenu.items;
		if(menuIndex != null)
		{
			int size = menuIndex.size();
			// Walks backwards through the items. With managed "true" a Manage item becomes
			// UnManage, and with discover "false" a Stop Discovery item becomes Start Discovery.
			// Manage and UnManage are disabled when the symbol has no managed property.
			for(int j=(menuIndex.size()-1);j>=0;j--)
			{
				MapMenuItem item = (MapMenuItem)menuIndex.elementAt(j);
				String menuItem = item.getText().trim();
				if(isDefaultMenuItem(menuItem))
				{
					String newLabel = "Update Status";
					if(menuItem.equals(NmsClientUtil.GetString("Manage")) || menuItem.equals(NmsClientUtil.GetString("UnManage")))
					{
						item.setEnabled(isDefaultMenuItemNeeded);
						if(managed == null)
						{
							newLabel = "Manage";
						}
						else
						{
							newLabel = managed.trim().equalsIgnoreCase("true") ? "UnManage" : "Manage";
						
						}
					}
					else if(menuItem.equals(NmsClientUtil.GetString("Start Discovery")) || menuItem.equals(NmsClientUtil.GetString("Stop Discovery")))
					{
						if(discover == null)
						{
							newLabel = "Start Discovery";
						}
						else
						{
							newLabel = discover.trim().equalsIgnoreCase("true") ? "Stop Discovery" : "Start Discovery";
						}    
					}
			
					item.setText(NmsClientUtil.GetString(newLabel));	

					String actionCommand = item.getActionCommand();
					// An item without an action command carries its action as a function value,
					// which is swapped from the old text to the new label. Otherwise the command
					// becomes the untranslated label.
					if(actionCommand == null || actionCommand.trim().equals(""))
					{
						item.replaceAction("function","function",menuItem,newLabel);
					}
					else
					{
						item.setActionCommand(newLabel);
					}
				}
			}
		}
	}
	
	/**
	 * Compares against the translated labels of the five default items, after trimming.
	 */
	private boolean isDefaultMenuItem(String menuItem)
	{
		menuItem = menuItem.trim();
		if(menuItem.equals(NmsClientUtil.GetString("Manage")) )
		{
			return true;
		}
		if(menuItem.equals(NmsClientUtil.GetString("UnManage")) )
		{
			return true;
		}
		if(menuItem.equals(NmsClientUtil.GetString("Start Discovery")))
		{
			return true;
		}
		if(menuItem.equals(NmsClientUtil.GetString("Stop Discovery")))
		{
			return true;
		}
		if(menuItem.equals(NmsClientUtil.GetString("Update Status")))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The layouts must not be null. An empty value or "null" expands to every layout key in mapLayouts,
	 * in Hashtable order. Leading "$" signs are stripped, and the rest is used as given unless
	 * nothing remains. A name with no comma also expands to all layouts.
	 */
	private String[] translateTopologyStringToArray(String layouts)
	{
		// For example "$$star" gives ["star"], "$a,b" keeps both a and b, and the single name
		// "ring" expands to every key of mapLayouts.
		layouts = layouts.trim();
		String temp = new String();
		String[] layoutNames = null;
		if(layouts.equals("") || layouts.equalsIgnoreCase("null"))
		{
			int k = 0;
			for(Enumeration e = MapClientInitializer.mapLayouts.keys();e.hasMoreElements();)
			{
				if(k++ == 0)
				{
					temp = ((String)e.nextElement()).trim();
				}
				else
				{
					temp = temp.trim()+","+((String)e.nextElement()).trim();
				}	
			}
		}
		else if(layouts.startsWith("$"))
		{
			while(layouts.startsWith("$"))
			{
				layouts = layouts.substring(1);
			}
			if(layouts.equals(""))
			{
				int k = 0;
				for(Enumeration e=MapClientInitializer.mapLayouts.keys();e.hasMoreElements();)
				{
					if(k++==0)
					{
						temp = ((String)e.nextElement()).trim();
					}
					else
					{
						temp = temp.trim()+","+((String)e.nextElement()).trim();
					}
				}
			}
			else
			{
				temp = layouts.trim();
			}
		}
		else
		{
			StringTokenizer sti = new StringTokenizer(layouts,",");
			if(sti.countTokens() == 1)
			{
				int k = 0;
				for(Enumeration e=MapClientInitializer.mapLayouts.keys();e.hasMoreElements();)
				{
					if(k++==0)
					{
						temp = ((String)e.nextElement()).trim();
					}
					else
					{
						temp = temp.trim()+","+((String)e.nextElement()).trim();
					}
				}
				}
			else
				temp = layouts.trim();
		}
		// A "(...)" part is cut off each name, so "grid,star(x)" gives ["grid", "star"].
		StringTokenizer inner = new StringTokenizer(temp,",");
		layoutNames = new String[inner.countTokens()];
		int i=0;
		while(inner.hasMoreTokens())
		{
			String layoutName = inner.nextToken().trim();
			if((layoutName.indexOf("(") > -1) && (layoutName.indexOf(")") > -1))
			{
				int j = layoutName.indexOf("(");
				layoutName = layoutName.substring(0,j);	
			}
			layoutNames[i++] = layoutName.trim();
		
		}
		return layoutNames;
	}

    public PropForm getPropForm() {
        return getPropForm(null);
    }

    public PropForm getPropForm(AddMap am) {
        return getPropForm(am, null);
    }

  /**
   * Builds the property form for modifying this map or, when an AddMap is given, the blank form
   * for adding one. Known keys go into fixed label and field pairs at slots 0 to 23, other keys
   * follow, and then come the parent chooser and either a save checkbox or a More button. With the
   * fourteen keys getProperties writes, the modify form uses 24 fixed slots, 4 for currentTopology
   * and treeIconFileName, 2 for the parent and 2 for the checkbox: 32.
   */
  public PropForm getPropForm(AddMap addMapPanel,String parentName){
      getProperties();
      GUIElement[] props;
      GUIElement[] leftoutProps;

      if(addMapPanel == null){
          // Two slots per property plus four for the parent chooser and save checkbox. The add
          // form needs three, because its More button takes a single slot.
          props = new GUIElement[2*userProperties.size()+4];
          leftoutProps = new GUIElement[2*userProperties.size()+2];

      }else{
       props = new GUIElement[2*userProperties.size()+3];
       leftoutProps = new GUIElement[2*userProperties.size()+1];
           }

          int count=0;
 	  int leftoutcount = 0;

          Enumeration props1 =  userProperties.propertyNames();

         while(props1.hasMoreElements()){
            String name = (String)props1.nextElement();
            String pname = (String)userProperties.get(name);

            if(addMapPanel == null){
               if(name.startsWith("name")){
                  props[0] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[1] = new GUIElement(name,"textfield",pname,false,"false");
                  count+=2;
              }
              else if(name.startsWith("label")){
                  props[2] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[3] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
              }
              else if(name.startsWith("topology")){
                  props[4] = new GUIElement("label",NmsClientUtil.GetString(name));
                  // The topology field always offers the list "grid,star,ring,flow" rather than
                  // the current value.
                  props[5] = new GUIElement(name,"textfield","grid,star,ring,flow",false);
                  count+=2;
              }
              else if(name.startsWith("imageName")){
                  props[6] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[7] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
              }else if(name.startsWith("autoPlacement")){
                  props[8] = new GUIElement("label",NmsClientUtil.GetString(name));
                  GUIElement autoPlacement = new GUIElement("autoPlacement","choice",(String)userProperties.get("autoPlacement"),false);
                  autoPlacement.values = new String[]{"true","false"};
                  props[9] = autoPlacement;
                  count+=2;
               }
                else if(name.startsWith("menuName")){
                  props[10] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[11] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("groupName")){
                  props[12] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[13] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("webNMS")){
                  props[14] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[15] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("helpDoc")){
                  props[16] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[17] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("mapSymbolRenderer")){
                  props[18] = new GUIElement("label",NmsClientUtil.GetString(name));
                  // Renderer settings are appended to the class name so they can be edited in the
                  // same field.
                  if (model.getSymbolRendererProps() != null && model.getSymbolRendererProps().size() != 0){
                      pname= pname + model.getSymbolRendererValues();
                  }
                  props[19] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("mapLinkRenderer")){
                  props[20] = new GUIElement("label",NmsClientUtil.GetString(name));
                  if (model.getLinkRendererProps() != null && model.getLinkRendererProps().size() != 0){
                      pname=pname + model.getLinkRendererValues();
                  }
                  props[21] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("anchored")){
                  props[22] = new GUIElement("label",NmsClientUtil.GetString(name));
                  GUIElement anchor = new GUIElement("anchored","choice",(String)userProperties.get("anchored"),false);
                  anchor.values = new String[]{"true","false"};
                  props[23] = anchor;
                  count+=2;
               }
               else{
                  leftoutProps[leftoutcount++] = new GUIElement("label",NmsClientUtil.GetString(name));
                  leftoutProps[leftoutcount++] = new GUIElement(name,"textfield",pname,false);
                }
           }else{
               // In the add form every text field starts empty except topology, help and the two
               // renderers, which get their defaults.
               if(name.startsWith("name")){
                   props[0] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[1] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("label")){
                   props[2] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[3] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("topology")){
                   props[4] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[5] = new GUIElement(name,"textfield","grid,star,ring,flow",false);
                   count+=2;
               }
                else if(name.startsWith("imageName")){
                   props[6] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[7] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }else if(name.startsWith("autoPlacement")){
                   props[8] = new GUIElement("label",NmsClientUtil.GetString(name));
                   GUIElement autoPlacement = new GUIElement("autoPlacement","choice",(String)userProperties.get("autoPlacement"),false);
                   autoPlacement.values = new String[]{"true","false"};
                   props[9] = autoPlacement;
                   count+=2;
               }
                else if(name.startsWith("menuName")){
                   props[10] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[11] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("groupName")){
                   props[12] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[13] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("webNMS")){
                   props[14] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[15] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("helpDoc")){
                   props[16] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[17] = new GUIElement(name,"textfield",NmsClientUtil.getHelpURL("Map_CustomViews_Details"),false);
                  count+=2;
               }
               else if(name.startsWith("mapSymbolRenderer")){
                   props[18] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[19] = new GUIElement(name,"textfield","com.adventnet.nms.mapui.MapSymbolRendererImpl",false);
                   count+=2;
               }
               else if(name.startsWith("mapLinkRenderer")){
                   props[20] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[21] = new GUIElement(name,"textfield","com.adventnet.nms.mapui.MapLinkRendererImpl",false);
                  count+=2;
               }
                else if(name.startsWith("anchored")){
                   props[22] = new GUIElement("label",NmsClientUtil.GetString(name));
                   GUIElement anchor = new GUIElement("anchored","choice",(String)userProperties.get("anchored"),false);
                   anchor.values = new String[]{"true","false"};
                   props[23] = anchor;
                   count+=2;
               }
               else{
                    leftoutProps[leftoutcount++] = new GUIElement("label",NmsClientUtil.GetString(name));
                    leftoutProps[leftoutcount++] = new GUIElement(name,"textfield","",false);
               }
           }

       }
       //appending the left out props after the known ones
       for(int i=0;i<leftoutcount;i++){
           props[count++] = leftoutProps[i];
       }

       String parentMapName=null;
       if(parentName!=null){
          parentMapName=parentName;
       }else{
          parentMapName=model.name;
       } 


       if(addMapPanel == null){
	    props[count] = new GUIElement("label",NmsClientUtil.GetString("ParentNode"));
            // The tree chooser starts at parentName when it is given, else at this model's map.
            props[count+1] = new GUIElement(NmsClientUtil.GetString("ParentNode"),"treecombo",false,"false","modify",parentMapName);
	    count+=2;
	    props[count] = new GUIElement("label",NmsClientUtil.GetString("Save Changes On Server"));
            props[count+1] = new GUIElement("Save Changes On Server","checkbox","true",true);

       }else{
	    props[count] = new GUIElement("label",NmsClientUtil.GetString("ParentNode"));
            props[count+1] = new GUIElement(NmsClientUtil.GetString("ParentNode"),"treecombo",false,"false","add",parentMapName);
	    count+=2;
	    props[count] = new GUIElement("button",NmsClientUtil.GetString("More ..."),true);
       }

       // The modify form has a Map Properties tab. When the model has criteria it also gets a Map
       // Criteria Properties tab, whose keys are kept in criteriaPropsVec for PropAction.
       if(addMapPanel == null){ //means modify properties
               Vector pvec=new Vector();
               Vector pvec1=new Vector();
               pvec1.addElement(NmsClientUtil.GetString("Map Properties"));
               for(int z=0;z<props.length;z++)
               pvec1.addElement(props[z]);
               pvec.addElement(pvec1);
               Hashtable satValues = model.getMapCriteriaProperties();
               if(satValues != null && satValues.size()>0) {
                   Vector pvecCrit = new Vector();
                   pvecCrit.addElement(NmsClientUtil.GetString("Map Criteria Properties"));
                   criteriaPropsVec = new Vector();
                   for(Enumeration key = satValues.keys(); key.hasMoreElements();) {
                   String value  = (String) key.nextElement();
                   if(value != null)
                   {
                     criteriaPropsVec.addElement(value);
                     pvecCrit.addElement(new GUIElement("label",value));
                     pvecCrit.addElement(new GUIElement(value,"textfield",(String)satValues.get(value),false,"edit"));
                   }
                    }
                   pvec.addElement(pvecCrit);
               }
                       form = new PropForm(NmsClientUtil.GetString("Properties"),pvec,this);
                if(userProperties.get("helpDoc") != null && model!=null) {
               form.helpURL = model.helpDoc;
                }
            }
        else{
                 // The add form hands its button actions to the AddMap.
                 form = new PropForm(NmsClientUtil.GetString("Please Fill In Map Properties"),props,addMapPanel);
                 form.helpURL=NmsClientUtil.getHelpURL("Map_CustomViews_Details");
                 form.okLabel = NmsClientUtil.GetString("Add Map");
            }
        // The relative help page of the add-map form is resolved against MAPLET_ROOT.
        if(addMapPanel != null) form.helpURL = MAPLET_ROOT + form.helpURL;
        form.applet = applet;

	return form;
   }


    // Update model and repaint
    void updateModel(){

        // Copies the editable fields of this panel's model into the cached model of the map now
        // shown, then reinstalls it. It lays the map out again only when the layout name changed.
        // The cached model, its layout and both renderers must be non-null.
        emap.basicMap.bgImage = null;
        DefaultMapModel mainModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
        mainModel.name = model.name;
        mainModel.mapTitle = model.mapTitle;
        mainModel.helpDoc = model.helpDoc;
        mainModel.menuName = model.menuName;
        mainModel.backgroundImage = model.backgroundImage;
        mainModel.objectName = model.objectName;
        mainModel.autoPlacement = model.autoPlacement;
        mainModel.newMap = newMap;
        mainModel.userProperties = userProperties;
        mainModel.symbols = model.symbols;
        mainModel.links = model.links;
        mainModel.groups = model.groups;
        mainModel.anchored = model.anchored;
        mainModel.zoomRatio = model.zoomRatio;
        mainModel.zoomFactor = model.zoomFactor;
        mainModel.zoomX = model.zoomX;
        mainModel.zoomY = model.zoomY;
        mainModel.windowWidth = model.windowWidth;
        mainModel.windowHeight = model.windowHeight;
        mainModel.virtualWidth = model.virtualWidth;
        mainModel.virtualHeight = model.virtualHeight;
        mainModel.treeIconFileName = model.treeIconFileName;
        mainModel.parentMapKey = model.parentMapKey;


        boolean layoutchanged = false;
        if(mainModel.layout.equals(model.layout)) {
           mainModel.layout = model.layout;
        } else {
           mainModel.layout = model.layout;
           layoutchanged = true;
        }
        // A renderer is replaced only when its class differs, so an instance of the same class is
        // kept.
        if(!mainModel.mapSymbolRenderer.getClass().getName().equals(model.mapSymbolRenderer.getClass().getName())){
            mainModel.mapSymbolRenderer = model.mapSymbolRenderer;
        }
        if(!mainModel.mapLinkRenderer.getClass().getName().equals(model.mapLinkRenderer.getClass().getName())){
            mainModel.mapLinkRenderer = model.mapLinkRenderer;
        }
        mainModel.listeners = model.listeners;
        if(layoutchanged)
            setupMap(mainModel,true);
        else
            setupMap(mainModel,false);

    }

    // PropComponent Implementation
    public boolean PropAction(Event evt,Object source){

	    // Handles OK on the modify form. The label is checked against the map's siblings under the
	    // chosen parent, every known property is written to the model, and a changed layout relays
	    // the map. The result is then saved on the server or only shown to listeners. On a label
	    // clash it returns false and the form stays open.
	    String oldLayout = model.layout;

	XMLNode rootNode = (XMLNode) NmsUiAPI.getNmsTree().getModel().getRoot();
	String parentName=null;
	parentName=form.getTextFieldVal(NmsClientUtil.GetString("ParentNode"));


        /*
          The tree name is validated before the map is added.
          If the tree name already exists at the same level, a validation error is shown.
          If no map label is given, the map name is taken as the label and the same check is done.
        */

        String mapLabel=form.getTextFieldVal("label");
        String mapName=form.getTextFieldVal("name");
        boolean  mapLabelNotSpecified=false;

        // With no label, the map name without ".netmap" stands in for the check, so "core.netmap"
        // is checked as "core". A name without that suffix leaves the label as it was entered.
        if(mapLabel==null || mapLabel.equals("")|| mapLabel.equals("null")){
            mapLabelNotSpecified=true; // This flag tells the user that, if no label is specified, the map name is used
            if(mapName!=null){                      // as the label of the map in the tree.
                 int indexof =mapName.indexOf(".netmap");
                 if(indexof >0){
                    mapLabel=mapName.substring(0,indexof);
                   }
            }
        }

        // checkTreeName returns true when another map under the same parent already has this
        // label, ignoring case.
        if(checkTreeName(getXMLNode(rootNode,parentName),mapName,mapLabel)){

         if(mapLabelNotSpecified){
            NmsClientUtil.showError(NmsClientUtil.getFrame(this),MessageFormat.format(
                                    NmsClientUtil.GetString(" Invalid map label : map with label {0} already exists at the same level in the tree.")+ " \n"+
				    NmsClientUtil.GetString("Map label property is taken from the map name if no label is specified while \nadding map. Maps with same label can only exists at the different levels in the tree."),new String[]{mapLabel}));
           }
          else{

            NmsClientUtil.showError(NmsClientUtil.getFrame(this),MessageFormat.format(
                                    NmsClientUtil.GetString(" Invalid map label : map with label {0} already exists at the same level in the tree.")+ " \n"+
                                    NmsClientUtil.GetString("Maps with same label can exists at the different levels in the tree."),new String[]{mapLabel}));
         }

          return false;
        }

        // Every key of userProperties is read back from the form, so each field the form shows is
        // applied through setParameter.
        Enumeration props = userProperties.propertyNames();
        while(props.hasMoreElements()){
           String name = (String)props.nextElement();
           setParameter(name,form.getTextFieldVal(name));
            }

        if(model.layout != null){
            if(!model.layout.equals(oldLayout)) {
               setupMap(model,true);
            }
        }

        // Saving sends the map's properties and, when the form had a criteria tab, the edited
        // criteria values.
        if(form.getTextFieldVal("Save Changes On Server").equals("true")){

            Properties us =  getProperties();
    	    String mapKey = (String)us.get("name");
        
            if (criteriaPropsVec != null){
               Properties satValues = new Properties();
               for(int k=0; k< criteriaPropsVec.size(); k++){
                   String str = (String)criteriaPropsVec.elementAt(k);
                   if(str != null)
                   satValues.put(str,form.getTextFieldVal(str));
               }
                               
               mapClientInitializer.updateMap(mapKey,us,satValues);
            }else
               mapClientInitializer.updateMap(mapKey,us,null);
            }else{
                model.updateListeners();

            }
         form=null;

         return true;
      }


      /**
       * Applies a set of properties without a form. Each property is written to the model, the
       * editable fields are copied into the cached model of the shown map and that model is
       * reinstalled. With saveOnServer the properties are also stored under "mapdb".
       */
      public boolean ModifyPropAction(Properties pr,boolean saveOnServer){

      Enumeration props = pr.propertyNames();
        while(props.hasMoreElements()){
           String name = (String)props.nextElement();
           setParameter(name,(String)pr.get(name));
       }
           emap.basicMap.bgImage = null;
           DefaultMapModel mainModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
           mainModel.name = model.name;
           mainModel.mapTitle = model.mapTitle;
           mainModel.helpDoc = model.helpDoc;
           mainModel.menuName = model.menuName;
           mainModel.backgroundImage = model.backgroundImage;
           mainModel.objectName = model.objectName;
           mainModel.autoPlacement = model.autoPlacement;
           mainModel.newMap = newMap;
           mainModel.userProperties = userProperties;
           mainModel.symbols = model.symbols;
           mainModel.links = model.links;
           mainModel.groups = model.groups;
           mainModel.zoomRatio = model.zoomRatio;
           mainModel.zoomFactor = model.zoomFactor;
           mainModel.zoomX = model.zoomX;
           mainModel.zoomY = model.zoomY;
           mainModel.windowWidth = model.windowWidth;
           mainModel.windowHeight = model.windowHeight;
           mainModel.virtualWidth = model.virtualWidth;
           mainModel.virtualHeight = model.virtualHeight;
           mainModel.treeIconFileName = model.treeIconFileName;
           mainModel.parentMapKey = model.parentMapKey;


           boolean layoutChanged = false;
           if(mainModel.layout.equals(model.layout)) {
               mainModel.layout = model.layout;
           } else {
               mainModel.layout = model.layout;
               layoutChanged = true;
           }
           if(!mainModel.mapSymbolRenderer.getClass().getName().equals(model.mapSymbolRenderer.getClass().getName())){
               mainModel.mapSymbolRenderer = model.mapSymbolRenderer;
           }
           if(!mainModel.mapLinkRenderer.getClass().getName().equals(model.mapLinkRenderer.getClass().getName())){
               mainModel.mapLinkRenderer = model.mapLinkRenderer;
           }

           if(layoutChanged)
               setupMap(mainModel,true);
       else
               setupMap(mainModel,false);

       if(saveOnServer){
    	   mapClientInitializer.setPropertiesOfMapObject("mapdb",pr);
       }
       return true;
      }

    void callRepaint(String mapKey){
        callRepaint(mapKey,false,null,null);
    }
    void callRepaint(String mapKey,boolean setupMap){
        callRepaint(mapKey,setupMap,null,null);
    }
    /**
     * Acts only when mapKey matches the shown map, ignoring case. With setupMap true the map is
     * laid out again before listeners are told to repaint.
     */
    void callRepaint(String mapKey,boolean setupMap,String radarKey,MapSymbolComponent radarSymbol){

        if(mapKey != null && mapKey.equalsIgnoreCase(currentMapViewed)) {

            if(setupMap) {
                setupMap(model,true);
            }
            model.updateListeners();
        }
    }

    /**
     * Turns each Properties into a symbol and adds it to the cached model for key. The first
     * symbol the model refuses ends the method, so symbols added before it stay but no relayout
     * runs. When all are added, the map is laid out and repainted.
     */
    void addSymbolsToMap(String key,Vector symbols){
        DefaultMapModel mainModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(key);
        if(mainModel!=null && mainModel.name.equals(key)){
            for(int i=0;i<symbols.size();i++){
                MapSymbolComponent mc = new MapSymbolComponent();
                mc.setProperties((Properties)symbols.elementAt(i));
                if(!mainModel.addObject(mc))
                    return;
            }
            if(symbols.size()>0){
                mainModel.repositionObjects = true;
                callRepaint(key,true);
            }
        }
    }

    public void setValues(){
    	updateObjs();


    }

    public void updateObjs(){
       emap.basicMap.alterBuffer();
       repaint();
    }

    /**
     * Writes the model's fields into userProperties, using the string "null" for missing values
     * and "grid" for a missing topology. currentTopology is the layout's name, or its class name
     * when the layout has none. The panel's own table is returned, not a copy.
     */
    public Properties getProperties()
    {
	if(model.name != null){
	    userProperties.put("name",model.name);
	}else{
	    userProperties.put("name","null");
	}
	if(model.mapTitle != null){
            userProperties.put("label",model.mapTitle);
        }else{
	    userProperties.put("label","null");
	}
	if(groupName != null){
	    userProperties.put("groupName",groupName);
	}else{
	    userProperties.put("groupName","null");
	}
	if(webNMS != null){
	    userProperties.put("webNMS",webNMS);
	}else{
	    userProperties.put("webNMS","null");
	}
	if(model.menuName != null){
	    userProperties.put("menuName",model.menuName);
	}else{
	    userProperties.put("menuName","null");
	}
	if(model.backgroundImage != null){
	    userProperties.put("imageName",model.backgroundImage);
	}else{
	    userProperties.put("imageName","null");
	}
	if(model.helpDoc != null){
	    userProperties.put("helpDoc",model.helpDoc);
	}else{
	    userProperties.put("helpDoc","null");
	}
	if(model.topology != null){
	    userProperties.put("topology",model.topology);
	}else{
	    userProperties.put("topology","grid");
	}
	if(model.layout != null){
		model.currentLayout = MapClientInitializer.getLayoutInstanceByKeyName(model.layout);
            if(model.currentLayout != null ){
		String tempStr = model.currentLayout.getName();
		if(tempStr != null){
		    userProperties.put("currentTopology",tempStr);
		}
		else{	// layout without a name: fall back to its class name
			  userProperties.put("currentTopology",model.currentLayout.getClass().getName());
		}
	    }else{
		userProperties.put("currentTopology","grid");
	    }
	}else{
	    userProperties.put("currentTopology","grid");
	}

        if(model.mapSymbolRenderer!=null){
            userProperties.put("mapSymbolRenderer",model.mapSymbolRenderer.getClass().getName());
         }else{
            userProperties.put("mapSymbolRenderer","null");
         }

        if(model.mapLinkRenderer!=null){
            userProperties.put("mapLinkRenderer",model.mapLinkRenderer.getClass().getName());
         }else{
            userProperties.put("mapLinkRenderer","null");
         }


	userProperties.put("autoPlacement",String.valueOf(model.autoPlacement));
	userProperties.put("anchored",String.valueOf(model.anchored));


        if(model.treeIconFileName != null){
             userProperties.put("treeIconFileName",model.treeIconFileName);
        }else{
             userProperties.put("treeIconFileName","null");
        }



	return userProperties;
    }

    public void createNewMap(Properties props)
    {
	setUpTree ( props ) ;
    }

    private MapGroupComponent getTheGroup(String groupName, Vector mapGroups)
    {
	for( int i=0; i< mapGroups.size(); i++ )
	{
	    if( ( ( MapGroupComponent ) mapGroups.elementAt(i)).getName().equals ( groupName ) )
	    {
		return ( ( MapGroupComponent ) mapGroups.elementAt ( i ) ) ;
	    }
	}
	return null;
    }

    void setParameter(String key, String value)
    {
	setParameter( model, key, value );
    }

    /**
     * Applies one property to aModel. Both key and value must be non-null, a blank or "null" value
     * is treated as null, and unknown keys are ignored.
     */
    private void setParameter(DefaultMapModel aModel,String key, String value)
    {
       
	if((key==null)||(value==null))
		return;

	String valStr = null;

	if ( value.trim().equals(""))
	    valStr = null;
	else if ( value.trim().equals ( "null") )
	    valStr = null;
	else
	    valStr = value.trim();

	 if(key.equals("name"))
        {
	    aModel.name=valStr;
        }
	else if(key.equals("label"))
        {
		// A label change retitles the frame for maps not on the tree. For maps on the tree, the
		// label table and tree node change only when the new label differs from the current title.
		// A null value falls back to the map name without ".netmap".
		String aOldMapName = aModel.getMapName();
		String aNewMapLabel = null;
		if ( valStr != null ){
			aNewMapLabel = valStr;
		}else{
			String aMapName = aModel.getMapName();
			int indx = aMapName.indexOf(".netmap");
			if(indx != -1)
				aMapName = aMapName.substring(0,indx);
			aNewMapLabel=aMapName;
		}

		if( doesTheMapExist(aModel.getMapName() ) == false )
		{
			changeLabel(aOldMapName, aNewMapLabel);
			aModel.setTitle( aNewMapLabel );
		}

		if( (aModel.getTitle()!=null)&&(!aModel.getTitle().equals("")))
		{
			if( ! aModel.getTitle().equals(aNewMapLabel)  )
			{
				if ( doesTheMapExist ( aOldMapName ) )
				{
					String groupName = getParentMapName(aModel);
					mapNameVsLabel.remove ( aOldMapName ) ;
					mapNameVsLabel.put( aOldMapName, aNewMapLabel );
					modifyTreeLabel( aOldMapName, groupName, aNewMapLabel );
					aModel.setTitle( aNewMapLabel );
				}
			}
		}
		else
			aModel.setTitle( aNewMapLabel );

        }else if(key.equals("treeIconFileName"))
        {
	   // Off the tree only the frame icon changes; on the tree the node icon changes when the file
	   // differs from the current one.
	   String mapName = aModel.getMapName();
	   if ( doesTheMapExist ( mapName ) == false )
	   {
		   changeTreeIcon(aModel.getMapName(), valStr);
		   aModel.setTreeIconFileName( valStr );
	   }
	   else
	   {
		   if ( ( valStr != null )&&( valStr.equals(aModel.treeIconFileName) == false  )  )
			   changeTreeIconFileName( mapName, "Maps", valStr );
	   }

        }
	else if(key.equals("helpDoc"))
        {
	    aModel.helpDoc=valStr;
        }
	else if(key.equals("menuName"))
        {
	    aModel.menuName=valStr;
        }
	else if(key.equals("imageName"))
        {
	    aModel.backgroundImage=valStr;
        }
	else if(key.equals("groupName"))
        {
	    // groupName and webNMS are held on the panel, not the model.
	    groupName = valStr;
        }
	else if(key.equals("webNMS"))
        {
	    webNMS = valStr;
        }
	else if(key.equals("autoPlacement"))
        {
	    aModel.autoPlacement = getBool(valStr);
        }
	else if(key.equals("currentTopology"))
        {
            // The layout key comes from the value, else from tempTopo, else "grid". "$$star,ring"
            // gives "star", and a tempTopo of "ring(x)" gives "ring". A key found in mapLayouts is
            // stored as that layout's name, and a changed layout relays the map at once.
            String oldTopology=aModel.layout;
        	if(valStr!=null)
		{

	    if(valStr.startsWith("$"))
		{
		    while(valStr.startsWith("$"))
		    	valStr = valStr.substring(1);
		}
	    int indx = valStr.indexOf(",");
	    if(indx != -1)
		valStr = valStr.substring(0,indx);
	}
		else if(tempTopo != null){
		    if(tempTopo.startsWith("$"))
		    {
			while(tempTopo.startsWith("$"))
			    tempTopo = tempTopo.substring(1);
		    }
		    int indx = tempTopo.indexOf(",");
		    if(indx != -1)
			tempTopo = tempTopo.substring(0,indx);

		    // strip any "(...)" part from the topology name
		    if((tempTopo.indexOf("(")!=-1)&&(tempTopo.indexOf(")")!=-1)){
			tempTopo = tempTopo.substring(0,tempTopo.indexOf("("));
		    }
		    valStr = tempTopo;
        	}
		else
		{
	    	   valStr = "grid";
		}

	    AutoLayout layout1 = (AutoLayout)MapClientInitializer.mapLayouts.get(valStr);
	    if(layout1 != null){
		aModel.layout=layout1.getName();
	    }else{
		aModel.layout=valStr;
	    }
		if((aModel.layout!=null)&&(aModel.layout.equals(oldTopology)==false))
		{
			setupMap(aModel, true);
		}

        }else if(key.equals("topology"))
	{
	    aModel.topology = valStr;
	} else if(key.equals("mapSymbolRenderer"))
	{
        // A missing renderer means the default class. "pkg.Cls(a)" is split into the class name
        // pkg.Cls and the renderer props "a".
        if((valStr == null)||(valStr.equals("null"))){
            valStr = "com.adventnet.nms.mapui.MapSymbolRendererImpl";
        }

        String symbolRendererName = null;
        String symbolRendererProps = null;
        symbolRendererName = valStr;
        if((symbolRendererName.indexOf("(")>-1)&&(symbolRendererName.indexOf(")")>-1)){
            symbolRendererProps =  symbolRendererName.substring(symbolRendererName.indexOf("(")+1,symbolRendererName.indexOf(")"));
            symbolRendererName = symbolRendererName.substring(0,symbolRendererName.indexOf("("));
            aModel.setSymbolRendererProps(symbolRendererProps);
        }else{
            aModel.setSymbolRendererProps(null);
        }


        // A new instance is made only when the class name differs. If that fails, the default
        // renderer is loaded instead.
        if(aModel.mapSymbolRenderer!=null){
            if(!aModel.mapSymbolRenderer.getClass().getName().equals(symbolRendererName)){
		try{
		    aModel.mapSymbolRenderer = (MapSymbolRendererInterface)Class.forName(symbolRendererName).newInstance();
		}catch(Exception ex){
		    System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapSymbolRenderer : ")+symbolRendererName+" "+ex);
		    String defaultMapRendererImplName = "com.adventnet.nms.mapui.MapSymbolRendererImpl";
			try{
			    aModel.mapSymbolRenderer = (MapSymbolRendererInterface)Class.forName(defaultMapRendererImplName).newInstance();
			}catch(Exception ex1){
			    System.err.println(NmsClientUtil.GetString("Error occurred while trying to set default MapSymbolRenderer : ")+defaultMapRendererImplName+" "+ex1);
			}
		    }
                }
            }else{

                try{
        	    aModel.mapSymbolRenderer = (MapSymbolRendererInterface)Class.forName(symbolRendererName).newInstance();
        	}catch(Exception ex){
	            System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapSymbolRenderer : ")+symbolRendererName+" "+ex);
		    String defaultMapRendererImplName = "com.adventnet.nms.mapui.MapSymbolRendererImpl";

            // The default name has no parentheses, so this branch always clears the renderer
            // props.
            if((defaultMapRendererImplName.indexOf("(")>-1)&&(defaultMapRendererImplName.indexOf(")")>-1)){
                String symbolRendererPropsDef = null;
                symbolRendererPropsDef =  defaultMapRendererImplName.substring(defaultMapRendererImplName.indexOf("(")+1,defaultMapRendererImplName.indexOf(")"));
                defaultMapRendererImplName = defaultMapRendererImplName.substring(0,defaultMapRendererImplName.indexOf("("));
                aModel.setSymbolRendererProps(symbolRendererPropsDef);
            }else{
                aModel.setSymbolRendererProps(null);
            }        

		    try{
		        aModel.mapSymbolRenderer = (MapSymbolRendererInterface)Class.forName(defaultMapRendererImplName).newInstance();
		    }catch(Exception ex1){
		        System.err.println(NmsClientUtil.GetString("Error occurred while trying to set default MapSymbolRenderer : ")+defaultMapRendererImplName+" "+ex1);
		    }
        	}
            }

        } else if(key.equals("mapLinkRenderer"))
	{
            // Same scheme as the symbol renderer, without a props part.
            if((valStr == null)||(valStr.equals("null"))){
		valStr = "com.adventnet.nms.mapui.MapLinkRendererImpl";
	    }

        if(aModel.mapLinkRenderer!=null){
            if(!aModel.mapLinkRenderer.getClass().getName().equals(valStr)){
		try{
		    aModel.mapLinkRenderer = (MapLinkRendererInterface)Class.forName(valStr).newInstance();
		}catch(Exception ex){
		    System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapLinkRenderer : ")+valStr+" "+ex);
		    String defaultMapLinkRendererImplName = "com.adventnet.nms.mapui.MapLinkRendererImpl";
		    try{
			aModel.mapLinkRenderer = (MapLinkRendererInterface)Class.forName(defaultMapLinkRendererImplName).newInstance();
		    }catch(Exception ex1){
			System.err.println(NmsClientUtil.GetString("Error occurred while trying to set default MapLinkRenderer : ")+defaultMapLinkRendererImplName+" "+ex1);
		    }
                }
            }
        }else{
	    try{
		aModel.mapLinkRenderer = (MapLinkRendererInterface)Class.forName(valStr).newInstance();
	    }catch(Exception ex){
	        System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapLinkRenderer : ")+valStr+" "+ex);
		String defaultMapLinkRendererImplName = "com.adventnet.nms.mapui.MapLinkRendererImpl";
	        try{
		    aModel.mapLinkRenderer = (MapLinkRendererInterface)Class.forName(defaultMapLinkRendererImplName).newInstance();
		}catch(Exception ex1){
		    System.err.println(NmsClientUtil.GetString("Error occurred while trying to set default MapLinkRenderer : ")+defaultMapLinkRendererImplName+" "+ex1);
		}
            }
        } }else if(key.equals("mapListener"))
	{
	   // Instantiates the named class and adds it as a map listener. A failure is logged and
	   // nothing else changes.
	   if(valStr==null) return;
	   String listenerClassName = valStr.trim();
	   if(listenerClassName.equals("null")) return;
	   try{
		aModel.addMapListener((MapListener)Class.forName(listenerClassName).newInstance());
		}catch(Exception ex){
		System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapListener : ")+listenerClassName+" "+ex);
            }
	}else if(key.equals("anchored"))
        {
	    aModel.anchored = getBool(valStr);
        }
    }

    /**
     * Only "true" in any letter case, ignoring surrounding spaces, gives true; null gives false.
     */
    boolean getBool(String key)
    {
       if(( key != null )&&( key.trim().equalsIgnoreCase("true")))
		return true;
       return false;
    }

    public void mouseExited( MouseEvent e){}
    public void mouseEntered( MouseEvent e){}

    /**
     * Acts only while emap.isDoubleClick is true. The selection is copied into the cached model of
     * the shown map, and the menus are rebuilt.
     */
    public void mousePressed( MouseEvent e )
    {
	if ( emap.isDoubleClick == false)
	    return;
	if( currentMapViewed == null )
	    return;
	DefaultMapModel aModel = ( DefaultMapModel ) MapClientInitializer.cacheMapTable.get( currentMapViewed ) ;
	if( aModel== null ) return;
	aModel.selectedSymbols = selectedSymbols;
	updateMenuBar();
    }

    /**
     * Like mousePressed, but rebuilds the menus only when something is selected.
     */
    public void mouseReleased( MouseEvent e )
    {
	if ( emap.isDoubleClick == false)
	    return;
	if( currentMapViewed == null )
	    return;
	DefaultMapModel aModel = ( DefaultMapModel ) MapClientInitializer.cacheMapTable.get( currentMapViewed ) ;
	if( aModel== null ) return;
	aModel.selectedSymbols = selectedSymbols;
	int drawing = getNumOfSelectedSymbols();
	if( drawing > 0 )
	    updateMenuBar();
    }

    /**
     * Hands the click to an ActionThread so that menu actions and server calls run off the event
     * thread. Clicks are dropped while the map is loading.
     */
    public void mouseClicked( MouseEvent e )
    {
		if ( mapBeingLoaded == true ) return;
		if ( emap.isDoubleClick == false) return;
		new ActionThread(this,e).start();
    }

    /**
     * Thread that runs handleMouseClick for one mouse event on its panel.
     */
    private static class ActionThread extends Thread
    {
	MouseEvent mE = null;
	private final MapApplet mapApplet;
	public ActionThread(MapApplet mapApplet, MouseEvent mE )
	{
	    this.mapApplet = mapApplet;
	    this.mE=mE;
	}
	public void run()
	{
	    if( mE != null )
	        mapApplet.handleMouseClick( mE ) ;
	}
    }

	/**
	 * A double click with button 1 and no modifier keys runs the default action of currentMenu. A
	 * button-3 click builds and shows a popup of the selection's menus, or of the model's menus
	 * when nothing is selected.
	 */
	private void handleMouseClick( MouseEvent e )
    {
		if ((e.getClickCount() == 2)&&(e.getModifiers()==InputEvent.BUTTON1_MASK))
		{
			NmsClientUtil.showStatusOnLabel(this, ActionStatusConstants.EXECUTE_CMD, 1, 0);
				// with no symbols selected, the map specific menu becomes the current menu
				boolean noMapSymbolSelection = false;
				// With nothing selected the map's first menu becomes currentMenu, so a double
				// click on empty map space runs a map action.
				if (selectedSymbols.size()==0)
				{
					JMenu menus[] = updateMapSpecificMenu();
					if ((menus!=null))
					{
						noMapSymbolSelection = true;
						currentMenu = menus[0];
					}
				}
				MapMenu menu = null;
				if ((currentMenu != null)&&(currentMenu instanceof MapMenu))
				{
					menu = (MapMenu)currentMenu;
					MapSymbolComponent symbolComp = null;
					if (selectedSymbols.size()==1)
					    symbolComp = (MapSymbolComponent)selectedSymbols.firstElement();
					// Order of choice: the menu's own double-click item; then, for one symbol
					// without a menu name, the "properties" function; otherwise the menu's first
					// item. With several symbols selected, the action gets a null symbol.
					if( menu.doubleClickMenuItem != null )
					{
					    menu.doubleClickMenuItem.actions(symbolComp);
					}
					else
					{

					    if( symbolComp!=null && symbolComp.getMenuName() == null )
					    {
						MapMenuItem defaultMapMenuItem = new MapMenuItem(this,null);
						Vector types = new Vector();
						types.addElement("function");
						Vector values = new Vector();
						values.addElement("properties");
						defaultMapMenuItem.types = types;
						defaultMapMenuItem.values = values;
						defaultMapMenuItem.actions(symbolComp);
					    }
					    else
					    {
							if (menu.items != null)
							{
								if ( ( noMapSymbolSelection == true ) || ( selectedSymbols.size() != 0 ) )
								{
						            if (menu.getItemCount() > 0)
									{
										MapMenuItem menuItem = ( MapMenuItem ) menu.items.firstElement();
										menuItem.actions(symbolComp);
									}
								}
							}
					    }			
					}
				}
				NmsClientUtil.showStatusOnLabel(this, ActionStatusConstants.DATA_RECEIVED, 0, 0);
		}
		else if((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
		{
	    	// This section is for popping up the menu
           	    NmsClientUtil.normalCursor( this );
	    	    JMenu[] tempMenus = null;
            	   String modelMenuName  = null;
	    	    boolean isMultipleSelection = false;
				int drawingNum = selectedSymbols.size();
                if (drawingNum > 0) {
                    if(drawingNum >1){
                        isMultipleSelection = true;
                    }
            		modelMenuName = getCommonObjectMenu(drawingNum);
                }else {
            		modelMenuName = model.menuName;
                }

				// The string "null" counts as no menu, and no popup appears.
				if ( ( modelMenuName != null )&&( modelMenuName.equals("null") == false ) )
				{
					CustomPopupMenu popup = new CustomPopupMenu();
					StringTokenizer strtokFull = new StringTokenizer( modelMenuName, ",");
					int strtokFullCount = strtokFull.countTokens();
					int index =0;
					JMenu menu = null;
					JMenu[] mapMenus = new JMenu[strtokFullCount];
					while( strtokFull.hasMoreTokens() )
					{
						String menuName = strtokFull.nextToken().trim();
						menu = (JMenu)menus.get(menuName);
						// Unknown menu names are built and cached so later popups reuse them.
						if(menu == null){
						    menu = new MapMenu(menuName,this);
						    menus.put(menuName,menu);
						    }
						mapMenus[index++] = menu;
						menu = null;
					}
					tempMenus = cloneAndGiveValidMenus(mapMenus, isMultipleSelection);
				
                    if(tempMenus != null && tempMenus.length != 0)
					{
						JMenu firstMenu = tempMenus[0];
                        if ( ( firstMenu instanceof NmsMenu ) && ( ((NmsMenu)firstMenu).getAppendObjectMenu() == true ) )
                        {
                            this.updateDefaultMenuItems( firstMenu, firstMenu.getText() );
                        }

						// One menu is flattened, so its items go straight into the popup; several
						// menus become submenus separated by lines.
						boolean specialCaseMenu = (tempMenus.length == 1) ? true : false;
	    	        	for( int i=0; i<tempMenus.length; i++ ) {
					
				            if( specialCaseMenu == true)
					        {
					    		/*a single menu: strip out the main menu
					    		 *and append its items to the popupmenu*/
					    		Component[] comp = tempMenus[i].getMenuComponents();
					    		for( int j=0; j<comp.length; j++ ) 
					    		{
									popup.add(comp[j]);
					    		}
	    	           			comp = null;
					    	}
					    	else
					    	{
								/*more than one menu: each menu is added
								 *to the popupmenu as a submenu*/
								popup.add( tempMenus[i] ) ;
								if( i < tempMenus.length - 1 )
								{
					            	popup.addSeparator();
					    	   	}
					    	}
						}

						tempMenus=null;
                    }else{
						// When every menu is hidden for this selection, no popup is shown.
						return ;
					}
	    	    	showPopupMenu(popup,e.getX(),e.getY(),e.getComponent());
				}
	    }
	}

    /**
     * Shows the popup on the event thread, since handleMouseClick runs on an ActionThread.
     */
    protected void showPopupMenu(final JPopupMenu popup, final int x , final int y, final Component source )
    {
    	Runnable runnable = new Runnable()
    	{
    	    public void run()
	    	{
	    		popup.show(source,x,y); 
	    	}
    	};
	SwingUtilities.invokeLater(runnable);	
    }

	/**
	 * Waits, polling every 50 ms, until the main panel is initialized, then fires the queued tree
	 * events in order and marks the tree as constructed. Each event is read under the queue's lock
	 * but fired outside it, so addToTree can keep adding events while one is being handled.
	 */
	private static class CacheThread extends Thread{
		private final MapApplet owner;
		public void run(){
			// wait for the main panel to get initialized
			while(!NmsClientUtil.getMainPanel().isInitialized){
				try{
			    Thread.sleep(50);
				}catch(Exception e)
				{}
			}
			if(owner.eventsToBeFired!=null){
			while(true){
				NmsPanelEvent npe;
				synchronized(owner.eventsToBeFired){
					if(owner.eventsToBeFired.size()==0){
						owner.isTreeConstructed = true;
						break;
					}
					npe = (NmsPanelEvent)owner.eventsToBeFired.firstElement();
				}
				owner.fireNmsPanelEvent(npe);
				owner.eventsToBeFired.removeElement(npe);
			}
		}
		}
		/**
		 * The queue and flag are set before start, so addToTree has a queue to lock on by the time
		 * it reaches its synchronized block.
		 */
		public CacheThread(MapApplet owner){
			this.owner = owner;
			owner.cacheThreadStarted = true;
			owner.eventsToBeFired = new Vector();
		}
	}

		/**
   * Get common objectmenu for the multiple objects selected
   */
	private String getCommonObjectMenu(int length){
		// Works out the menu names the selection has in common. Each symbol's list is split on
		// commas and cut at the first dot, and a name is kept only if every other symbol has it,
		// ignoring case; tokens are not trimmed. For "a.x,b" and "B,c" the result is "b,". Any
		// symbol without a menu, or an empty intersection, gives "objectmenu". One symbol returns
		// its raw menu name, and an empty selection gives "".
		String result = "";	
		if( length > 1){
			String menuName1 =((MapSymbolComponent) selectedSymbols.elementAt(0)).getMenuName();

			if(menuName1 == null || menuName1.trim().equals("") || menuName1.trim().equals("null"))
				result = "objectmenu";
			else{
				
				StringTokenizer st = new StringTokenizer(menuName1,",");
				Vector v1 = new Vector();
				while(st.hasMoreTokens()){			
					String temp = st.nextToken();				
					int a = temp.indexOf(".");
					if(a != -1)
					temp=temp.substring(0,a);
					v1.addElement(temp);
				}
				for(int i=1;i<length;i++){
					String menuName2 =((MapSymbolComponent) selectedSymbols.elementAt(i)).getMenuName();
						
					if(menuName2 == null || menuName2.trim().equals("") || menuName2.trim().equals("null")){
						result = "objectmenu";
						break;						
					}
					else{
				
						StringTokenizer st1 = new StringTokenizer(menuName2,",");
						Vector v2 = new Vector();
						while(st1.hasMoreTokens()){
							String temp1 = st1.nextToken();	
							int a = temp1.indexOf(".");
							if(a != -1)
							temp1=temp1.substring(0,a);			
							v2.addElement(temp1);
						}
						for(int j=0;j<v1.size();j++){
							boolean check = getCommonMenu((String)v1.elementAt(j),v2);
							if(!check){
								v1.removeElementAt(j);
								j--;	
							}
						}	
					}
				}
				// The result keeps a trailing comma, which StringTokenizer skips when the list is
				// read.
				if(result.equals("") && v1.size() > 0){
					while(v1.size() > 0)
						result = result+v1.remove(0)+",";
				
				}
			}
			if(result.equals(""))
			result = "objectmenu";
		}
		else if (length == 1)
			result=((MapSymbolComponent) selectedSymbols.firstElement()).getMenuName();
		
		
		return result;
	}				
	/**
	 * Case-insensitive membership test.
	 */
	private boolean getCommonMenu(String ele,Vector v1){
		for(int i=0;i<v1.size();i++){
			String temp = (String)v1.elementAt(i);
			if(ele.equalsIgnoreCase(temp))
				return true;	
		}
		return false;
	}

        /**
         * This method returns cloned menu
         * @param menu to be cloned
         * @return returns cloned menu
         */
	private JMenu cloneMenu(JMenu menu,boolean isObjectsSelected){
		// Resets disable and firsttime so the clone starts from the source menu's own state.
		firsttime = true;
		disable = false;
		return cloneMenu(menu, disable,firsttime,isObjectsSelected);
	}
	private JMenu cloneMenu( JMenu menu) {

		firsttime = true;
		disable = false;
		return cloneMenu( menu,disable,firsttime,false);
	}
	/**
	 * Deep-copies a menu into new components so the same menu can appear in several bars. The
	 * disableState and firstTimeState parameters are not read; the disable and firsttime fields
	 * carry that state. Returns null when the menu is hidden on multiple selection.
	 */
	private  JMenu cloneMenu( JMenu menu,boolean disableState,boolean firstTimeState,boolean isObjectsSelected) {
		boolean isNmsMenu = false;
		JMenu newMenu = null;
		NmsMenuItem menuItem = null;
		if(menu instanceof MapMenu){
			isNmsMenu = true;
			newMenu = new MapMenu(this);
			((MapMenu)newMenu).doubleClickMenuItem=((MapMenu)menu).doubleClickMenuItem;
			((NmsMenu)newMenu).setAppendObjectMenu(((NmsMenu)menu).getAppendObjectMenu());
		}
		else
			newMenu = new JMenu();

		newMenu.setText( menu.getText());
		newMenu.setFont( menu.getFont());
		newMenu.setName( menu.getName());

		// A disabled source makes the copy disabled, except on multiple selection, where the
		// menu's own HIDE or DISABLE state decides. In that case the default objectMenu is enabled
		// even if its source is not.
		if(menu.isEnabled() == false && firsttime == true){
			disable = true;
			firsttime = false;
		}

		if(disable && !isObjectsSelected){
			newMenu.setEnabled(false);
		}
		else if( isNmsMenu && isObjectsSelected ){
			String hideEnableDisable = ((MapMenu)menu).getStateOnMultipleSelection();
			if( "HIDE".equalsIgnoreCase(hideEnableDisable) ){
				newMenu = null;
				return newMenu;
			}
			else if("DISABLE".equalsIgnoreCase(hideEnableDisable)){
				newMenu.setEnabled(false);
			}
			else{
				if( menu != objectMenu)
						newMenu.setEnabled(menu.isEnabled() );
				else 
					newMenu.setEnabled(true);
			}
		}
		else {
			newMenu.setEnabled(menu.isEnabled() );
		}



		newMenu.setMnemonic( menu.getMnemonic() );

		Component[] menuItemArray = menu.getMenuComponents();
		Component currentMenuItem = null;
		for(int j=0; j<menu.getMenuComponentCount(); j++){
			currentMenuItem = menuItemArray[j];
			// Null entries and separators both become separators.
			if(currentMenuItem ==null){
				newMenu.addSeparator();
				continue;
			}
			else if( menuItemArray[j] instanceof JSeparator ) {
				newMenu.addSeparator();
				continue;
			}
			else if (menuItemArray[j] instanceof JMenu) {
				// Submenus are cloned through the two-argument wrapper, which resets disable and
				// firsttime, and hidden submenus are left out.
				JMenu temp = cloneMenu( (JMenu)menuItemArray[j],isObjectsSelected);
				if(temp != null){
					newMenu.add(temp);
				}
				continue;
			}
			else{
				// Every other component is taken to be an NmsMenuItem and is copied into a new
				// MapMenuItem.
				menuItem = (NmsMenuItem) menuItemArray[j];
				MapMenuItem mapuiMenuItem = new MapMenuItem(menuItem.getText());
				mapuiMenuItem.setAccelerator( menuItem.getAccelerator());
				mapuiMenuItem.setApplet(this);
				mapuiMenuItem.setMnemonic(menuItem.getMnemonic());
				mapuiMenuItem.setFont(menuItem.getFont());
				mapuiMenuItem.types=((MapMenuItem)menuItem).types;
		        	mapuiMenuItem.values=((MapMenuItem)menuItem).values;
				// Default items and items without an action type keep the source's action command,
				// while other items also copy action type and value. Default items report to this
				// panel; all others report to the source item's own listeners.
				boolean defaultItem = isDefaultMenuItem(menuItem.getText());
				// If the type is user defined, the action values are copied.
				if( defaultItem || menuItem.action_type.trim().equals("")){
				    mapuiMenuItem.setActionCommand( menuItem.getActionCommand());
				}else{
                                   mapuiMenuItem.types=((MapMenuItem)menuItem).types;
                            	   mapuiMenuItem.values=((MapMenuItem)menuItem).values;	
				   mapuiMenuItem.action_type=menuItem.action_type;	
				   mapuiMenuItem.action_value=menuItem.action_value;	
				}
				if(defaultItem )
					mapuiMenuItem.addActionListener( this );
				else{
					EventListener[] eventSource =
					JDK13Util.getListeners(
					menuItem.getListenerList(),
					ActionListener.class);
					if(eventSource!=null)
					{
					// Listeners are added from the last element of the array to the first.
					for(int k = eventSource.length; k>0;) {
							k--;
							mapuiMenuItem.addActionListener((ActionListener)eventSource[k]);
					}
						}
				}

				// On multiple selection a HIDE item is left out and a DISABLE item is disabled.
				// Otherwise an item follows its source's state, but it is disabled when the copied
				// menu is disabled.
				if(isObjectsSelected){
					boolean enabled = true;
					String hideEnableDisable = menuItem.getStateOnMultipleSelection();
					if( "HIDE".equalsIgnoreCase(hideEnableDisable) ){
						enabled = false;
					}
					else if("DISABLE".equalsIgnoreCase(hideEnableDisable)){
						mapuiMenuItem.setEnabled(false);
					}
					else {
						if(newMenu.isEnabled())
							mapuiMenuItem.setEnabled(menuItem.isEnabled() );
						else
							mapuiMenuItem.setEnabled( false );
					}

					if(enabled ){
						newMenu.add(mapuiMenuItem);
						if( isNmsMenu )
							((NmsMenu)newMenu).items.addElement(mapuiMenuItem);
					}
				}

				// When no objects are selected, no need to disable the menu item,
				// as map is selected.
				else {
					if(newMenu.isEnabled())
						mapuiMenuItem.setEnabled( menuItem.isEnabled() );
					else
						mapuiMenuItem.setEnabled( false );

					newMenu.add( mapuiMenuItem);
					if( isNmsMenu )
						((NmsMenu)newMenu).items.addElement(mapuiMenuItem);
				}
			}
		}
		return newMenu;
	}

	void closeWD(){
		if(frm!=null){
			Cursor c = new Cursor(Cursor.DEFAULT_CURSOR );
			frm.setCursor(c);
		}
	}
	/**
	 * A map counts as existing when it has a label entry in mapNameVsLabel.
	 */
	public static boolean doesTheMapExist(String mapKey){
		if(mapNameVsLabel.containsKey(mapKey))
			return true;
		return false;
	}
	public void openSubmap(String symbolname){
	}
	/**
	 * Asks for confirmation and, on Yes, saves the shown map on the server with its properties,
	 * map criteria, zoom and window size. Zoom and size come from the panel that shows the map,
	 * found under the name with ".netmap" added if missing, so "core" looks up "core.netmap". A
	 * cached model for the map must exist.
	 */
	synchronized void save(){
		if (currentMapViewed == null) return;
		Properties p = getProperties();
		MapModel temp = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
		String mapName = temp.getMapName();
		String key= null;
		
		if(mapName.indexOf(".netmap")!=-1){
			key=mapName;
		}
		else{
			key=mapName+".netmap";	
		}
		MapApplet applet = (MapApplet)mapAppletObjects.get(key);
		// In single-map mode no panel is registered under the map's name: this one shows it.
		if(applet == null) applet = this;
		
		Properties mapCriteriaProps = temp.getMapCriteriaProperties();
		
		if(mapCriteriaProps!=null){
			Enumeration e = mapCriteriaProps.keys();
			while(e.hasMoreElements()){
				String keyValue=(String)e.nextElement();
				p.put(keyValue,mapCriteriaProps.getProperty(keyValue));	
			}
		}
		
		p.put("zoomRatio",""+applet.emap.basicMap.model.zoomRatio);
		p.put("zoomX",""+applet.emap.basicMap.model.zoomX);
		p.put("zoomY",""+applet.emap.basicMap.model.zoomY);
		
		p.put("windowWidth",""+applet.model.windowWidth);
		p.put("windowHeight",""+applet.model.windowHeight);
		showWaitDialog();							
		int ret = JOptionPane.showConfirmDialog(this, 
						NmsClientUtil.GetString("Saving this Map will be reflected in other clients. Do you want to Proceed?"),
						NmsClientUtil.GetString("WARNING MESSAGE"), JOptionPane.YES_NO_OPTION, 
						JOptionPane.WARNING_MESSAGE);
		// showConfirmDialog returns 0 for Yes, the only answer that sends the request.
		if(ret==0){
						NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Request is being processed"));
						mapClientInitializer.saveMap(currentMapViewed,p);
		}
	}
	
	
	
	/**
	 * Adds the tree node for a newly created map. The parent comes from parentNode in options,
	 * else parentMapKey in p, else "Maps", and each is removed from its table. A missing label
	 * falls back to the name before ".netmap", and an unparsable index means -1.
	 */
	private void addMapToTree(Properties p,Properties options){
		String parent = null;
		if(options != null)
			parent = (String)options.remove("parentNode");
		if(parent == null) 
			parent = (String)p.remove("parentMapKey");
		String key = (String)p.get("mapName");
		String treeNodeName = (String)p.get("label");
		if(treeNodeName == null && (key.indexOf(".netmap") >0))
			treeNodeName = key.substring(0,key.indexOf(".netmap"));
		int index = -1;
		if(options != null){
			String tmpIndex = (String)options.get("index");
			if(tmpIndex != null){
				try{
					index = Integer.parseInt(tmpIndex);
				}catch(Exception exp){
					index = -1;
				}
			}
		}
		
		if(parent == null || (parent!=null && parent.equals("null"))) 
			parent = "Maps";
		String mapBGColorStr = null;
                if(options != null ){ 
                  if(((String)options.get("BACKGROUND-COLOR")) != null){
                       mapBGColorStr = (String)options.get("BACKGROUND-COLOR");
                   }
                }
		// The node is always added through firstInstance, whichever panel received the model
		// event.
		firstInstance.addToTree(key,parent,(String)p.get("treeIconFileName"),false,index,mapBGColorStr);
	}
	
	public void addToTree(String key){
		addToTree(key,"Maps",null);
	}
	
	public void addToTree(String key, String parent){
		addToTree(key,parent,null);
	}
	
	public void addToTree(String key, String parent, String iconFileName){
		addToTree(key,parent,iconFileName,false);
	}
	
	public void addToTree(String key, String parent, String iconFileName, boolean tobeselected){
		addToTree(key,parent,iconFileName,tobeselected,-1);
	}
	
	public void addToTree(String key, String parent, String iconFileName, boolean tobeselected,int index){
		addToTree(key,parent,iconFileName,tobeselected,index,null);
	}
	
	/**
	 * Builds the add-leaf table and fires it, or queues it while the main panel is not ready; the
	 * first call starts the CacheThread that later drains the queue. The label from mapNameVsLabel
	 * becomes both the node name and the frame title, and the current node's PANEL-NAME is passed
	 * on, so getCurrentNodeProperties must not return null.
	 */
	public void addToTree(String key, String parent, String iconFileName, boolean tobeselected,int index,String mapBGColorStr){
		Hashtable tree = new Hashtable();
		Vector nodes = new Vector();
		nodes.addElement(key);
		tree.put("newleafs",nodes);
		if(iconFileName!=null){
			Vector iconFiles = new Vector();
			iconFiles.addElement(iconFileName);
			tree.put("newleafsIconFiles",iconFiles);
		}
		tree.put("panelkey",panelkey);
		tree.put("parent",parent);
		if(tobeselected){
			tree.put("tobeselected",key);
			tree.put("ignoreValueChanged", "false");
		}
		tree.put("index",new Integer(index));
		String labelForMap = getLabelForMap(key);
		if(labelForMap != null){
			Vector names = new Vector();
			tree.put("FRAME-TITLE",labelForMap);
			names.addElement(labelForMap);
			tree.put("newleafsName",names);
		}
		String panelName = (String)getCurrentNodeProperties().get("PANEL-NAME");
		if(panelName != null){
			tree.put("PANEL-NAME",panelName);
		}
                if(mapBGColorStr != null){
                   tree.put("BACKGROUND-COLOR", mapBGColorStr);		
                }
		// 585: add leaf event id
		Event evt = new Event(this,585,tree);
		NmsPanelEvent npe = new NmsPanelEvent(evt);
		if(!cacheThreadStarted)
			new CacheThread(this).start();
		boolean fireNow;
		// The check and the queue add happen under one lock, so an event cannot be queued after
		// CacheThread has emptied the queue and set isTreeConstructed.
		synchronized(eventsToBeFired){
			fireNow = isTreeConstructed;
			if(!fireNow)
				eventsToBeFired.addElement(npe);
		}
		if(fireNow)
			fireNmsPanelEvent(npe);
	}
	
	void removeFromTree(String key){
		removeFromTree(key,"Maps");
	}
	
	/**
	 * Unlike addToTree, removal fires at once, without the queue.
	 */
	void removeFromTree(String key, String parent){
		Vector nodes = new Vector();
		nodes.addElement(key);
		Hashtable tree = new Hashtable();
		tree.put("removeleafs",nodes);
		tree.put("panelkey",panelkey);
		tree.put("parent",parent);
		// 586: remove leaf event id
		Event evt = new Event(this,586,tree);
		NmsPanelEvent npe = new NmsPanelEvent(evt);
		fireNmsPanelEvent(npe);
	}
	/**
	 * Sends key and newIndex in a move-node event, with tobeselected when asked.
	 */
	void moveNodeToNewIndex(String key,int newIndex,boolean tobeselected){
		Hashtable tree = new Hashtable();
		tree.put("id",key);
		tree.put("newIndex",new Integer(newIndex));
		if(tobeselected)
			tree.put("tobeselected", key);
		// 590: move node event id
		Event evt = new Event(this,590, tree);		
		NmsPanelEvent npe = new NmsPanelEvent(evt);
		fireNmsPanelEvent(npe);
	}

	/**
	 * Fills the label table and the tree from the server's "defaultMaps" and "customMaps" tables,
	 * adding ipnet.netmap first. Each value must contain "$$$", which separates icon file and
	 * label: "images/a.png$$$Core" gives icon "images/a.png" and label "Core".
	 */
	public void setUpTree(Properties p){
		Hashtable custom = (Properties)p.get("customMaps");
		Hashtable defaultMaps = (Properties)p.get("defaultMaps");
		if(defaultMaps.containsKey("ipnet.netmap")){
			String temp = (String)defaultMaps.get("ipnet.netmap");
			String label = temp.substring(temp.indexOf("$$$")+3);
			String iconFile = temp.substring(0,temp.indexOf("$$$"));
			mapNameVsLabel.put("ipnet.netmap",label);
			mapNames.addElement("ipnet.netmap");
			addToTree("ipnet.netmap","Maps",iconFile);
		}
		Enumeration e1 = defaultMaps.keys();
		while(e1.hasMoreElements()){
			String key = (String)e1.nextElement();
			if(key.equals("ipnet.netmap"))continue;
			String temp = (String)defaultMaps.get(key);
			String label = temp.substring(temp.indexOf("$$$")+3);
			String iconFile = temp.substring(0,temp.indexOf("$$$"));
			mapNameVsLabel.put(key,label);
			mapNames.addElement(key);
			addToTree(key,"Maps",iconFile);
		}
		Enumeration e = custom.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			String temp = (String)custom.get(key);
			String label = temp.substring(temp.indexOf("$$$")+3);
			String iconFile = temp.substring(0,temp.indexOf("$$$"));
			mapNameVsLabel.put(key,label);
			mapNames.addElement(key);
			addToTree(key,"Maps",iconFile);
		}
	}
	
	/**
	 * Returns the map after currMapName in mapNames, wrapping to the first: with [a, b, c], c
	 * gives a. A lone map gives "Maps", and an unknown name gives "".
	 */
	private String getNextMapName(String currMapName){
		String nextMapName="";
		if(MapApplet.mapNames.contains(currMapName)){
			int index = mapNames.indexOf(currMapName);
			if((index+1)>=0 && (index+1)<MapApplet.mapNames.size())
			nextMapName=(String)MapApplet.mapNames.elementAt(index+1);
			else
				if(MapApplet.mapNames.size()>1)
				   nextMapName= (String)MapApplet.mapNames.elementAt(0);
				else
				   nextMapName="Maps";
		}
		return nextMapName;
	}
	
	public void stop(){
		changeMenuBar=false;
	}
	
	/**
	 * SHUT-DOWN resets the shared tables. The dispose actions release this panel's resources,
	 * except for the first instance, which stays.
	 */
	public void destroy(String action_applied){
		
		if("SHUT-DOWN".equals(action_applied))
			cleanupTheStaticVariables();		
		else if("DISPOSE_ON_CLOSE".equals(action_applied) || "DISPOSE_AND_REMOVE_TREENODE_ON_CLOSE".equals(action_applied) || "DISPOSE_AND_REMOVE_TREENODE_FROM_DB_ON_CLOSE".equals(action_applied)){
			if( this == firstInstance ) return;
			if(mapsToBeRemembered != null)
			mapsToBeRemembered.removeElement(mapFile);
			removeReferences();
			
		}
	}
	/**
	 * In single-map mode the key is always "MapApplet", the key the first instance registers
	 * under.
	 */
	public String key(){
		if(!openMultipleMaps){
			panelkey = "MapApplet";
		}
		return panelkey;
	}
	/**
	 * Replaces the shared tables with empty ones and lets the next init register a first instance
	 * again; firstInstance itself keeps its old value.
	 */
	public void cleanupTheStaticVariables(){
		mapAppletObjects= new Hashtable();
		mapNameVsLabel = new Hashtable( 25);
		mapNames = new Vector();
		NmsPanelEventListeners = new Vector(5);
		appletLoadingForFirstTime = true;
		System.gc();
	}
 
	/**
	 * Adds a listener to the panel.
	 * @param l listener to be added to the panel.
	 */
        public synchronized void addNmsPanelEventListener(NmsPanelEventListener l){
		if(!NmsPanelEventListeners.contains(l))
			NmsPanelEventListeners.addElement(l);
	}
	/**
	 * Removes a listener from the panel.
	 * @param l listener to be removed from the panel.
	 */
       public synchronized void removeNmsPanelEventListener(NmsPanelEventListener l){
		if(NmsPanelEventListeners.contains(l))
			NmsPanelEventListeners.removeElement(l);
	}
        /**
	 * Fires a NmsPanelEvent.
	 * @param e the Event.
	 */
	public void fireNmsPanelEvent(NmsPanelEvent e){
		// Copies the list under the lock and calls the listeners outside it, so a listener may add
		// or remove listeners while the event is delivered.
		Vector listeners;
		synchronized (this){
			listeners = (Vector)NmsPanelEventListeners.clone();
		}
		int numListeners = listeners.size();
		for(int i = 0; i < numListeners; i++){
			((NmsPanelEventListener) listeners.elementAt( i)).handleNmsPanelEvent(e);
		}
	}

  /**
   * Called when a Menu Bar is set for this panel.
   * @param menuBar JMenuBar for this panel
   */
  public void setPanelMenuBar(JMenuBar menuBar) {
    // On the first call every menu goes into menusVector, and the presence of the OBJECT-SPECIFIC
    // and MAP-SPECIFIC placeholders is recorded in the fields. Later calls rebuild menusVector
    // from a bar that already holds expanded menus: a menu named like "OBJECT-SPECIFIC,menu1" is
    // cached as menu1. The first object menu and the first map menu are replaced by fresh
    // placeholders, and any further ones stay as they are.
    this.menuBar = menuBar;
    no_of_menus_from_xmlfile=this.menuBar.getMenuCount();
    
    // These locals shadow the fields of the same names, so the later-call branch does not change
    // the fields.
    boolean addObjectMenu=false,addMapSpecificMenu=false;
    JMenu menu;
    String name="";
    int lastIndexOfComma=0;
    String mainMenuName="";
    String subMenuName="";
    int i=0;
    
    if(!firstTime){
      menusVector=new Vector();
    }
   
    
    
    int j=0;
    if(firstTime){
      for(i=0;i<no_of_menus_from_xmlfile;i++){
        menu=menuBar.getMenu(i);
        if(firstTime){
          j++;
          if(menu.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC"))){
            this.addObjectMenu=true;
          }else if(menu.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC"))){
            this.addMapSpecificMenu=true;
          }
          menusVector.addElement(menu);
        }
      }
      // j counts every menu, so after the loop firstTime always turns false.
      if(j==no_of_menus_from_xmlfile){
        firstTime=false;
      }
    }else{
      
      for(i=0;i<no_of_menus_from_xmlfile;i++){
        menu=menuBar.getMenu(i);
        name=menu.getName();
        if(name!=null && name.indexOf("SPECIFIC")!= -1){
          // The text after the last comma is the menu name: "OBJECT-SPECIFIC,menu1" gives main
          // name menu1 and group part OBJECT-SPECIFIC.
          lastIndexOfComma=name.lastIndexOf(",");
          mainMenuName=name.substring(lastIndexOfComma+1);
          subMenuName=name.substring(0,lastIndexOfComma);
          menus.put(mainMenuName,menu);
          if(subMenuName.indexOf("OBJECT") != -1 && !addObjectMenu){
            addObjectMenu=true;
            menu =new JMenu(NmsClientUtil.GetString("OBJECT-SPECIFIC"));
          }else if(subMenuName.indexOf("MAP") != -1 && !addMapSpecificMenu){
            addMapSpecificMenu=true;
            menu =new JMenu(NmsClientUtil.GetString("MAP-SPECIFIC"));
          }
        }
        menusVector.addElement(menu);
      }
    }
  }//end setPanelMenuBar

  /**
   * Returns the menu bar of this panel, creating it when needed.
   */
  public JMenuBar getPanelMenuBar()
  {

    // The first instance in multi-map mode and the root view get a plain bar, created empty if
    // needed. Every other panel rebuilds its bar for the current selection.
    if(this.equals(firstInstance) && openMultipleMaps || currentMapViewed!=null && currentMapViewed.equals("Maps") ){
      if(menuBar==null){
        menuBar=new JMenuBar();
      }
      return menuBar;
    }else{
      createMenuBar();
    }
    return menuBar;
  }
  //end getPanelMenuBar

  /**
   * This method can be used by users to set the properties at the later stages 
   * or after initialisation. After setting properties or parameters, this method 
   * can be called.
   *
   * @param properties The Properties object that is to be set to model properties
   */
  public void setProperties(Properties properties)
  {
     setProperties(model,properties);
  }
  
  
  /**
   * This method can be used by users to set the properties at the later stages
   * or after initialisation. After setting properties or parameters, this method
   * can be called.
   *
   * @param model The model the properties are set to
   * @param properties The Properties object that is to be set to model properties
   */
  public void setProperties(DefaultMapModel model,Properties properties)
  {
     // A "Type" entry switches the shown map and ignores all other entries. Otherwise every entry
     // goes through setParameter, and the menus are rebuilt when menuName changes.
     String type = properties.getProperty("Type");
     if (type != null)
    {
         setPanelProperties(model,type);
         return;
    }
    
    boolean needMenuUpdation = false;

    // tempTopo is set before the loop, so a currentTopology without a value falls back to this
    // topology in whatever order the table yields the keys.
    String temp = properties.getProperty("topology");
    if(temp != null && !temp.trim().equals("") && !temp.trim().equals("null"))
       tempTopo = (String)properties.get("topology");
    Enumeration en = properties.propertyNames();
    while (en.hasMoreElements())
    {
      String key = (String)en.nextElement();
      String value = (String)(properties.get(key));

      if(key.equals("menuName") && !value.equals(model.menuName))
        needMenuUpdation = true;

      setParameter(model,key, value);
    }
    if(needMenuUpdation == true)
    {
        updateMenuBar(true);
    }
    // Cleared last so the next setupMap without a refresh does not lay the map out again.
    model.repositionObjects = false;
  }

  /**
  * Changes the cursor to be busy.
  */
  public void busyCursor(){
    // The frame is looked up once and reused afterwards.
    if(frm == null){
      frm = getFrame(this);
    }

    if(frm != null){
      frm.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
  }

  /**
   * Sets the cursor to normal.
   */
  public void normalCursor(){
    if(frm == null){
     frm = getFrame(this);
    }
    if(frm != null)
       frm.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
 }

  /**
   * Returns the Frame on which the component is present.
   * @param comp The component.
   * @return The associated frame.
   */
  public JFrame getFrame(Component comp){
    // Returns comp itself or its nearest JFrame ancestor, or null when there is none.
    if((comp instanceof JFrame))
      return (JFrame)comp;
    
    Component parent = comp.getParent();
    
    while(parent!=null){
      if((parent instanceof JFrame))
        return (JFrame)parent;
     
      parent = parent.getParent();
    }
    return null;

  }

  
  /**
   * Sets the map to be displayed. This calls setPanelProperties(DefaultMapModel, String) with the model.
   *
   * @param type The map file to be displayed
   */
 protected synchronized void setPanelProperties(String type)
 {
  	setPanelProperties(model,type);
 }

  /**
   * Sets the map to be displayed.
   *
   * @param type The map file to be displayed
   */
 protected synchronized void setPanelProperties(DefaultMapModel model,String type)
 {
   
    // Shows map type in the right panel. "root" shows the shared "Maps" model with the no-map
    // painting. In single-map mode an existing separate window for the map is raised, else this
    // panel loads the map. In multi-map mode the map's panel reloads it and counts as recently
    // used, or a new panel is created.
    if(type.equals("root")){
    
      currentMapViewed="Maps";
    if(openMultipleMaps == false){
       emap.hideToolBar();
       
       if(MapClientInitializer.cacheMapTable!=null)
        if(MapClientInitializer.cacheMapTable.containsKey("Maps")){
          DefaultMapModel rootModel=(DefaultMapModel)MapClientInitializer.cacheMapTable.get("Maps") ;
          emap.setModel((DefaultMapModel)MapClientInitializer.cacheMapTable.get("Maps"));
       }
    }

         
     // The root model is set again in either mode, so multi-map mode shows it too.
     emap.setModel((DefaultMapModel)MapClientInitializer.cacheMapTable.get("Maps"));
     emap.basicMap.paintNoMap=true;
     emap.basicMap.loadingMap=false;
     emap.basicMap.alterBuffer();
     emap.basicMap.repaint();
     NmsClientUtil.normalCursor(this);
     return;
    }else{
      emap.basicMap.paintNoMap=false;
    }

   if(openMultipleMaps == false){
    emap.showToolBar();
    }

    String label = getLabelForMap(type);
    if(openMultipleMaps == false)
    {    
      MapApplet ma=((MapApplet)mapAppletObjects.get(type));
      if( ma !=null)
      { 
        JFrame tempFrame = ma.exFrame;
        if(tempFrame!=null)
        {	
          // Any Error from setState is ignored and the frame is still shown.
          try{
            tempFrame.setState(JFrame.NORMAL);
        	}catch(Error err){}
        	tempFrame.show();
        	tempFrame.toFront();
        	return;
        }
      }
      initMap(type);
    }//end if openMultipleMaps==false
    else if(openMultipleMaps == true)
    {
        
      if( mapAppletObjects.containsKey(type) ){
        MapApplet mainAppletInstance = getMapAppletForUpdate(type);
        
        if( mainAppletInstance != null ){
          mainAppletInstance.mapFile = type;
          mainAppletInstance.initMap();
        }
        checkOutMapsToBeRemembered(type);
      
      }else{
        // Whether the map is on the tree becomes the new panel's isMapPresentOnTree.
        boolean newmap=doesTheMapExist(type);
        createMapAppletInstance(type,label,newmap,true);
      }
    }//end else if openMultipleMaps=true;
    
 	NmsClientUtil.normalCursor(this);
  }

 /**
   * Called when an action on the menu is performed.
   *
   * @param mae The ActionEvent object
   */

 public void actionPerformed(ActionEvent mae) {
      // Dispatches menu and toolbar commands by their action command, compared without case. The
      // root view, and the first instance in multi-map mode, accept only Add New Map. Refresh
      // leaves the busy cursor on; other commands that reach the end reset it.
      String str = mae.getActionCommand().trim();
      boolean isAddNewMap = str.equalsIgnoreCase("Add New Map");

      if(currentMapViewed !=null && currentMapViewed.equals("Maps") && !isAddNewMap)
        return;

      if(this.equals(firstInstance) && !isAddNewMap && openMultipleMaps){
        return;
      }
    
      NmsClientUtil.busyCursor(this);
          
    // Records this panel as masclient.app before any request is sent; removeReferences points it
    // back to the first instance.
    MapClientInitializer.masclient.app = this;

      if(str.trim().startsWith("INVOKE_CLASS:")){
        invokeUserClass(str);
    }else

    if (str.equalsIgnoreCase("Help")) {
            NmsClientUtil.showHelpBasedOnKey("Map_Client_Features");
    }else if(str.equalsIgnoreCase("Find")) {
              dummyMapMenuItem.runFunction(null,this,"search");
        }else if(str.equalsIgnoreCase("Cut")) {
          
         // Cut removes the first selected symbol through the "delete" function, and only when the
         // cached map is not anchored.
         if(selectedSymbols.size()==0){
        NmsClientUtil.normalCursor(this);
         return ;
      }
      MapModel datamodel=null;
      if(currentMapViewed != null){
        datamodel=(DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
      }
      if(datamodel !=null){
        // symbols of an anchored map are not deleted
        if(!datamodel.getAnchored()){
         dummyMapMenuItem.runFunction((MapSymbolComponent)selectedSymbols.firstElement(),this,"delete");
        }
      }
      updateMenuBar(true);
      
        }
        else if(str.equalsIgnoreCase("Save")) {
      NmsClientUtil.normalCursor(this);
      save();
          return;
    }else if(str.equalsIgnoreCase("Relayout Map")) {
      NmsClientUtil.busyCursor(this);
      DefaultMapModel ttp=getMapModel(currentMapViewed);
      if(ttp==null){
      NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("No map Selected"));
      NmsClientUtil.normalCursor(this);
      return ;
      }else{
      this.model=ttp;
      }

        model.reLayoutMap();
    }else if(str.equalsIgnoreCase("Managed Object Properties")) {
            displayMangedObjectProp();
            return ;
    }else if(str.equalsIgnoreCase("List Events")) {
      NmsClientUtil.busyCursor(this);
      Vector symbolNames = getSelectedManagedObjectNames(NmsClientUtil.GetString("List Events"));
      // A "cancel" entry means the group dialog was cancelled; removeElement both tests for the
      // entry and drops it.
      if ( symbolNames.removeElement("cancel") ){
                return ;
            }
      if(symbolNames==null || symbolNames.size()==0){
      NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("No Object Selected."));
      }else{
          String addrListToBeSent = "";

      Enumeration e = symbolNames.elements();

      boolean notAddedTheSymbolName = true;

             while( e.hasMoreElements() )
             {
       String obj = (String) e.nextElement();

       // Names are joined with ">,<", and showEvents wraps the whole string in angle brackets:
       // [n1, n2] becomes "n1>,<n2" and then "<n1>,<n2>".
       if( notAddedTheSymbolName == false )
       {
        addrListToBeSent = addrListToBeSent + ">" + ',' + '<' + obj;
       }
       if( notAddedTheSymbolName == true)
       {
        addrListToBeSent = obj;

        notAddedTheSymbolName = false;
       }
      }
             showEvents(addrListToBeSent);
      } 
            NmsClientUtil.normalCursor(this);
      

    } else if(str.equalsIgnoreCase("Update Status")) {
      updateStatus();
    }else if(str.equals("Clear Alerts")){
      clearOrDeleteAlerts(str);
    }else if(str.equals("Delete Alerts")){
      clearOrDeleteAlerts(str);
    }else if(str.equalsIgnoreCase("List Alerts")) {
      NmsClientUtil.busyCursor(this);
      Vector symbolNames = getSelectedManagedObjectNames(NmsClientUtil.GetString("ListAlerts"));
      
      if ( symbolNames.removeElement("cancel") ){
        return ;
            }else if( symbolNames == null||symbolNames.size()==0 ){
        NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("No Object Selected."));
        
      }else{
        String addrListToBeSent = "";

      Enumeration e = symbolNames.elements();

      boolean notAddedTheSymbolName = true;

             while( e.hasMoreElements() )
             {
        String obj = (String) e.nextElement();

        if( notAddedTheSymbolName == false )
        {
        addrListToBeSent = addrListToBeSent + ">" + ',' + '<' + obj;
        }
          if( notAddedTheSymbolName == true)
        {
        addrListToBeSent = obj;

        notAddedTheSymbolName = false;
        }
      }
             showAlerts(addrListToBeSent);
      } 
      NmsClientUtil.normalCursor(this);
    }else if(str.equalsIgnoreCase("Manage")) {
      manage_the_symbols();
    } else if(str.equalsIgnoreCase("UnManage")) {
      unmanage_the_symbols();
    }else if(str.equalsIgnoreCase("Stop Discovery")) {
            // The pressed item switches between Stop and Start Discovery after the request is
            // sent.
            stopDiscovery();
      JMenuItem imb = (JMenuItem)mae.getSource();
      imb.setActionCommand("Start Discovery");
      imb.setText(NmsClientUtil.GetString("Start Discovery"));
        }else if(str.equalsIgnoreCase("Start Discovery")) {
            startDiscovery();
      JMenuItem stdbtn = (JMenuItem)mae.getSource();
      stdbtn.setActionCommand("Stop Discovery");
      stdbtn.setText(NmsClientUtil.GetString("Stop Discovery"));
    }else if(str.equalsIgnoreCase("OK")) {
            // OK of the group-size dialog. Grouping is first turned off for any number; then a
            // positive number regroups the map in groups of that size, 0 leaves grouping off, and
            // a negative number shows an error and keeps the dialog open. "5" with ten symbols
            // makes two groups of five. When Save changes is selected, the text is also sent to
            // the server.
            try
            {
            if ((textfield.getText()).trim().length() > 0)
        {
                int noOfSym = Integer.parseInt((textfield.getText()).trim());
          disableGrouping();
          if(noOfSym > 0)
        {
          ((DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed)).noOfSymbolsInEachGroup = noOfSym;
                    reassignGroups(noOfSym);
       }
          else if (noOfSym!=0)
         {
         NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("Enter valid value"));
         }
         if(noOfSym >= 0)
         {
           dialog.dispose();
         }
        }
            if(saveRadioButton.isSelected())
      {
        MapClientInitializer.masclient.sendSaveRequestForGroupSize(NmsClientUtil.getUserName(),model.name,(textfield.getText()).trim());
      }
          }catch(NumberFormatException ne){
        System.err.println(NmsClientUtil.GetString("Exception occurred while setting GroupSize : ")+ne);
        NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("Enter valid value"));
      }

        }else if(str.equalsIgnoreCase("Cancel")) {

            dialog.dispose();

        }else if(str.equalsIgnoreCase("Add New Map")) {
      // The add-map form belongs to the first instance when there is one.
      if(firstInstance!= null)
        new AddMap(firstInstance,currentMapViewed);
      else 
        new AddMap(this,currentMapViewed);
    }else if(str.equalsIgnoreCase("Delete Map")) {
     	DefaultMapModel ttp=null;
      
      if(currentMapViewed != null){
        ttp=(DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
      }
      if(ttp==null){
        NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("No map Selected"));
      }else{
        Object[]option={NmsClientUtil.GetString("OK"),NmsClientUtil.GetString("Cancel")};
        String message=NmsClientUtil.GetString("Are you sure you want to delete the map:")+getLabelForMap(currentMapViewed)+" ?";
        NmsClientUtil.normalCursor(this);
        int y=JOptionPane.showConfirmDialog(this,message,NmsClientUtil.GetString("Confirmation Message"),JOptionPane.YES_NO_OPTION);
        // Only a Yes answer sends the delete request.
        if(y == JOptionPane.YES_OPTION){
        setCursor(NmsClientUtil.wait_cursor);
        mapClientInitializer.deleteMap(currentMapViewed);
        }
        
      }
    }else if(str.equalsIgnoreCase("Refresh")){
      NmsClientUtil.busyCursor(this);
      refresh();
    }else if(str.equalsIgnoreCase("SelectAll")) {
      // Select All selects every object getMapObjects returns and rebuilds the menus.
      model.setSelectedSymbols(model.getMapObjects(true, true, true));
      updateMenuBar(true);
      emap.basicMap.alterBuffer();
    }else if (mae.getSource() instanceof ToolBarButton) {
            ToolBarButton temp = (ToolBarButton)mae.getSource();
      String type = temp.getActionType();
      String value = temp.getActionValue();
            if (type != null && value != null) {
                MapSymbolComponent msc = null;
                if (selectedSymbols != null && selectedSymbols.size() == 1)
                msc = (MapSymbolComponent)selectedSymbols.elementAt(0);
        dummyMapMenuItem.action(msc,type.trim(), value.trim());
            }
         }else{
      super.actionPerformed(mae);
    }
    if(!str.equalsIgnoreCase("Refresh")){
     NmsClientUtil.normalCursor(this);
    }
    
        
      
    }

  /**
   * Sends the clear or delete request for the selected objects as one binary message on the
   * "ALERT_CLIENT" channel of commonSocket. Each name pairs by index with the component stored in
   * symbolsWhenGettingTheMoName, whose ownerName, when set, is added after a tab. "router1" with
   * owner "ops" is sent as "router1\tops".
   */
  private void clearOrDeleteAlerts(String eventname){
    Vector symbolNames = getSelectedManagedObjectNames(NmsClientUtil.GetString("Clear or Delete Alerts"));
        
    if ( symbolNames.removeElement("cancel") == true){
      return ;
    }
    Properties prop[] = null;
    if(symbolsWhenGettingTheMoName != null){
      prop = new Properties[symbolsWhenGettingTheMoName.size()];

            for(int i=0; i<symbolsWhenGettingTheMoName.size(); i++){
              prop[i] = ((MapSymbolComponent)symbolsWhenGettingTheMoName.elementAt(i)).getProperties();
            }
    }
    
    if( symbolNames ==null || symbolNames.size() ==0 )
      return ;
    
    ByteArrayOutputStream byos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(byos);
    // Message layout: an int opcode (35 clear, 36 delete), an int count, then one UTF string per
    // name. The opcode is chosen by the command.
    try{
      if(eventname.equals("Clear Alerts")){
        dos.writeInt(35);
      }else if(eventname.equals("Delete Alerts")){
        dos.writeInt(36);
      }
      
      dos.writeInt(symbolNames.size());
      String venName="";
      for(int i=0; i< symbolNames.size() ; i++ ){
        venName = null;
        
        /*Append the owner name when one is set*/
        if(prop[i].getProperty("ownerName") != null && !prop[i].getProperty("ownerName").equals("")){
          venName = symbolNames.elementAt(i).toString() + "\t" + prop[i].getProperty("ownerName");                                                          //No I18N
        }else{
          venName = (String) symbolNames.elementAt(i);
        }

        dos.writeUTF(venName);
      }//end for
      
      // The stored components are released once the names are written.
      symbolsWhenGettingTheMoName = null;
      
      dos.flush();
      byte[] bbb = byos.toByteArray();
      byos.reset();
      byos.close();
      dos.close();
      PureClientUtils.commonSocket.send("ALERT_CLIENT",bbb);           //No I18N
    }catch(Exception e){
      NmsClientUtil.err(NmsClientUtil.getFrame(applet),NmsClientUtil.GetString("Communication error with Alert Server:")+e);
    }finally{
      try{
        byos.reset();
        byos.close();
        dos.close();
      }catch(IOException e){
        NmsClientUtil.err(NmsClientUtil.GetString("Error in resetting IO streams:")+e);
      }
    }
                
  }

	/***************************************************************************************
	 * Method for Invoking user classes
	 ***************************************************************************************/

	/**
	 * This is the method called to invoke user defined classes which implement
	 * CustomClassInterface. The method invokes the user class with the selected
	 * symbols as parameter.
	 * @param value containing the the class name to be invoked and the rest of the attributes of this method.
	 */
	public void invokeUserClass(String value)
	{
		// Runs a user class named in a command of the form "INVOKE_CLASS:<class>?<params>". The
		// second token, split on ':', ',' and '?', is the class name, and the text after the
		// 13-character prefix is parsed for parameters. One Properties is built per selected
		// symbol; with no selection only the query part of value is used.
		NmsClientUtil.showStatusOnLabel(this, 1, 0);

		/*-- extract the class name from the value --*/
		StringTokenizer st = new StringTokenizer(value, ":,?");	// NO18N
		st.nextToken();	// skip the leading keyword
		String className = st.nextToken(); 

		/*-- get the currently selected symbols --*/
		Vector selectedSymbols 	= getSelectedSymbols();

		Object object = null;
		
		Properties [] props = null;
		
		// For "INVOKE_CLASS:my.Tool?a=1", className is "my.Tool" and varString is "my.Tool?a=1".
		String varString = value.trim().substring(13);
		
	if(selectedSymbols!=null && selectedSymbols.size() > 0)
	{
           props = new Properties[selectedSymbols.size()];

		Hashtable htMOProps = null;

		// Managed object properties are fetched in one request for all selected names. They are
		// attached to a symbol's properties under MANAGED_OBJECT_PROPERTIES when its objName has
		// an entry.
		if( MapApplet.fetchMOProps )
			htMOProps = getSelectedManagedObjectProperties();
					 
		for(int i=0;i<selectedSymbols.size();i++)
		{

			MapSymbolComponent lsm = (MapSymbolComponent) selectedSymbols.elementAt(i);
			Properties ht = lsm.getProperties();

               
                        String name = ht.getProperty("objName");	// NO18N

			if( htMOProps != null && name != null && ! name.trim().equals("") && ! name.trim().equals("null")	)
			{	
				// The call setProperties() should happen on the entire props, not one element of props.

				Properties tempProp = (Properties) htMOProps.get( name );
				if( tempProp != null  )
					ht.put("MANAGED_OBJECT_PROPERTIES", tempProp );					
			}


			props[i] = MapMenuItem.getParameters(dummyMapMenuItem.parseVal(ht,varString,"INVOKE_CLASS"));
			
			/*-- check if the parameters is  null or empty; if so use the properties 
  			  -- of the object as parameters --*/

			if( props[i] == null || props[i].size() == 0 )
				props[i] = lsm.getProperties();

		}

	}else{
		props = new Properties[1];
		// Without a "?" after the first character, props[0] stays null.
		if(value.indexOf("?")>0)
			props[0] = ConsumeKnownEvents.getParameters(value);
	   }

				/*-- create the instance of the class --*/
				try
				{
					// The instance receives the properties only if it implements
					// CustomClassInterface; any other class is created and left as it is.
					object = Class.forName(className.trim()).newInstance();
					/*-- if CustomClassInterface implemented, then call interface method --*/
					if (object instanceof CustomClassInterface)
					{
						((CustomClassInterface)object).setProperties(props);
					}
					NmsClientUtil.normalCursor(this);
				}
				catch ( Exception e)
				{
					NmsClientUtil.showError(NmsClientUtil.GetString("Invoking user class failed :")+" "+e);	// NO18N
				}
	}

		/****************************************************************************************
		 **** This method gets the properties of the managed objects for the selected symbols ****
		 ****************************************************************************************/
		Properties getSelectedManagedObjectProperties(){return getSelectedManagedObjectProperties( true);}
	/**
	 * Fetches the properties of the selected managed objects in one server call and returns them
	 * keyed by each result's name. Blank and "null" names are dropped. With
	 * considerFirstSelectedObject false the first name is skipped, and a single selection returns
	 * null.
	 */
	Properties getSelectedManagedObjectProperties(boolean considerFirstSelectedObject ){

		Vector vNames = getSelectedManagedObjectNames();


		Vector vrealNames = new Vector();

		// If the first object in the vector is to be got's properties, then its already selected. And we can just use the properties
		// of that object. No need to call get ALL Sync PRoperties.. 
		if( vNames == null || vNames.size() == 0 || (  ! considerFirstSelectedObject && vNames.size() == 1 ) ) return null;

			String syncName = "";

		String serviceName = "";

		if( considerFirstSelectedObject  )
		{
			String names = (String )vNames.elementAt(0);
			if( names != null && ! names.trim().equals("") && ! names.trim().equals("null") )
				vrealNames.addElement( names );
		}
		for(int i=1;i<vNames.size();i++)
		{
			String names = (String )vNames.elementAt(i);
			if( names != null && ! names.trim().equals("") && ! names.trim().equals("null") )
				vrealNames.addElement(names );
		}
		if( vrealNames.size() == 0)
			return null;
                       
			Vector rr =  MapClientInitializer.masclient.getSyncProperty( vrealNames);

                      
		
			Properties htSyncs = null;
			
			if( rr != null && rr.size() > 0 )
			{
				htSyncs = new Properties();

				for(int j=0;j<rr.size();j++)
				{
					Properties  htSync = (Properties )rr.elementAt(j);

					if( htSync != null )
					{
						htSyncs.put( htSync.getProperty("name"),htSync);
					}
				}
			}
		return htSyncs;
	}


	/***************************************************************************************
		Removes the map from the remembered maps and the sub-map buffer and closes its panel.
	***************************************************************************************/

		void deleteMap( String panelName )
		{
			// Looks up the panel for panelName and deletes through it, using that panel's own tree
			// flag.
			MapApplet 
				mapApplet 	= (MapApplet)mapAppletObjects.get( panelName );
			
			
			if( mapApplet != null )
				mapApplet.deleteMap( panelName, mapApplet.isMapPresentOnTree  );
		}

		/**
		 * Removes the map from the recently used list and the sub-map buffer, then fires a destroy
		 * event with DISPOSE_ON_CLOSE so its panel is disposed. Does nothing when no panel is
		 * registered under the name.
		 */
		void deleteMap( String panelName, boolean isMapPresentOnTree  )
		{
			if( panelName == null ) return;

			MapApplet as = (MapApplet)mapAppletObjects.get( panelName );
			if( as != null )
			{
				if( mapsToBeRemembered != null )
					mapsToBeRemembered.removeElement( panelName );

				Hashtable ht = new Properties();
				ht.put( "PANEL_NAME", panelName );
				ht.put("DEFAULT-CLOSE-OPERATION", "DISPOSE_ON_CLOSE"); //NO18N
				checkOpenSubMapSWBuffAndDelFromBuffer(panelName,true);
				Event ev = new Event(this, 591, ht);
				fireNmsPanelEvent(new NmsPanelEvent(ev));
			}
		}

	/**
	  * Returns a Vector containing the names of the managed objects which are currently 
	  * selected in the map. No choice dialog is shown for selected groups.
	  *
	  * @return Vector containing a String correspoding to each selected managed object.
	  * @see #getSelectedManagedObjectNames(String)
	  */
	Vector getSelectedManagedObjectNames(){ 

		return getSelectedManagedObjectNames("other");
	}

	/**
	  * Returns a Vector containing the names of the managed objects which are currently 
	  * selected in the map. If the selected components contain groups, this method will 
	  * show a choice dialog for the user to select the type of selection (default, 
	  * groupOnly or membersOnly) to apply to.
	  *
	  * @param aArg is the String passed by the caller method, which contains the name of 
	  * 	the caller. If this parameter is null or has the value "other", the selection 
	  *	dialog will not be shown.
	  *
	  * @return Vector containing a String correspoding to each selected managed object,
	  * 	or only "cancel" if the user has cancelled the operation.
	  * @see #confirmMOOperationsOnGroups
	  */
	Vector getSelectedManagedObjectNames(String aArg)
	{ 		//variables
		// The dialog is shown only when aArg is not "other" and a selected group has an object
		// name. Its answer decides what a group contributes: "groupOnly" its own name,
		// "membersOnly" (also the default without a dialog) its symbols' and links' names, and
		// "default" both. Plain symbols always add their name. Components are recorded in the same
		// order as the names, and entries without a name are skipped.
		Vector vecNames		= new Vector();

		boolean containsGroups=false;
		String confirmationVal = "membersOnly"; //NO18N
		symbolsWhenGettingTheMoName = new Vector();
		
	  /*-- if called from map menu and so is an object of groups and members,
			-- we should show the dialog to understand whether all members or
			-- the group or the members and group should be operated together. --*/
			if( aArg != null && 
			    ! aArg.trim().equals("other") )
				for( int k=0; k<selectedSymbols.size(); k++ )
				{
					MapSymbolComponent msc = (MapSymbolComponent)selectedSymbols.elementAt(k);
					MapGroupComponent mgc = null;
					if ( msc instanceof MapGroupComponent )
					{
						mgc = (MapGroupComponent)msc;
						String moName = mgc.getObjName();
						if( moName == null || 
							moName.trim().equals("") || 
							moName.trim().equals( "null" ) )	// NO18N
							continue;
						else
						{
							containsGroups = true;
							break;
						}
					}
				}

			if( containsGroups )
				confirmationVal = confirmMOOperationsOnGroups(aArg);

			/*-- if user has cancelled the operation, return the Vector
			  -- containing one element as "cancel". --*/
			if( confirmationVal == null ||
			    ( confirmationVal != null &&
			      confirmationVal.trim().equals("cancel")	) )	// NO18N
				{
					vecNames.addElement( "cancel" );	// NO18N
					return vecNames;
				}
	
			String strBuffer = new String();

			/*-- loop through the selected symbols --*/
			for(int i=0;i<selectedSymbols.size();i++)
			{ 
				Object obj = selectedSymbols.elementAt(i);
				if ( obj instanceof MapGroupComponent )
				{
					MapGroupComponent mgc = (MapGroupComponent)obj;

					if( confirmationVal.trim().equals("default") ||
					    confirmationVal.trim().equals("groupOnly") )	// NO18N
					{
						String moName = mgc.getObjName();
						if( moName != null && 
							! moName.trim().equals("") && 
							! moName.trim().equals( "null" ) )	// NO18N
						{
							vecNames.addElement( moName );
							symbolsWhenGettingTheMoName.addElement(mgc);
						}
					}
					if( confirmationVal.trim().equals("default") ||
					    confirmationVal.trim().equals("membersOnly" ) )	// NO18N
					{
						for( int j=0; j<mgc.getSymbolCount(); j++)
						{
							MapSymbolComponent msc = (MapSymbolComponent)mgc.getSymbol(j);
							String moName = mgc.getSymbol(j).getObjName();
							if( moName == null )
								continue;
							vecNames.addElement( moName );
							symbolsWhenGettingTheMoName.addElement(msc);
						}
						for( int j=0; j<mgc.getLinkCount(); j++)
						{
							MapLinkComponent mlc = (MapLinkComponent)mgc.getLink(j);
							String moName = mgc.getLink(j).getObjName();
							if( moName == null )
								continue;
							vecNames.addElement( moName );
							symbolsWhenGettingTheMoName.addElement(mlc);
						}
					}
				}
				else
				{
					MapSymbolComponent msc = (MapSymbolComponent)obj;

					String moName=((MapSymbolComponent)obj).getObjName();
					if( moName == null ) continue;
					vecNames.addElement( moName );
					symbolsWhenGettingTheMoName.addElement(msc);
				}
			}

			return vecNames;
	}

	/**
	 * Shows the events of the given source in the event browser.
	 */
	void showEvents( String keyName )
	{
		// Fires the show-panel event for the event browser, with the source in angle brackets, and
		// selects its Events node.
		Hashtable ht 			= new Properties();
		ht.put("PANEL_NAME","EventBrowser"); //NO18N
		ht.put("source","<"+keyName+">");
		ht.put("tobeselected","Events"); // NO18N
		Event ev 				= new Event(this, 583, ht);
		fireNmsPanelEvent(new NmsPanelEvent(ev));
	}

	/**
	 * Same as showEvents, for the alert panel and its Alerts node.
	 */
	void showAlerts( String keyName )
	{
		Hashtable ht 			= new Properties();
		ht.put("PANEL_NAME","AlertApplet");
		ht.put("source","<"+keyName+">"); //NO18N
		ht.put("tobeselected","Alerts"); // NO18N
		Event ev 				= new Event(this, 583, ht);
		fireNmsPanelEvent(new NmsPanelEvent(ev));
	}

	/**
	  * Gets the string value of a parameter to read the metafile of the map.
	  *
	  * @param aStreamTokenizer is the StreamTokenizer from which a token is taken.
	  * @return String containing the parameter value.
	  */
	String param(StreamTokenizer aStreamTokenizer)throws IOException
	{
    	// Reads "= value" from the map file; a missing "=" or an early end of file throws through
    	// error.
    	String aLastToken = null;
    	
    	aLastToken = nextToken(aStreamTokenizer);

    	if (aLastToken == null || !aLastToken.equals("=")){	// NO18N
			error("Invalid parameter",aStreamTokenizer);	// NO18N
    	}

    	aLastToken = nextToken(aStreamTokenizer);

    	if (aLastToken == null){
	    	error("Premature EOF?",aStreamTokenizer);	// NO18N
    	}

		return aLastToken;
	}

	/**
	  * Gets the next token to read the metafile of the map.
	  *
	  * @param aStreamTokenizer is the StreamTokenizer from which a token is taken.
	  * @return String containing the next token.
	  */
	String nextToken(StreamTokenizer aStreamTokenizer)throws IOException
	{
		// Returns the next token as a string, or null at the end. Words are lowercased, numbers
		// become their integer part (3.7 gives "3"), quoted strings keep their case, and any other
		// character is returned alone. A "<" before a word is dropped, "</word" comes back as
		// "/word", and any other "<" form throws.
		if (aStreamTokenizer.nextToken() == StreamTokenizer.TT_EOF)
			return(null);

		//skip <? anywhere
		if (aStreamTokenizer.ttype == '<'){	// NO18N
			aStreamTokenizer.nextToken();
			if (aStreamTokenizer.ttype == StreamTokenizer.TT_WORD)
			{
				// just return "</" ?
				if (aStreamTokenizer.sval.equals("/"))		//  NO18N - ?
				{
					aStreamTokenizer.nextToken();
					if (aStreamTokenizer.ttype == StreamTokenizer.TT_WORD)
						return("/"+aStreamTokenizer.sval.toLowerCase());	// NO18N - ?
					else
						error("< / ? in map",aStreamTokenizer);	// NO18N
				}
				else
					return(aStreamTokenizer.sval.toLowerCase());	// NO18N - ?
			}
			else
				error("< ? in map",aStreamTokenizer);	// NO18N
		}

		if (aStreamTokenizer.ttype == StreamTokenizer.TT_WORD)
			return(aStreamTokenizer.sval.toLowerCase());	// NO18N - ?
    	else if (aStreamTokenizer.ttype == StreamTokenizer.TT_NUMBER)
        	return(Integer.toString((int)aStreamTokenizer.nval));
		else if (aStreamTokenizer.ttype == '\"')
        	return(aStreamTokenizer.sval);
		else
			return((new Character((char)aStreamTokenizer.ttype)).toString());	// NO18N - ?
	}

	/**
	  * Errors common to reading the metafile of the map.
	  *
	  * @param aMessage is the message displayed when an error occurs.
	  * @param aStreamTokenizer is the StreamTokenizer from which a token is taken.
	  */
	String error(String aMessage, StreamTokenizer aStreamTokenizer)throws IOException
	{
		// Always throws, so its String return value is never produced. The message carries
		// filename and the tokenizer's line number.
		throw new IOException(NmsClientUtil.GetString("Error reading map: ") + aMessage + "\n" +
			      "File: " + filename +	// NO18N
				  " Line: " + aStreamTokenizer.lineno());	// NO18N
	}

	/**
	  * Returns the currently selected symbols.
	  *
	  * @return Vector containing the currently selected symbols.
	  */
	Vector getSelectedSymbols()
	{
		   return selectedSymbols;		
	}

	/**
	  * Deselects all selected symbols.
	  */
	void clearAllSelectedSymbols()
	{
		//make all the selected symbols non-selected 

		for(int i=0;i<selectedSymbols.size();i++)
			((MapSymbolComponent)selectedSymbols.elementAt(i)).setSelected(false);

			selectedSymbols.removeAllElements();
	}

	/**
	  * Returns the current number of selected symbols
	  *
	  * @return int containing the number of currently selected symbols.
	  */
       	int getNumOfSelectedSymbols()	//returns the no. of symbols currently selected
	{
		return selectedSymbols.size();		
	}

	/**
  	 * Adds the symbol currently selected to the selectedSymbols Vector.
	 */
	void addSelectedSymbol(MapSymbolComponent aSelectedSymbol)	//add the symbol just selected
	{
		// Marks the symbol selected and adds it only once; null is ignored.
		if(aSelectedSymbol != null)
		{
			aSelectedSymbol.setSelected(true);
			if(!selectedSymbols.contains(aSelectedSymbol))
				selectedSymbols.addElement(aSelectedSymbol);
		}
	}

	/**
	 * Also drops the symbol from containSymbols.
	 */
	void deSelectSelectedSymbol(MapSymbolComponent aSelectedSymbol)
	{
		if( aSelectedSymbol != null )
		{
			aSelectedSymbol.setSelected( false );	
			selectedSymbols.removeElement( aSelectedSymbol );	
			containSymbols.removeElement( aSelectedSymbol );
		}
	}

	/**
	  * Returns the name of the map that is currently viewed.
	  *
	  * @return String containing the name of the map that is currently viewed.
	  */
	String getCurrentMapViewed() //returns the name of currently viewed map
	{
		return currentMapViewed;
	}


	/***************************************************************************************
		shows the managed object properties.
		Different form could be given.
	***************************************************************************************/

		void showManagedObjectProperties( Properties prop )
		{
			// Shows managed object properties with the form named by the node's
			// MANAGED-OBJECT-FORM. None or "default" uses ListObjectProp; otherwise the class must
			// be a DataFormCustomizer, and edits come back through propertyChange. Any other class
			// is created and ignored.
			ListObjectProp listObjectProp = null;

			//---------------------------
			// Get the tree properties
			Hashtable 			htTree = getCurrentNodeProperties();
			String 	sformName = (String)htTree.get("MANAGED-OBJECT-FORM");	 // NO18N
	
			if( sformName == null || sformName.trim().equalsIgnoreCase("default") )
			{
				listObjectProp = new ListObjectProp(this);
				listObjectProp.showDetails(prop);
			}else
			{
				/*-- Form class for form which allows client side customizations. --*/
				try
				{
					Object ob = Class.forName(sformName , true, 
						getClass().getClassLoader()).newInstance();
					if(ob instanceof DataFormCustomizer)
						NmsClientUtil.invokeDataFormCustomizer("MANAGED-OBJECT-FORM",sformName, this, 
							createFormObjects(prop,"MANAGEDOBJECTPROPERTIES"),this, true); 
				}catch( Exception ex ){ 
					ex.printStackTrace();
					NmsClientUtil.showError(NmsClientUtil.GetString("Problem in bringing up managed object properties form.")+
						"\n"+NmsClientUtil.GetString("Please refer the logs for more details.")); //NO18N
				}
			}
			NmsClientUtil.normalCursor(this);
		}

		/**
		 * Receives edits from a DataFormCustomizer and sends them to the server as managed object
		 * properties. A null form result is only reported.
		 */
		public  void propertyChange(PropertyChangeEvent pvt)
		{
			Properties prop = null;
			Object ob   = pvt.getSource();
			if(ob!=null)
			{
				Vector vData        = ((DataFormCustomizer)ob).getFormProperties();
				if(vData == null){
					System.out.println(NmsClientUtil.GetString("Problem in getting form properties"));//NO18n
					return;
                                }
				/*-- convert from vector to properties --*/
				prop = convertFormObjectHash (vData);
				mapClientInitializer.setManagedObjectProperties(prop);
			}
		}

		/**
		 * Wraps each property in a FormObject. For managed objects, name and className are
		 * read-only and status becomes a choice among six status names. nodelist or interfacelist
		 * is split on spaces into a read-only list, so "n1 n2" gives [n1, n2]. For any other type
		 * every key becomes an editable field.
		 */
		private Vector createFormObjects( Properties prop, String type )
		{
			String[] statuses = {"unknown","clear","warning","minor","major","critical"}; //NO18N
			Vector CurrObjects      = new Vector(10, 2);
			Enumeration enumer = prop.propertyNames();
			for ( ; enumer.hasMoreElements(); )
			{
				String key 	    = (String)enumer.nextElement();
				Object  value	= prop.get(key);
				Vector listObj 	= null;
				boolean editable = true;

				if(type.trim().equalsIgnoreCase("MANAGEDOBJECTPROPERTIES") )
				{
					/*-- mark names and classnames as uneditable --*/
					if(key.trim().equalsIgnoreCase("name") || key.trim().equalsIgnoreCase("className")) // NO18N
						editable = false;
					if(key.trim().equalsIgnoreCase("status")) // NO18N
					{
						/*-- offer the known statuses as choices --*/
						listObj = new Vector(10, 1);
						for(int i = 0; i < statuses.length; i++) {
							listObj.addElement(statuses[i]);
						}
					}
					/*-- nodelist is a special parameter - populate it accordingly --*/
					if ( key.trim().equalsIgnoreCase("nodelist") || key.trim().equalsIgnoreCase("interfacelist")) //NO18
					{
							listObj = parseAndGetTheTokens((String)value, " ");	//NO18n
							editable = false;
					}
						
				} 
				// creates one form object for each property
				CurrObjects.addElement(new FormObject(key,listObj,editable,value));
			}
			return CurrObjects;
		}

		/**
		 * Builds a property name to current value table. Properties cannot hold a null value,
		 * hence the check below.
		 */
		private Properties convertFormObjectHash(Vector vData)
		{
			/*-- convert the vector of formobjects to properties --*/
			Properties result = new Properties();
			for(int z=0;z<vData.size();z++)
			{ 
				FormObject fo = (FormObject)vData.elementAt(z);
				String propertyName 	= fo.getPropertyName();
				Object currentValue 	= fo.getCurrentValue();
				/*-- if this is null (like a password field) then leave it --*/
				if(currentValue != null)
					result.put(propertyName,currentValue);
			}
			return result;
		}

	/*************************************************************************************************
        *** Method to show the Open group
	**************************************************************************************************/

	void openGroup(MapGroupComponent selGrp)	//selected group
	{ 
			//Make the model current group as the specified group
			model.setCurrentGroup(selGrp);

			// Opens selGrp in the expanded view: it becomes the current group and the only open
			// group, and the view state is copied into the cached model of the shown map. At zoom
			// 1.0 the map is resized to the window first. The group's symbols are unanchored so
			// the layout can move them, and the selection is cleared.
			model.currentlyOpenGroupSymbols.removeAllElements();
			model.currentlyOpenGroupSymbols.addElement(selGrp);

			model.currentlyOpenGroupLinkSymbols.removeAllElements();

			//Make expanded view
			model.setCurrentView(MapConstants.EXPANDED_VIEW);

			DefaultMapModel cachedModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get( currentMapViewed );
			cachedModel.currentGroup	= model.getCurrentGroup();
			cachedModel.currentView		= model.getCurrentView();
			cachedModel.currentlyOpenGroupSymbols = model.currentlyOpenGroupSymbols;
			cachedModel.currentlyOpenGroupLinkSymbols = model.currentlyOpenGroupLinkSymbols;

			//Redefine the width for the model
			if (model.zoomRatio == 1.0)
			{
		    	model.setWidth(model.getWindowWidth());
	    		model.setHeight(model.getWindowHeight());
			}
	
			Vector anchoredGroups = new Vector();
			anchoredGroups.add(selGrp);
			//Release the group's symbols before the layout
			unanchorGroupedSymbols(anchoredGroups);
			model.layoutMap();

			//Deselect if any selected
			clearAllSelectedSymbols();

			updateMenuBar();
			//Refresh the viewport
			emap.basicMap.alterBuffer();
	}

	/**
	 * Unanchors every symbol of every group in the vector; null does nothing.
	 */
	protected void unanchorGroupedSymbols(Vector anchoredGroups)
	{
			if(anchoredGroups == null)
					return;

			for(int groupIndex = 0,groupCount = anchoredGroups.size();groupIndex < groupCount;groupIndex++)
			{
					MapGroupComponent group = (MapGroupComponent)anchoredGroups.elementAt(groupIndex);
					Vector groupedSymbols = group.getSymbols();
					for(int symbolIndex = 0,symbolCount = groupedSymbols.size();symbolIndex < symbolCount;symbolIndex++)
							((MapSymbolComponent)groupedSymbols.elementAt(symbolIndex)).setAnchored(false);
			}

	}

	/**
	  * Dissolves the given group: its members are released from it and the group is
	  * removed from the model.
	  */
	void unGroup(MapGroupComponent group) 
	{
		// Dissolves a group. Its symbols and links get an empty group name and its symbols are
		// unanchored, the group leaves the model, and the view becomes DEFAULT_VIEW when no groups
		// remain, else MIXED_VIEW. The cached model gets the new view and group list before the
		// relayout.
		if (group  == null)return;

		for (int i=0;i<group.getSymbolCount();i++) 
		{
			group.getSymbol(i).setGroupName("");//$N
			group.getSymbol(i).setAnchored(false);
		}
		for (int i=0;i<group.getLinkCount();i++)
		{
				group.getLink(i).setGroupName("");//$N
		}

		
		//Change the model's current view
		model.groups.removeElement(group);

		if (model.groups.size() == 0)
		model.setCurrentView(MapConstants.DEFAULT_VIEW);
		else model.setCurrentView(MapConstants.MIXED_VIEW);

		DefaultMapModel cachedModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get( currentMapViewed );
		cachedModel.currentView		= model.getCurrentView();
		cachedModel.groups			= model.groups;


		//Deselect if any selected
		clearAllSelectedSymbols();

		updateMenuBar(true);
		//Do layout again
		model.layoutMap();
		
		emap.basicMap.alterBuffer();
	}

/**
 * Builds and shows the group-size dialog. Its OK and Cancel buttons send "OK" and "Cancel" to
 * actionPerformed, which reads textfield, saveRadioButton and dialog from the fields set here. The
 * text field starts with the model's current group size.
 */
void setNoOfSymbolsPerGroup()
{
	dialog = new JDialog(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("AdventNet"));//$N
	dialog.setFont(NmsClientUtil.getFont("DIALOG"));
	dialog.setSize(new Dimension(425,150));
	panel1=new JPanel();
	panel2=new JPanel();
	panel3=new JPanel();
	label=new JLabel(NmsClientUtil.GetString("Enter Number Of Symbols Per Group"));//$N
	label.setFont(NmsClientUtil.getFont("DIALOG"));
	textfield=new JTextField(10);
	textfield.setFont(NmsClientUtil.getFont("DIALOG"));
	button1=new JButton(NmsClientUtil.GetString("OK"));//$N
	button1.setActionCommand("OK");
	button1.setFont(NmsClientUtil.getFont("DIALOG"));
	button2=new JButton(NmsClientUtil.GetString("Cancel"));	//$N
	button2.setActionCommand("Cancel");
	button2.setFont(NmsClientUtil.getFont("DIALOG"));
	button1.addActionListener(this);
	button2.addActionListener(this);
	saveRadioButton = new JRadioButton(NmsClientUtil.GetString("Save changes"));	//$N
	saveRadioButton.setFont(NmsClientUtil.getFont("DIALOG"));
	contentPane = dialog.getContentPane();
	textfield.setText(""+model.noOfSymbolsInEachGroup);//$N
	textfield.setFont(NmsClientUtil.getFont("DIALOG"));
	label.setHorizontalAlignment(SwingConstants.CENTER);
	panel1.add(label);
	panel1.add(textfield);
	panel2.add(button1);
	panel2.add(button2);
	panel3.add(saveRadioButton);
	contentPane.add(panel1,"North"); //$N
	contentPane.add(panel3,"Center");
	contentPane.add(panel2,"South");//$N
	dialog.setLocationRelativeTo(NmsClientUtil.getFrame(this));
	dialog.setVisible(true);
}

    /**
     * This method will reassign groups with the given no of symbols in each group. 
     * The symbols are added into the new groups in the serial order.
     */
    public  void reassignGroups(int symbolsInEachGroup)
                
    {          
        // Cuts the symbols into groups of symbolsInEachGroup in model order: ten symbols in groups
        // of four give groups of 4, 4 and 2. A size of at least the symbol count gives one group
        // with every symbol and link, which also becomes the current group. Otherwise a link joins
        // its source's group. Finally the cached model gets the groups, links and view, and the
        // map is laid out.
        this.model.deleteAllGroups();  
        this.model.setNoOfSymbolsInEachGroup(symbolsInEachGroup);
        if(this.model.getNoOfSymbolsInEachGroup() >= this.model.symbols.size())
        {
            MapGroupComponent group = new MapGroupComponent();                        
            this.model.addGroup(group);
            this.model.setCurrentView(MapConstants.GROUP_VIEW);
            this.model.setCurrentGroup(group);
            for(int j = 0; j<this.model.symbols.size();j++)
            {              
                 group.addSymbol((MapSymbolComponent)this.model.symbols.elementAt(j));
            }
            for(int j = 0; j<this.model.links.size();j++)
            {                
                group.addLink((MapLinkComponent)this.model.links.elementAt(j));                
            }
        }
        else
        {
            MapGroupComponent group = new MapGroupComponent();                        
            this.model.addGroup(group);
            this.model.setCurrentView(MapConstants.GROUP_VIEW);         
            for(int j = 0; j<this.model.symbols.size();j++)
            {
                MapSymbolComponent symbolComp = (MapSymbolComponent)this.model.symbols.elementAt(j);
                if(group.getSymbolCount()< this.model.getNoOfSymbolsInEachGroup())
                {
                    group.addSymbol(symbolComp);
                }
                else
                {
                    group = new MapGroupComponent();                
                    this.model.addGroup(group); 
                    group.addSymbol(symbolComp);        
                }
            }
            for(int j = 0; j<this.model.links.size();j++)
            {   
                MapLinkComponent linkComp = (MapLinkComponent)this.model.links.elementAt(j);  
		MapSymbolComponent sourceSymbol = (MapSymbolComponent)this.model.getSymbolByName(linkComp.getSource()); 
		MapSymbolComponent destSymbol = (MapSymbolComponent)this.model.getSymbolByName(linkComp.getDest());	
		// Evaluated as: source present, and either no destination or both symbols in the same
		// group.
		if (sourceSymbol != null && ((sourceSymbol != null) && (destSymbol ==  null) || (sourceSymbol.getGroupName().equals(destSymbol.getGroupName()))))
		 {
					
			MapGroupComponent sgroup = (MapGroupComponent)this.model.getGroupByName(sourceSymbol.getGroupName());
			if(sgroup!=null) {
					sgroup.addLink(linkComp);
            		         }
                            
		 }	
                                
            }
        
        }    
	DefaultMapModel mapModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);           
	mapModel.groups = this.model.groups;           
	mapModel.links = this.model.links;
	mapModel.currentView = this.model.getCurrentView(); 
	mapModel.currentGroup = this.model.getCurrentGroup();
	
        this.model.layoutMap();             
        this.emap.basicMap.alterBuffer();
        
     
    }
    
    
    /**
     * Sorts the model's symbols in place by one property, comparing every pair. For "status" the
     * values are parsed as integers; when either is a no-criticality value the pair is ordered by
     * number, ascending, otherwise by SeverityInfo.compare, with the greater value first.
     * Unparsable pairs are left as they are. Other properties sort ascending as strings, skipping
     * pairs with a missing value.
     */
    public void  orderByProperty(String property)	
    {
	Vector symbolsVec =  this.model.getSymbols();
	if(symbolsVec != null)
       {
	 for ( int m = 0; m < symbolsVec.size()-1; m++ )
	 { 
		for ( int n = m+1; n < symbolsVec.size(); n++ )
		{
			if(property.trim().equalsIgnoreCase("status"))
                        {
                             try{
                                  int m_val   = Integer.parseInt(((MapSymbolComponent)symbolsVec.elementAt(m)).getProperty(property));
                                  int n_val   = Integer.parseInt(((MapSymbolComponent)symbolsVec.elementAt(n)).getProperty(property));
                                    if(SeverityInfo.getInstance().isNoCriticality(m_val) || SeverityInfo.getInstance().isNoCriticality(n_val))
                                      {
                                        if(m_val > n_val)
                                                {
                                                    Object temp = symbolsVec.elementAt(m);
                                                    symbolsVec.setElementAt(symbolsVec.elementAt(n), m);
                                                    symbolsVec.setElementAt(temp, n);
                                                }
                                      }

                                  else if(SeverityInfo.getInstance().compare(m_val,n_val) < 0) 
                                               {
                                                  Object temp = symbolsVec.elementAt(m);
                                                  symbolsVec.setElementAt(symbolsVec.elementAt(n), m);
                                                  symbolsVec.setElementAt(temp, n);
                                               }
                                }        
                            catch (Exception e)
                                 {}
                       }
                  else
		     {
                        
			 String umc   = ((MapSymbolComponent)symbolsVec.elementAt(m)).getProperty(property);
			 String unc   = ((MapSymbolComponent)symbolsVec.elementAt(n)).getProperty(property);
			if((umc != null) && (unc != null))
			if  (umc.compareTo(unc) > 0 ) 
			{
				
				Object temp = symbolsVec.elementAt(m);
				symbolsVec.setElementAt(symbolsVec.elementAt(n), m);
				symbolsVec.setElementAt(temp, n);
				
			}
			}	
		}
	  }
	// callRepaint lays the map out only if the model's name matches the shown map.
	this.callRepaint(this.model.name,true);
	}

	return;
    }    

  

    /**
     * This property will set the ToolTip names for the <code>MapSymbol</code>
     * added to the <code>MapModel</code>. The ToolTip names will display
     * when the user moves the cursor on the particular <code>MapSymbol</code>.
     * 
     * @param editText  The String that will be set as the ToolTip to the
     *                  <code>MapSymbol</code>.
     */
   public void editToolTipText( String editText) 
    {
        // Sets the tooltip property through a static call on BasicMap, not on this panel's map
        // object.
        BasicMap.setToolTipProperty( editText) ; 
    }
    
    
   
    /**
     * Turns grouping off. Groups are deleted, the view returns to DEFAULT_VIEW, the group size
     * becomes 0, and every symbol and link gets the group name "null", with symbols unanchored.
     * The cached model receives the same group state before the relayout.
     */
    public void disableGrouping()                
    {        
        this.model.deleteAllGroups();
        this.model.setCurrentView(MapConstants.DEFAULT_VIEW);
        this.model.setNoOfSymbolsInEachGroup(0);
	DefaultMapModel mapModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
	mapModel.currentView = this.model.getCurrentView();
	mapModel.noOfSymbolsInEachGroup = this.model.getNoOfSymbolsInEachGroup();
	mapModel.groups = this.model.groups;
	mapModel.currentGroup = this.model.currentGroup;
	mapModel.currentlyOpenGroupSymbols = this.model.currentlyOpenGroupSymbols;
	mapModel.currentlyOpenGroupLinkSymbols = this.model.currentlyOpenGroupLinkSymbols;
	for(int i = 0; i<this.model.symbols.size();i++)
	 {
		((MapSymbolComponent)(this.model.symbols.elementAt(i))).setGroupName("null");
		((MapSymbolComponent)(this.model.symbols.elementAt(i))).setAnchored(false);
	 }
	for(int i = 0; i<this.model.links.size();i++)
	 {
		((MapLinkComponent)(this.model.links.elementAt(i))).setGroupName("null");
	 }

		
		this.model.layoutMap();
		clearAllSelectedSymbols();
		updateMenuBar(true);
		this.emap.basicMap.alterBuffer();
		
     	
    } 
    
    /**
     * This method will refine the menu bar such that the Map specific menu and the 
     * object specific menu are added at appropriate slots in the menu bar.
     */
    protected void changeMenuBar(JMenu[] menuArray)
    {
        // Assembles the full menu list for this panel and sends it in event 100 under mapFile. In
        // the main frame, the main panel's leading and trailing menus surround the template. The
        // OBJECT-SPECIFIC placeholder becomes menuArray, and MAP-SPECIFIC becomes the model's
        // menus. Without placeholders nothing is sent.
        if(!addObjectMenu && !addMapSpecificMenu)
        {
            return;
        }
        Vector menuVec = new Vector();
        int menuLength = NmsClientUtil.getMainPanel().returnmenusFromBegining().size();
        JFrame frame = null;
        JMenuBar bar = null;
        frame = getFrame(this);
        if(frame != null)
        {
            bar = frame.getJMenuBar();
        }        
        
        int origCount =0;
        if(bar != null) 
        {
            origCount = bar.getMenuCount();
        }
        if(NmsClientUtil.getFrame(this) instanceof NmsMainFrame)
        {
            for(int i =0;i<menuLength;i++)
            {
                menuVec.addElement((JMenu)NmsClientUtil.getMainPanel().returnmenusFromBegining().elementAt(i));
            }
        }
            for(int i =0; i<menusVector.size();i++)
            {
                JMenu tmp = ((JMenu)menusVector.elementAt(i));              
                if((tmp.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC"))) || (tmp.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC"))))                    
		 {
                    if(addObjectMenu && tmp.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC"))) 
                    {       
                        for(int j=0;j<menuArray.length;j++)
                        {
                            // With nothing selected, the object menus are shown disabled and their
                            // popups closed.
                            if(selectedSymbols.size() == 0)
                            { 	
                                menuArray[j].setPopupMenuVisible(false);
                                menuArray[j].setEnabled(false);
                            } 
                            JMenu menu = menuArray[j];
                            if((menu != null)&&(menu.getText() != null)&&(menu.getText().trim().length() > 0))
                            {
                                menuVec.addElement(menu);
                            }
                        }
                    }
                    if(addMapSpecificMenu && tmp.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC")))                     
                    {
                        JMenu menus[] = updateMapSpecificMenu();
                        if(menus!= null)
                        {
                            for(int j=0;j<menus.length;j++)
                            {
                                JMenu menu = menus[j];
                                if((menu != null)&&(menu.getText() != null)&&(menu.getText().trim().length() > 0))
                                {
                                    menuVec.addElement(menu);
                                }
                            }
                        }
                    }
                }
                else
                    menuVec.addElement(tmp);                
            }
        if(NmsClientUtil.getFrame(this) instanceof NmsMainFrame)        
        {    
            int  endIndex =  NmsClientUtil.getMainPanel().returnmenusFromEnd().size();
            for(int i=0;i<endIndex;i++)
            {
                menuVec.addElement((JMenu)NmsClientUtil.getMainPanel().returnmenusFromEnd().elementAt(i));
            }        
        }
         
        Hashtable updateMenuVec = new Hashtable();
        updateMenuVec.put("menus",menuVec);
        updateMenuVec.put("panelkey",mapFile);
        // event id 100 carries the updated menus of this panel
        Event eve = new Event(this,100,updateMenuVec); 
        NmsPanelEvent nme = new NmsPanelEvent(eve);        
        fireNmsPanelEvent(nme);        
        return;
    }
    
    
    /**
     * Asks the server for the map again when connected; the reply arrives as a model event.
     */
    private void refresh()
    {
        if(mapClientInitializer.connected)
        {             
             NmsClientUtil.busyCursor(this);              
             mapClientInitializer.refreshMap(model.name);                         
        }          
    }
    

    /**
     * Opens a map in the existing window. A map with no panel is requested from the server and
     * buffered when connected and not on the tree; otherwise it is shown through
     * setPanelProperties. A map that has a panel but is not on the tree is brought up by a
     * show-panel event. A map on the tree is also selected, by its own panel in multi-map mode or
     * through the first instance with OPEN_MAP in single-map mode.
     */
    void openSubMapInSameWindow(String mapFile)
    {      
        boolean mapExists = doesTheMapExist(mapFile);    
        if(!mapAppletObjects.containsKey(mapFile))
    	  {      
		if(mapClientInitializer.connected && !mapExists)
    		{ 
		    openSubMapSWBuffer.addElement(mapFile);        
            	    mapClientInitializer.refreshMap(mapFile);
                    showWaitDialog(); 
            	} 
                else
                 {
		    setPanelProperties(mapFile);
                }             
	 } 
	else
         {
              
              if(!mapExists)
              { 
                  Properties props = new Properties();
                  props.put("PANEL_NAME",mapFile);                  
                  // event id 583 asks the main panel to show the named panel
                  Event eve = new Event(this,583,props);
                  NmsPanelEvent nme = new NmsPanelEvent(eve);
                  fireNmsPanelEvent(nme); 
              }
              
         }
        if(mapExists)
        {
            Hashtable keysTable = new Properties();
            if(openMultipleMaps)
            {
                keysTable.put("PANEL_NAME",mapFile);
                keysTable.put("tobeselected",mapFile);
                
            }
            else
            {
                keysTable.put("PANEL_NAME","MapApplet");
                keysTable.put("OPEN_MAP",mapFile);
            }
            Event eve = new Event(this,583,keysTable);
            NmsPanelEvent nme = new NmsPanelEvent(eve);
            fireNmsPanelEvent(nme); 
        }    
    }


    /**
     * In multi-map mode, a map on the tree is shown and detached into its own window, and an
     * unopened map off the tree is requested when connected. In single-map mode the map gets a new
     * panel in its own frame, or its existing frame is restored and raised.
     */
    public void openSubMapInNewWindow(String subMapName)
    {
	boolean mapExists = doesTheMapExist(subMapName);
	String mapNameLabel = getLabelForMap(subMapName);
        if(openMultipleMaps)
        {
	    if(mapExists)
	    {
               setPanelProperties(subMapName);
               ((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame().mp.detachPanel(subMapName,mapNameLabel);
	    }
	    else if(mapClientInitializer.connected && !mapAppletObjects.containsKey(subMapName))
            {
                 mapClientInitializer.refreshMap(subMapName);
                 showWaitDialog();                 
            } 
       }
      else
       { 
         if(!mapAppletObjects.containsKey(subMapName))
         {  
              // A new panel is registered before it opens, so its own setPanelProperties finds it
              // in mapAppletObjects.
              MapApplet mapApplet=createNewInstance(subMapName);
              if(!mapAppletObjects.containsKey(subMapName))
              {  
                      mapAppletObjects.put(subMapName, mapApplet);
              }
              mapApplet.mapFile = subMapName;
              mapApplet.panelkey = subMapName;
              mapApplet.isMapAppletUsedForNetworkMap = true;
              mapApplet.openMap=true;
              mapApplet.openMapInNewWindow(mapNameLabel);
         }
         else
         {
              MapApplet applet = (MapApplet)mapAppletObjects.get( subMapName ) ;
              if( applet!= null)
              { 
                if( applet.exFrame != null)
                {
                 try
                      {
                           applet.exFrame.setState(Frame.NORMAL);
                      }  
                        catch(java.lang.NoSuchMethodError e)
                        {
                        }
                        applet.exFrame.show();
                        applet.exFrame.toFront();
                }
                } 
         } 
       }   
    }   
    

    /**
     * This method will open the map of this applet in a different window
     */
    protected  void openMapInNewWindow(String mapNameLabel)
    {    
        // setPanelProperties runs before exFrame exists, so it loads the map instead of only
        // raising a frame. The panel is then placed in an 800 x 600 window centred on screen, with
        // its own menu bar.
        setPanelProperties(mapFile); 
        exFrame = new JFrame();        
        exFrame.setFont(NmsClientUtil.getFont("DIALOG"));
        exFrame.setTitle(mapNameLabel);
        exFrame.setName(mapFile);
        exFrame.addWindowListener(
        new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {                
                // Closing the window goes through windowClosing, not a plain dispose.
                MapApplet.this.windowClosing(e);                
            }
        }
        );
        exFrame.getContentPane().add(this,BorderLayout.CENTER);
        createMenuBar(); 
        if(menuBar != null)
        {
            exFrame.setJMenuBar(menuBar); 
        }
        exFrame.setSize(800, 600);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        NmsClientUtil.setScreenSize(d);
        NmsClientUtil.centerWindow(exFrame);
        exFrame.setVisible(true); 
        exFrame.validate();
    }

    public void constructUI( EditableMap editableMap )
    {
        setLayout(new BorderLayout());
        add( "Center",editableMap);
    }
    
    

    /**
     * Sets up a panel made by createMapAppletInstance. The model takes the map file as its name, a
     * new EditableMap is built for mapToLoad, and the main panel builds the menu bar from
     * MENU-FILE-NAME if set, else with the default "Maps" menus. The static applet must be set.
     */
    protected void initForNewMap(String mapToLoad)
    {       
        model.name = mapFile;
        currentMapViewed = mapFile;     
        emap = new EditableMap(applet.getDocumentBase().toString(), mapToLoad);
	emap.basicMap.addMouseListener(this);
      
        emap.setMapApplet(this);        
        constructUI(emap);
	String topIPName = "Maps";
	String langString = this.getClass().getName();
	if(commonPanelProps.get("MENU-FILE-NAME") != null)
	{
	((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame().mp.createPanelMenuBar((String)commonPanelProps.get("MENU-FILE-NAME"),this);
        }
	else
 		((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame().mp.createPanelMenuBar(this,topIPName);
    }
 
    /**
     * Falls back to the name without ".netmap": "core.netmap" with no entry gives "core".
     */
    public  String getLabelForMap(String mapName)
    {
        String mapNameLabel = (String)mapNameVsLabel.get(mapName);
        if(mapNameLabel == null)
        {
            int index = mapName.indexOf(".netmap");
            if(index != -1)
            {
                mapNameLabel = mapName.substring(0,index);
            }
            else
            {
                mapNameLabel = mapName;
            }                
        }  
        return mapNameLabel;
    }
    
    
    /**
     * This method will update the UI all the MapApplet Objects that are available.
     */
    public static void updateAllMapAppletObjectsUI()
    {
        // Refreshes the look of every panel that has its own frame, and of that frame's menu bar.
        if(mapAppletObjects.size() <=0)
        {
            return;
        } 
        Enumeration mapAppletElements = mapAppletObjects.elements();
        while(mapAppletElements.hasMoreElements())
        {
            MapApplet mapApplet = (MapApplet)mapAppletElements.nextElement();
            if(mapApplet != null)
            {
                if(mapApplet.exFrame != null)
                {
                    SwingUtilities.updateComponentTreeUI(mapApplet.exFrame);
                    JMenuBar  menuBar = mapApplet.exFrame.getJMenuBar();
                    if(menuBar != null)
                    {
                        SwingUtilities.updateComponentTreeUI(menuBar);
                    }  
                }                         
            } 
        }
    }

    
    /**
     * Returns the MapApplet instance to be updated for the given map name.
     */
    protected static MapApplet getMapAppletForUpdate(String mapName)
    {    
        // In multi-map mode this is the panel registered under mapName; in single-map mode any
        // known map gives the first instance. Null names and unknown maps give null.
        if(mapName ==  null)
        {
            return null;
        }
        if(openMultipleMaps)
        {
            return (MapApplet)mapAppletObjects.get(mapName);
        }
        else
        {
            if(mapNames.contains(mapName))
            {
                return firstInstance;
            }  
        } 
        return null;               
    }
    
   
     /**
      * Splits message on delimiter, dropping empty pieces: "a  b " with " " gives [a, b]. An empty
      * delimiter gives the whole message, and a null or empty message gives null, as does any
      * exception.
      */
     private  Vector parseAndGetTheTokens( String message, String delimiter )
    {
        try
        {
            if (message == null || message.equals(""))
                return null;
            // We're going to return a vector of string tokens.
            Vector v = new Vector();
            // Make a temporary duplicate.
            String tmp = new String(message);
            // Assume the length of the delimiter string does not change during processing.
            int j,i=0;
            int offset = delimiter.length();
             if(offset == 0)
               {
                   v.addElement(tmp);       
                   return v; 
               }
	     
            while (true)
            {
                // Find the next occurrence of the delimiter.
                i = tmp.indexOf(delimiter);
                if (i <0)
                {
                    v.addElement(tmp);
                    break;
                }
                // Copy the non-delimiter characters into a temporary.
                String temp = tmp.substring(0,i);
                // If this substring is empty, then don't add it.
                if ( (! (temp == null || temp.equals("")) ) )
		 {
		   v.addElement(temp);
		 }
                // Move past end of delimiter.
                j = i + offset;
                tmp = tmp.substring(j);
                if (tmp == null || tmp.equals(""))
		 {
                    break;
                 }
            }	   
            return v;
        }
        catch(Exception e)
        {
            System.err.println(NmsClientUtil.GetString(" Error trying to tokenize list in ListFullProp:")+message+" "+e);
            return null;
        } 
    }
    
    
    /**
     * Lists the layout keys in the Hashtable's enumeration order.
     */
    public static Vector getMapLayouts()
    {
        Vector mapLayoutNames = new Vector(10,1);
        Enumeration mapLayouts = MapClientInitializer.mapLayouts.keys();
        while(mapLayouts.hasMoreElements())
        {
            mapLayoutNames.addElement((String)mapLayouts.nextElement());
        }                
        return mapLayoutNames;
    }
    
    /**
     * This method will check whether the treeName entered is unique or not.
     * If it is unique, the return value will be true or else the return value will be false
     */
    
    boolean checkTreeName(String mapID, String treeName)
    {
        // Looks up the map's tree node and checks treeName among its parent's children. A map
        // without a label entry gives false.
        XMLNode treeRoot = (XMLNode)(NmsUiAPI.getNmsTree().getModel().getRoot());
        if(doesTheMapExist(mapID))
        {
            XMLNode mapNode = getXMLNode(treeRoot,mapID);
            XMLNode parentNode = mapNode.getParentNode();
            return checkTreeName(parentNode,mapID, treeName);
        }
        return false;
    }
    /**
     * Returns true as soon as a child other than this map has treeName, ignoring case. It stops
     * with false at this map's own node when the name there matches exactly. Renaming a map only
     * by letter case, for example Core to core, matches its own node and returns true. No
     * children, a null node or a null name give false.
     */
    private boolean checkTreeName(XMLNode node,String  mapID,String treeName)
    {
        Vector children = null;
        if((node != null)&&(treeName != null))
        {
            children = node.getChildNodes();
            if((children == null)||(children.size() == 0))
            {
                return false;
            }
        }
        else
        {
            return false;
        } 
        for(int i =0;i<children.size();i++)
        {
            XMLNode tmp = (XMLNode)children.elementAt(i);
            String tmpTreeName = (String)tmp.getAttribute("TREE-NAME"); 
            String tmpMapID = (String)tmp.getAttribute("ID");   
            if((mapID != null)&&(mapID.equalsIgnoreCase(tmpMapID)))
            {
                if(treeName.equals(tmpTreeName))
                return false;
            }
            if(treeName.equalsIgnoreCase(tmpTreeName))
            {
                return true;
            } 
        }
        return false;
    }
    

    /**
     * Depth-first search, the node itself first, for the node whose ID equals the trimmed mapName.
     */
    private XMLNode getXMLNode(XMLNode children,String mapName)
    {
        if((children == null)||(mapName == null))
        {
            return null;
        }
        
        String id = (String)children.getAttribute("ID");
        if(id != null)
        {
            mapName = mapName.trim();
            if(id.equals(mapName))
            { 
                return children;
            }
        }
                
        if(children.isLeaf())
        {
            return null;
        }    
        
        Vector child = children.getChildNodes();
        if((child == null)||(child.size() == 0))
        {
            return null;
        }    
        for(int i=0;i<child.size();i++)
        {
            XMLNode tmp = (XMLNode)child.elementAt(i);
            XMLNode ch = getXMLNode(tmp,mapName);
            if(ch != null)
            {
                return ch; 
            }
        }
        return null;
    }
    
    
    /**
     * Sends one properties request per selected symbol; the replies arrive later from the server.
     */
    void displayMangedObjectProp()
    {
        NmsClientUtil.showStatusOnLabel(this,ActionStatusConstants.DATA_FROM_SERVER,1,0);
        int n = selectedSymbols.size();
        for (int i = 0; i < n; i++)
         {
	  MapSymbolComponent comp = (MapSymbolComponent)selectedSymbols.elementAt(i);
		mapClientInitializer.sendReqManagedObjectProperties(comp.getObjName(), model.getMapName());
         }
        
        
    }
    
    
    /**
     * Marks the selected objects as not to be discovered. The names travel as a Vector inside the
     * Properties, and an empty selection still sends the request.
     */
    void stopDiscovery()
    {       
        NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Request is being processed"));
        Vector objNames = getSelectedManagedObjectNames(NmsClientUtil.GetString("Stop Discovery") );
        if(objNames.removeElement("cancel"))
        {
            return;
        } 
        Properties discProps = new Properties();
        discProps.put("discover","false");
        discProps.put("objNames",objNames);               
        mapClientInitializer.setManagedObjectProperties(discProps);           
    } 

    /**
     * Same as stopDiscovery, with discover "true".
     */
    void startDiscovery() {
        NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Request is being processed"));
        Vector moNamesVec = this.getSelectedManagedObjectNames(NmsClientUtil.GetString("Start Discovery"));
        if (moNamesVec.removeElement("cancel")) {
            return;
        }
        Properties props = new Properties();
        props.put("discover", "true");
        props.put("objNames", moNamesVec);
        mapClientInitializer.setManagedObjectProperties(props);
    }

    /**
     * With no selected names, every object of the map is managed. mapMenuToBeUpdated makes the
     * model event of type 6 refresh this map's menus.
     */
    void manage_the_symbols() {
        Vector moNamesVec = this.getSelectedManagedObjectNames(NmsClientUtil.GetString("Manage"));
        if (moNamesVec.removeElement("cancel")) return;
        NmsClientUtil.showStatusOnLabel(this, ActionStatusConstants.EXECUTE_CMD, 1, 0);
        if (moNamesVec == null || moNamesVec.size() == 0) {
            moNamesVec = getAllManagedObjectNames();
        }
        mapMenuToBeUpdated = model.getMapName();
        mapClientInitializer.manage_the_symbols(moNamesVec, model.getMapName());
    }

    /**
     * Counterpart of manage_the_symbols for unmanaging, with the same fallback to every object of
     * the map.
     */
    void unmanage_the_symbols() {
        Vector moNamesVec = this.getSelectedManagedObjectNames(NmsClientUtil.GetString("Unmanage"));
        if (moNamesVec.removeElement("cancel")) return;
        NmsClientUtil.showStatusOnLabel(this, ActionStatusConstants.EXECUTE_CMD, 1, 0);
        if (moNamesVec == null || moNamesVec.size() == 0) {
            moNamesVec = getAllManagedObjectNames();
        }
        mapMenuToBeUpdated = model.getMapName();
        mapClientInitializer.unmanage_the_symbols(moNamesVec, model.getMapName());
    }

    /**
     * Shows the group choice dialog and returns its result; the caller treats null or "cancel" as
     * cancelled.
     */
    private String confirmMOOperationsOnGroups(String text) {
        ConfirmMsgDialog cm = new ConfirmMsgDialog(NmsClientUtil.getFrame(this), text);
        cm.setFont(NmsClientUtil.getFont("DIALOG"));
        cm.setSize(new Dimension(300, 200));
        cm.pack();
        cm.setResizable(false);
        cm.setLocationRelativeTo(NmsClientUtil.getFrame(this));
        cm.setVisible(true);
        return cm.getResult();
    }

    /*
     *return the names of all the managed objects present in the map
     */
    Vector getAllManagedObjectNames() {
        // Collects getObjName of every symbol, null names included; returns null when the model
        // has no symbols.
        if (this.model != null) {
            Vector symbols = model.getAllSymbols();
            if (symbols != null && symbols.size() > 0) {
                Vector moNames = new Vector();
                for (int i = 0; i < symbols.size(); i++) {
                    String name = ((MapSymbolComponent) symbols.elementAt(i)).getObjName();
                    moNames.addElement(name);
                }
                return moNames;
            }
        }
        return null;
    }


    /*
     * for updating the status of selected objects.
     */

    void updateStatus() {
        // A cancelled dialog stops quietly; an empty selection shows an error instead of sending a
        // status poll.
        Vector moNamesVec = this.getSelectedManagedObjectNames(NmsClientUtil.GetString("Update Status"));
        if (moNamesVec.removeElement("cancel")) {
            return;
        }
        if (moNamesVec != null && moNamesVec.size() != 0) {
            NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Request has been sent for status update"));
            mapClientInitializer.doStatusPoll(moNamesVec);
        } else {
            NmsClientUtil.showError(NmsClientUtil.getFrame(this), NmsClientUtil.GetString("No Object Selected."));
        }

    }


    /*
     *return the popup menu  on right click
     * @return the popup menu
     */
    public JMenu getTreePopupMenu() {
        // A single map menu is returned as a clone, several are wrapped as submenus of one
        // untitled menu, and a map without menus falls back to the base panel's popup.
        Object clientObject = null;
        JMenu[] menu = updateMapSpecificMenu();
        if (menu != null) {
            int count = menu.length;
            if (count == 1) {
                return cloneMenu(menu[0]);
            }
            JMenu newMenu = new JMenu();
            for (int i = 0; i < count; i++) {
                JMenu copied = cloneMenu(menu[i]);
                newMenu.add(copied);
            }
            return newMenu;

        }
        return super.getTreePopupMenu();
    }


    /**
     * Creates, registers and loads the panel for mapName ahead of use.
     */
    public synchronized void preInitialize(String mapName) {
        boolean presentOnTree = doesTheMapExist(mapName);
        createMapAppletInstance(mapName, getLabelForMap(mapName), presentOnTree, true);
    }

    /**
     * Creates the panel for one map. It is registered first and flagged as loading, then gets this
     * panel's node properties and tree popup, the common panel settings and the cached model if
     * any. It builds its UI, joins the main panel's lists and loads its map; initMap may block
     * while the server is not connected. The new panel then listens to the cached model and counts
     * as recently used.
     */
    private synchronized MapApplet createMapAppletInstance(String mapFileName, String nodeName, boolean onTree, boolean isnodeIP) {
        String menuName = null;
        Properties props = NmsUiAPI.getTreeNodeProperties(mapFileName);
        if (props != null) {
            menuName = props.getProperty("TOOLBAR-NAME");
        }
        MapApplet mapAppletCopy = createNewInstance(mapFileName);
        mapAppletCopy.mapBeingLoaded = true;
        if (!mapAppletObjects.containsKey(mapFileName)) {
            mapAppletObjects.put(mapFileName, mapAppletCopy);
        }
        mapAppletCopy.isMapPresentOnTree = onTree;
        {
            Hashtable nodeProp = getCurrentNodeProperties();
            mapAppletCopy.treePopup = (String) nodeProp.get("TREE-POPUP-MENU");
            String treePopupNode = (String) nodeProp.get("TREE-POPUP-MENU");
            mapAppletCopy.setCurrentNodeProperties(nodeProp);
            // The common TREE-POPUP-MENU is removed on the first call, so later panels can only
            // take the node's own setting.
            String mntree = (String) commonPanelProps.remove("TREE-POPUP-MENU");
            if (treePopupNode == null) {
                mapAppletCopy.treePopup = mntree;
            } else {
                mapAppletCopy.treePopup = treePopupNode;
            }
            mapAppletCopy.init(commonPanelProps);
            mapAppletCopy.mapFile = mapFileName;
            mapAppletCopy.panelkey = mapFileName;
        }

        DefaultMapModel dmm = (DefaultMapModel) MapClientInitializer.cacheMapTable.get(mapFileName);
        if (dmm != null) {
            mapAppletCopy.model = dmm;
        }
        mapAppletCopy.initForNewMap(menuName);
        // When called on the first instance, this restores the node properties it had before its
        // last setCurrentNodeProperties.
        if (this.equals(firstInstance) && backUpHt != null) {
            setCurrentNodeProperties(backUpHt);
        }
        if (onTree) {
            ((NmsMainApplet) NmsClientUtil.applet).getNmsMainFrame().mp.updateKeyTreeList(mapFileName, mapFileName);
        }
        if (isnodeIP) {
            ((NmsMainApplet) NmsClientUtil.applet).getNmsMainFrame().mp.addPanelToList(mapAppletCopy, false, mapFileName);
        }
        mapAppletCopy.initMap();
        DefaultMapModel mpif = (DefaultMapModel) MapClientInitializer.cacheMapTable.get(mapFileName);
        if (mpif != null) {
            if (!mpif.listeners.contains(mapAppletCopy)) {
                mpif.addMapListener(mapAppletCopy);
            }
        }
        if (mpif != null) {
            mapAppletCopy.emap.basicMap.alterBuffer();
        }
        Hashtable nProp = mapAppletCopy.getCurrentNodeProperties();
        if (nProp != null) {
            String clipAlFactor = (String) nProp.get("CLIP-ALLOWANCE-FACTOR");
            if (clipAlFactor != null) {
                mapAppletCopy.emap.basicMap.setClipAllowanceFactor(clipAlFactor);
            }
        }
        mapAppletCopy.updateMenuBar(true);
        checkOutMapsToBeRemembered(mapFileName);
        mapAppletCopy.mapBeingLoaded = false;
        return mapAppletCopy;
    }

    /**
     * Reads the applet parameters shared by all panels. MAPLET_ROOT "x" gives MAPLET_ROOT "x/" and
     * images in "x/images/"; FETCH_MO_PROPS is true only for "true" in any case; a missing
     * AUTO_ARRANGE means false. A missing MAP_FILE shows an error and leaves OPEN_MULTIPLE_MAPS
     * unread, so openMultipleMaps keeps its value.
     */
    private void initializeStaticMembers() {
        // The static MapSymbolComponent.app points to the panel initialized last.
        MapSymbolComponent.app = this;
        String maplet_root = applet.getParameter("MAPLET_ROOT");
        if (maplet_root != null) {
            MAPLET_ROOT = maplet_root + "/";
            imageDir = MAPLET_ROOT + "images/";
            mapDir = "mapdata";
        }
        String fetchStr = applet.getParameter("FETCH_MO_PROPS");
        if (fetchStr != null) {
            fetchMOProps = java.lang.Boolean.valueOf(fetchStr).booleanValue();
        }
        String helpHtml = applet.getParameter("HELP_FILE");
        if (helpHtml != null) {
            helpDoc = helpHtml;
        }
        autoPlacement = getBool(applet.getParameter("AUTO_ARRANGE"));
        mapFile = applet.getParameter("MAP_FILE");
        if (this.mapFile == null) {
            NmsClientUtil.err(NmsClientUtil.getFrame(this), NmsClientUtil.GetString("No Map data file defined."));
            return;
        }
        String multiMaps = applet.getParameter("OPEN_MULTIPLE_MAPS");
        if (multiMaps != null && !multiMaps.trim().equals("")) {
            if (multiMaps.equalsIgnoreCase("true")) {
                openMultipleMaps = true;
            } else {
                openMultipleMaps = false;
            }
        }
    }

    /**
     * method to dispatch to the Map specific method by examining the value of
     * the type of MapEvent
     */

    public void changeMap(MapEvent ie) {
        // Reacts to a change in a model, but only in the model of the map this panel shows. Type
        // 21 resets the zoom to 1; types 3, 6 and 11 rebuild the menus when a touched object is
        // selected; type 2 drops the touched objects from the selection; any other type except 14
        // only redraws. A pending reposition runs first and is cleared at the end.
        DefaultMapModel modelContext = (DefaultMapModel) ie.getSource();
        if (modelContext.getMapName().equals(this.currentMapViewed)) {
            if (modelContext.repositionObjects) {
                model.layoutMap();
            }
            if (ie.getEventType() == 21) {
                emap.setZoomSliderValue(1);
                emap.basicMap.Zoom(1.0);
                NmsClientUtil.normalCursor(this);
            }
            if (ie.getEventType() == 3 || ie.getEventType() == 6 || ie.getEventType() == 11) {
                boolean paintInfo = false;
                MapSymbolComponent[] objects = ie.getObjects();
                if (objects != null) {
                    for (int i = 0; i < objects.length; i++) {
                        if (objects[i].getSelected()) {
                            paintInfo = true;
                        }
                    }
                }
                if (paintInfo) {
                    this.updateMenuBar();
                }
                emap.basicMap.alterBuffer();
            } else if (ie.getEventType() == 2) {
                boolean paintInfo = false;
                MapSymbolComponent[] objects = ie.getObjects();
                for (int i = 0; objects != null && i < objects.length; i++) {
                    int ind = this.selectedSymbols.indexOf(objects[i]);
                    if (ind != -1) {
                        ((MapSymbolComponent) this.selectedSymbols.elementAt(ind)).setSelected(false);
                        this.selectedSymbols.removeElementAt(ind);
                        paintInfo = true;
                    }
                }
                if (paintInfo) {
                    this.updateMenuBar();
                }
                emap.basicMap.alterBuffer();
            } else if (ie.getEventType() != 14) {
                emap.basicMap.alterBuffer();
            }
            modelContext.repositionObjects = false;
        }
    }

    /**
     * Implementation of the  MapModelListener.
     * Handles opening, adding, deleting and modifying maps, showing map
     * messages and updating the menu bar.
     */
    public void changeModel(MapModelEvent me) {
        // Handles model-level events: type 1 installs a model that arrived from the server, 2 adds
        // a tree node, 3 deletes a panel, 4 applies changed map properties, 5 shows a status
        // message and 6 refreshes the menus of the map set by manage or unmanage.
        int eventType = me.getEventType();
        if (eventType == 1) {
            // The model goes to the panel found for its name; with no panel nothing changes. Its
            // sizes are raised to at least the view size, so a 500 x 400 view lifts a windowWidth
            // of 300 to 500.
            DefaultMapModel modelMap = (DefaultMapModel) me.getObjects()[0];
            String mapNameToBeOpened = modelMap.getName();
            MapApplet applet = getMapAppletForUpdate(mapNameToBeOpened);
            if (applet == null) {
                return;
            }
            if (applet.mapBeingLoaded) {
                applet.mapBeingLoaded = false;
            }
            // zoomRatio is cast before scaling, so 2.5 sets the slider to 20.
            applet.emap.setZoomSliderValue((int) modelMap.zoomRatio * 10);
            applet.model = modelMap;
            int width = applet.emap.basicMap.getWidth();
            int height = applet.emap.basicMap.getHeight();
            if (modelMap.windowHeight == 0 || modelMap.windowHeight < height) {
                modelMap.windowHeight = applet.emap.basicMap.getSize().height;
            }
            if (modelMap.windowWidth == 0 || modelMap.windowWidth < width) {
                modelMap.windowWidth = applet.emap.basicMap.getSize().width;
            }
            if (modelMap.virtualWidth == 0 || modelMap.virtualWidth < width) {
                modelMap.virtualWidth = width;
            }
            if (modelMap.virtualHeight == 0 || modelMap.virtualHeight < height) {
                modelMap.virtualHeight = height;
            }
            // Shifts the horizontal zoom origin back by the overflow. For example, zoomX 200, view
            // width 500 and map width 550 give an overflow of 150 and zoomX 200 - 150 = 50.
            if (modelMap.zoomX + width > modelMap.getWidth()) {
                modelMap.zoomX = modelMap.zoomX - (modelMap.zoomX + width - modelMap.getWidth());
            }
            if (modelMap.zoomY + height > modelMap.getHeight()) {
                modelMap.zoomY = modelMap.zoomY - (modelMap.zoomY + height - modelMap.getHeight());
            }
            modelMap.setViewWidth(applet.emap.basicMap.getWidth());
            modelMap.setViewHeight(applet.emap.basicMap.getHeight());
            modelMap.addMapListener(applet);
            applet.updateTreeIconFileNameIfNeeded(mapNameToBeOpened, modelMap.getProperties());
            applet.updateLabelIfNeeded(mapNameToBeOpened, modelMap.getProperties());
            applet.emap.setModel(modelMap);
            applet.emap.basicMap.setModel(modelMap);
            Hashtable mapNodeProp = applet.getCurrentNodeProperties();
            // treePopup here is this listener's field, not the target panel's.
            if (treePopup != null) {
                mapNodeProp.put("TREE-POPUP-MENU", treePopup);
            }
            applet.setCurrentNodeProperties(mapNodeProp);
            applet.model.layoutMap();
            applet.emap.basicMap.loadingMap = false;
            applet.repaint();
            applet.emap.basicMap.alterBuffer();
            // The selection is cleared and the menus rebuilt for the new model.
            applet.clearAllSelectedSymbols();
            applet.updateMenuBar();
            NmsClientUtil.showStatusOnLabel(applet, 0, 0);
            applet.model.repositionObjects = false;
        } else if (eventType == 5) {
            String status = (String) me.getMessage();
            String mapName = (String) me.getMapName();
            // With the cursor flag, the message goes to the status label of the map's panel, or of
            // a null panel when the name is blank.
            if (me.getCursor()) {
                MapApplet tmpApp = null;
                if (mapName != null && !mapName.equals("null") && !mapName.equals("")) {
                    tmpApp = getMapAppletForUpdate(mapName);
                }
                NmsClientUtil.showStatusOnLabel(tmpApp, status, 0, 0);
            } else {
                NmsClientUtil.showStatusOnLabel(status);
            }

        } else if (eventType == 2) {
            addMapToTree(me.getMapProps(), me.getPanelProps());
            return;
        } else if (eventType == 3) {
            deleteMap(me.getMapProps().getProperty("mapName"));
            return;
        } else if (eventType == 4) {
            Properties tmpProp = me.getMapProps();
            String mapName = (String) tmpProp.remove("mapName");
            Hashtable panelProps = (Hashtable) me.getPanelProps();
            // Label and icon updates go to the map's panel, or to this panel when none is
            // registered.
            MapApplet target = getMapAppletForUpdate(mapName) != null ? getMapAppletForUpdate(mapName) : this;
            target.updateLabelIfNeeded(mapName, tmpProp);
            target.updateTreeIconFileNameIfNeeded(mapName, tmpProp);
            String parentNodeName = null;
            if (panelProps != null) {
                parentNodeName = (String) panelProps.get("PARENT");
            }
            int indexToInsert = -1;
            try {
                String temps = panelProps != null ? (String) panelProps.remove("index") : null;
                if (temps != null) {
                    indexToInsert = Integer.parseInt(temps);
                }
            } catch (NumberFormatException ee) {
            }
            MapApplet applet = getMapAppletForUpdate(mapName);
            if (applet == null) {
                return;
            }
            // A new non-null menuName replaces the model's when it differs; when neither is set,
            // the menu name becomes "".
            String newMenuName = (String) tmpProp.get("menuName");
            if (newMenuName != null) {
                newMenuName = newMenuName.trim();
                if (!newMenuName.equals(applet.model.getMenuName())) {
                    applet.model.setMenuName(newMenuName);
                }
            } else if (newMenuName == null && applet.model.menuName == null) {
                applet.model.setMenuName("");
            }
            if (applet != null) {
                applet.updateMenuBar();
            }
            if (parentNodeName != null && !parentNodeName.trim().equals("")) {
                MapClientInitializer.mapp.updateParentNodeAndIndex(mapName, parentNodeName, indexToInsert);
            }
            String zoomRatio = (String) tmpProp.get("zoomRatio");
            String zoomX = (String) tmpProp.get("zoomX");
            String zoomY = (String) tmpProp.get("zoomY");
            String windowWidth = (String) tmpProp.get("windowWidth");
            String windowHeight = (String) tmpProp.get("windowHeight");
            double zoomRatioD = 1.0;
            int zoomXint = 0;
            int zoomYint = 0;
            int windowWidthint = 0;
            int windowHeightint = 0;
            if (zoomRatio != null) {
                try {
                    zoomRatioD = Double.parseDouble(zoomRatio);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            if (zoomX != null) {
                try {
                    zoomXint = Integer.parseInt(zoomX);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            if (zoomY != null) {
                try {
                    zoomYint = Integer.parseInt(zoomY);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            if (windowWidth != null) {
                try {
                    windowWidthint = Integer.parseInt(windowWidth);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            if (windowHeight != null) {
                try {
                    windowHeightint = Integer.parseInt(windowHeight);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            // Zoom values are applied after a relayout. zoomRatio "2.5" sets ratio 2 and slider
            // 20, and a windowWidth of 900 over a 700-pixel view sets the width to (int)(900 *
            // 2.5) = 2250.
            if (zoomRatio != null) {
                applet.model.setZoomRatio((int) zoomRatioD);
            }
            applet.model.layoutMap();
            if (zoomX != null) {
                applet.model.setZoomX(zoomXint);
            }
            if (zoomY != null) {
                applet.model.setZoomY(zoomYint);
            }
            applet.emap.setZoomSliderValue((int) zoomRatioD * 10);
            if (windowWidthint > applet.model.getViewWidth()) {
                applet.model.setWidth((int) (windowWidthint * zoomRatioD));
            }
            if (windowHeightint > applet.model.getViewHeight()) {
                applet.model.setHeight((int) (windowHeightint * zoomRatioD));
            }
            applet.emap.setupScrollBars();
        } else if (eventType == 6) {
            if (mapMenuToBeUpdated != null) {
                MapApplet applet = getMapAppletForUpdate(mapMenuToBeUpdated);
                if (applet != null) {
                    applet.updateMenuBar();
                }
                mapMenuToBeUpdated = null;
            }
        }
    }

    /**
     * Updates the tree node's icon for maps on the tree, else the frame icon; a missing or "null"
     * file is ignored.
     */
    private void updateTreeIconFileNameIfNeeded(String mapNameToBeOpened, Properties modelProps) {
        String tmpString = modelProps.getProperty("treeIconFileName");
        if (tmpString != null && !tmpString.equals("null")) {
            if (doesTheMapExist(mapNameToBeOpened)) {
                changeTreeIconFileName(mapNameToBeOpened, (String) modelProps.get("parentMapKey"), tmpString);
            } else {
                changeTreeIcon(mapNameToBeOpened, tmpString);
            }
        }
    }

    /**
     * For maps on the tree, a new non-empty label replaces the table entry and retitles the tree
     * node under its parent, which is "Maps" when none is set. Otherwise only the frame title
     * changes.
     */
    private void updateLabelIfNeeded(String mapNameToBeOpened, Properties modelProps) {
        String existingLabel = getLabelForMap(mapNameToBeOpened);
        String tmpString = modelProps.getProperty("label");
        if (tmpString != null && !tmpString.equals("")) {
            if (doesTheMapExist(mapNameToBeOpened)) {
                //this hash table is storing map labels indexed by map name
                mapNameVsLabel.remove(mapNameToBeOpened);
                mapNameVsLabel.put(mapNameToBeOpened, tmpString);
                String parentMapKey = (String) modelProps.get("parentMapKey");
                if (parentMapKey == null || parentMapKey.equals("null")) {
                    parentMapKey = "Maps";
                }
                modifyTreeLabel(mapNameToBeOpened, parentMapKey, tmpString);
            } else {
                changeLabel(mapNameToBeOpened, tmpString);
            }
        }
    }


    /**
     * Sends event 588 naming the node to move and its new parent, "Maps" for none. The index is
     * included only when it is 0 or more.
     */
    void updateParentNodeAndIndex(String mapName, String parentMapKey, int index) {
        if (parentMapKey == null || parentMapKey.equals("null")) {
            parentMapKey = "Maps";
        }
        Hashtable table = new Hashtable();
        table.put("nodetobemoved", mapName);
        table.put("newparentnode", parentMapKey);
        if (index > -1) {
            table.put("index", new Integer(index));
        }
        Event ie = new Event(this, 588, table);
        fireNmsPanelEvent(new NmsPanelEvent(ie));
    }

    /**
     * Relabels a tree node with event 587; the third parameter carries the new label. A registered
     * panel's internal or detached frame is retitled too.
     */
    void modifyTreeLabel(String mapFile,String parentMapKey,String mapName)
    {
        Hashtable modifyTreeHt = new Hashtable(); 
        modifyTreeHt.put("id",mapFile);
        modifyTreeHt.put("label",mapName);
        modifyTreeHt.put("FRAME-TITLE", mapName);
        // 587: change the label of the tree node
        Event oEvent = new Event(this,587,modifyTreeHt);
        NmsPanelEvent oLowLevelNmsPanelEvent = new NmsPanelEvent( oEvent );
        fireNmsPanelEvent( oLowLevelNmsPanelEvent );
	String app_Id = mapFile;
	Object ob = mapAppletObjects.get(app_Id);
	if (ob != null)
	{
	    JInternalFrame iFrame = NmsUiAPI.getInternalFrame(app_Id);
	    if(iFrame!=null)
	    {
		iFrame.setTitle(mapName);
	    }
	    Frame frame = NmsUiAPI.getDetachedFrame(app_Id);
	    if(frame!=null)
	    {
		frame.setTitle(mapName);
	    }
	}
    }
    /**
     * A map in the sub-map buffer is titled through its internal frame, any other map through its
     * detached frame; the buffer is left unchanged.
     */
    void changeLabel(String mapFile,String mapName)
    {
	boolean flag=checkOpenSubMapSWBuffAndDelFromBuffer(mapFile,false);
	if(flag==true)	
	{
	    JInternalFrame iFrame = NmsUiAPI.getInternalFrame(mapFile);
	    if(iFrame!=null)
	    {
		iFrame.setTitle(mapName);
	    }	
	}

	else {
	    Frame frame = NmsUiAPI.getDetachedFrame(mapFile);
	    if(frame!=null)
	    {
		frame.setTitle(mapName);
	    }
	}
    }
    private String getParentMapName(DefaultMapModel model) {
        String parent = "Maps";
        if(model.getParentMapKey() != null) {
            if(!model.getParentMapKey().equals("null"))
                parent = model.getParentMapKey();
        }
        return parent;    
    }
    /**
     * Relabels the first Manage or UnManage item by majority of the selection's managed values.
     * More "true" values give UnManage; a tie or fewer give Manage, so two managed and two
     * unmanaged symbols give Manage.
     */
    private void returnStatus(JMenu menu) {
        int manCount = 0;
        int mmanCount = 0;
        for(int c=0; c < selectedSymbols.size(); c++) {
            String man = ((MapSymbolComponent)(selectedSymbols.elementAt(c))).getUserProperty("managed");
            if(man != null) {
                if(man.equalsIgnoreCase("true"))
                    manCount++;
                else mmanCount++;    
            }
        }
        String strToPut = null;
        if( manCount > mmanCount )
            strToPut = "UnManage";
        else strToPut = "Manage";    
        
        Vector tempVector = ((MapMenu)menu).items;
        int tempVectorSize = tempVector.size();

        for (int i = 0 ; i < tempVectorSize ; i++)
        {
            JMenuItem tempMenuItem = (JMenuItem)tempVector.elementAt(i);
            String name =  tempMenuItem.getText();
            if(((name.equals(NmsClientUtil.GetString("Manage")))|| (name.equals(NmsClientUtil.GetString("UnManage")))))
            {
                String menuItem = tempMenuItem.getText();
                tempMenuItem.setText(NmsClientUtil.GetString(strToPut));
                ((MapMenuItem)tempMenuItem).replaceAction("function" , "function" ,menuItem ,strToPut);
                break;
            }
        }
    }
    void changeTreeIconFileName(String icon) {
        changeTreeIconFileName(model.getMapName(),
			       model.getParentMapKey(), icon);
    }

    /**
     * Sends the new leaf icon to the tree; the root and blank or "null" icons are ignored. The
     * icon is stored in this panel's model whichever map is named.
     */
    void changeTreeIconFileName(String currMapName, 
				String parentMapKey, String icon) {
	if(currMapName.equals("Maps"))
	 return;
	
        if((icon == null) || (icon.equals("")) || (icon.equals("null"))) {
	    return;
	}

        model.setTreeIconFileName(icon);
        Hashtable changeLeafIconHt = new Hashtable(); 
        changeLeafIconHt.put("id", currMapName);
        changeLeafIconHt.put("newLeafIconFile", icon);

        // 589: set the leaf icon of the tree node
        Event oEvent = new Event(this,589, changeLeafIconHt);
        NmsPanelEvent oLowLevelNmsPanelEvent = new NmsPanelEvent( oEvent );
        fireNmsPanelEvent( oLowLevelNmsPanelEvent );
    }
    /**
     * Sets the icon of the map's internal or detached frame to iconFile, resolved as documentBase
     * + "../" + iconFile, or to the red dot image when that file cannot be loaded.
     */
    void changeTreeIcon(String app_Id,String iconFile)
    {
        Image im = NmsClientUtil.getImage(applet.getDocumentBase() + "../images/redDot.png");
        iconFile = applet.getDocumentBase() + "../" + iconFile;
        if(NmsClientUtil.getImage(iconFile)!=null)
            im = NmsClientUtil.getImage(iconFile);
        if (im!=null)
        {
            JInternalFrame iFrame = NmsUiAPI.getInternalFrame(app_Id);
            ImageIcon im2 = new ImageIcon( im);
            if(iFrame!=null)
                iFrame.setFrameIcon(im2);
	    Frame frame = NmsUiAPI.getDetachedFrame(app_Id);
	    if (frame != null)
	    {
                frame.setIconImage(im);
	    }
        }
    }

    // initializes commonPanelProps
    public void init(Properties pp) {
	// Merges trimmed settings into the shared commonPanelProps, so later calls add to earlier
	// ones. The recently used limit is read only while none exists: "5" keeps five maps open and a
	// sixth disposes the oldest, while 0, a negative number or an unparsable value leaves no
	// limit.
	Enumeration pnp = pp.propertyNames();
	while(pnp.hasMoreElements())
	{
	    String key = (String)pnp.nextElement();
	    String value = (String)pp.get(key);
	    if (key!=null && value!=null) {
		commonPanelProps.put(key.trim(),value.trim());
	    }
	}

	if (mapsToBeRemembered == null) {
	    String noOfMapsToBeRemembered = commonPanelProps.getProperty("NO-OF-MAPS-TO-BE-REMEMBERED");
	    if (noOfMapsToBeRemembered != null)
	    {
		try 
		{
		    int tempInt = Integer.parseInt(noOfMapsToBeRemembered.trim());
		    if (tempInt <= 0)
		    {
			mapsToBeRemembered = null;
			super.init(pp);
			return;
		    }
		    mapsToBeRemembered = new FixedSizeVector(tempInt);
		}
		catch(NumberFormatException nfe)
		{
		    mapsToBeRemembered = null;
		}
	    }
	}
	super.init(pp);
    }

    /**
     * Creates the panel object from the class named by the node's PANEL-NAME, else from this
     * panel's class, else as a plain MapApplet when instantiation fails. className appears only in
     * messages. A PANEL-NAME class that is not a MapApplet fails the cast and also ends with a
     * plain MapApplet.
     */
    MapApplet createNewInstance(String className) {
	Class MapClass = null;
	String mapPanelName = null;
	Hashtable mafInfo = getCurrentNodeProperties();
	try {
	    if (mafInfo !=null) {
		mapPanelName = (String)mafInfo.get("PANEL-NAME");
		if (mapPanelName != null) {
		    MapClass = Class.forName(mapPanelName.trim());
		}
	    }
	}
	catch (ClassNotFoundException ce) {
	    System.err.println(NmsClientUtil.GetString("Exception ocurred while trying to instantiate ")+NmsClientUtil.GetString(className));
	    System.err.println(NmsClientUtil.GetString("Class not found")+mapPanelName);
	}
	catch (Error e) {
		System.err.println(NmsClientUtil.GetString("Exception occurred while trying to instantiate ")+className);
		e.printStackTrace();
	}
	
	try {
	    if (MapClass == null) {
		MapClass = this.getClass();
	    }
	    return (MapApplet)MapClass.newInstance();
	}
	catch(Exception e) {
	    System.err.println(NmsClientUtil.GetString("MAPS : Exception occurred while trying to instantiate ")+MapClass.getName()
			+NmsClientUtil.GetString(" for ")+NmsClientUtil.GetString(className));
	    e.printStackTrace();
	}
	catch (Error e) {
	    System.err.println(NmsClientUtil.GetString("MAPS : Error occurred while trying to instantiate ")
			+MapClass.getName()+NmsClientUtil.GetString(" for ")+NmsClientUtil.GetString(className));
	    e.printStackTrace();
	}
	return new MapApplet();
    }

    /** This Function is called on an event in the client
     ** Based on the Event Number appropriate actions are performed.
     */

    public void callBack(ResultEventObject revt)
    {
	// Handles server results. For event 1000 with sub-request "MAP_CLIENT" and client event 604,
	// it reads the icon data and applies it for specific events 500 and 502, or resets it for 501.
	// The stream is marked at the start and reset at the end, so its position returns to the mark.
	NmsClientUtil.busyCursor(this);

	ByteArrayInputStream  byteIn  = revt.getResultEventData(); 
	try
	{ 
	    DataInputStream dataIn   = new DataInputStream(byteIn);
	    int requestEvent = revt.getEventType();
	    byteIn.mark(byteIn.available());
	    switch(requestEvent)
	    {
	    case 1000:
		String subReq     = dataIn.readUTF();
		int clientEvent = -1;

		if ("MAP_CLIENT".equals(subReq)) {
		    clientEvent  = dataIn.readInt();

		    if (clientEvent == 604) {
			int specificEvent = dataIn.readInt();
			// Transferring the Data
			Hashtable process_Ht=processTheData(dataIn);

			if (specificEvent == 500) {
			    assignValuesFromMapIconData(process_Ht);
			}
			if (specificEvent == 501) {
			    assignValuesFromMapIconData(process_Ht,true);
			}
			if (specificEvent == 502) {
			    assignValuesFromMapIconData(process_Ht);
			}

		    }

		}
		break;

	    }
	    byteIn.reset();
	}
	catch(Exception ee)
	{
	    ee.printStackTrace();
	}
	NmsClientUtil.normalCursor(this);
    }
    /**
     * Reads an int length, that many bytes and a serialized XMLNode. Attributes of an OBJTYPES
     * child go into the static MapSymbolComponent.objTypes; other children of node type 1 are
     * returned keyed by their TYPE attribute. Any failure is printed, and what was gathered so
     * far, possibly null, is returned.
     */
    private Hashtable processTheData(DataInputStream dataIn)
    {
        Hashtable tempHt=null;
        byte[] data = null;
        try
        {
            // Reading the length of the serialized data
            int i = dataIn.readInt();
            data = new byte[i];
            dataIn.readFully(data);
            Object tempObj = CommonUtil.deSerializeObject(data);
            XMLNode xMLNode = (XMLNode)tempObj;

            if (xMLNode == null) {
                return null;
            }
            Vector vc = xMLNode.getChildNodes();
            if (vc != null) {
                tempHt=new Hashtable();
                XMLNode xNode = null;
                for (int cn = 0; cn < vc.size(); cn ++) {
                    xNode = (XMLNode) vc.elementAt(cn);
                    if (xNode.getNodeType() == 1) {
                        Hashtable hh = xNode.getAttributeList();
                        if (hh != null) {
                            if ("OBJTYPES".equals(xNode.getNodeName())) {
                                 Enumeration e = hh.keys();
                                String kk = null;
                                while (e.hasMoreElements()) {
                                    kk = (String) e.nextElement();
                                    if ( (kk != null) && (hh.get(kk) != null) ) {
                                        MapSymbolComponent.objTypes.put(kk,
                                                                        hh.get(kk));
                                    }
                                }
                            }else {
                                if(hh.get("TYPE") != null) {
                                    tempHt.put( hh.get("TYPE"), hh);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return tempHt;
    }
    private void assignValuesFromMapIconData(Hashtable process_Ht)
    {
        assignValuesFromMapIconData(process_Ht,false);
    }
    /**
     * Applies icon data to every cached map, or resets it with removeRef. A symbol whose type
     * matches an entry takes each attribute, except "MO(" ones, when it lacks it, when x, y,
     * width, height or objType is "-1", when another attribute is "null", or when its value equals
     * the type's previous default. Reset writes "1" to positional attributes and "null" to the
     * rest. A symbol of type T with x "-1" gets x 40 from data x "40".
     */
    private void assignValuesFromMapIconData(Hashtable process_Ht,boolean removeRef)
    {
        Enumeration mapKeysEnum=MapClientInitializer.cacheMapTable.keys();
        while(mapKeysEnum.hasMoreElements())
        {
            boolean changesExist = false;
            // Each entry is cloned before TYPE and MAP_FILTER are removed, so the caller's data
            // keeps them for the next map.
            Hashtable tempHt=(Hashtable)process_Ht.clone();
            String mapFileName=(String)mapKeysEnum.nextElement();
            DefaultMapModel mapModel=(DefaultMapModel)MapClientInitializer.cacheMapTable.get(mapFileName);
            Vector mapSymbols = mapModel.getMapObjects(true,true,true);
            if(mapSymbols == null)
                continue;
            if ( (tempHt != null)  && (tempHt.size() > 0) ) {
                Enumeration keyVaEnum=tempHt.elements();
                MapSymbolComponent mapComponent=null;
                Hashtable tempHt2=null;
                String currentType=null;
                String valueAttr=null;
                while (keyVaEnum.hasMoreElements() )
                {
                    tempHt2=(Hashtable)((Hashtable)keyVaEnum.nextElement()).clone();
                    currentType=(String)tempHt2.remove("TYPE");
                    tempHt2.remove("MAP_FILTER");
                    if (currentType == null) {
                        continue;
                    }
                    Hashtable stateDetails=NmsClientUtil.mapIconDataReader.getPropertiesForType(currentType);
                    // Loop for No of MapComponents
                    for (int m3=0;m3 < mapSymbols.size(); m3++)
                    {
                        
                        mapComponent=(MapSymbolComponent)mapSymbols.elementAt(m3);
                        if (mapComponent == null) {
                            continue;
                        }
                        String mapCompohentType=mapComponent.getType();
                        
                        if((mapCompohentType!=null) && (mapCompohentType.trim().equals(currentType)) )
                        {
                            if (tempHt2 != null) {
                                Enumeration subKeysEnum=tempHt2.keys();
                                while(subKeysEnum.hasMoreElements())
                                {
                                    String key=(String)subKeysEnum.nextElement();
                                    if (key.startsWith("MO(")) {
                                        continue;
                                    }
                                    valueAttr=(String)tempHt2.get(key);
                                    String currValue=mapComponent.getProperty(key);
                                    String originalValue = "";
                                    if (stateDetails != null) {
                                        originalValue = (String)stateDetails.get(key);
                                    }
                                    boolean nonImageProp = "x".equals(key) || "y".equals(key)
                                            || "width".equals(key) || "height".equals(key)
                                                || "objType".equals(key);
                                    if(currValue!=null) //netmap component has the prop
                                    {
                                        if ((nonImageProp) && (currValue.trim().equals("-1")) )
                                        {
                                            // make it with the value in the dat file
                                            if (!removeRef) {
                                                mapComponent.setParameter(key,valueAttr);
                                            }
                                            else {
                                                mapComponent.setParameter(key,"1");
                                            }
                                            changesExist = true;
                                        }
                                        else if ((!nonImageProp) && (currValue.trim().equals("null")))
                                        {
                                            if (!removeRef) {
                                                mapComponent.setParameter(key,valueAttr);
                                            }
                                            else {
                                                mapComponent.setParameter(key,"null");
                                            }
                                            changesExist = true;
                                        }
                                        else if(originalValue != null && originalValue.equals(currValue))
                                        {
                                            if (!removeRef) {
                                                mapComponent.setParameter(key,valueAttr);
                                            }
                                            else {
                                                mapComponent.setParameter(key,"null");
                                            }
                                            changesExist = true;
                                        }
                                    }
                                    else //add the prop to the netmap Component
                                    {
                                        if (!removeRef) {
                                            mapComponent.setParameter(key,valueAttr);
                                        }
                                        else {
                                            mapComponent.setParameter(key,"null");
                                        }
                                        changesExist = true;
                                    }
                                }//While						        					
                            }//Temp2
                        }
                    }//Temp Loop
                }
            }//Temp1      					
            
            // Listeners are told once per map, and only when something changed.
            if (changesExist)
                mapModel.updateListeners();
        }
        // Setting ObjState Ls
        Hashtable tempStateHt=NmsClientUtil.mapIconDataReader.getTypeVsProperties();
        if ( (tempStateHt != null) && (process_Ht != null) && process_Ht.size() > 0)
        {
            Enumeration keyVaEnum=process_Ht.elements();
            Hashtable tempHt=null;
            String currentType=null;
            while (keyVaEnum.hasMoreElements() )
            {
                tempHt=(Hashtable)keyVaEnum.nextElement();
                currentType=(String)tempHt.remove("TYPE");
                tempHt.remove("MAP_FILTER");
                if (currentType == null) {
                    continue;
                }
                if (removeRef == false) {
                    Hashtable ht=new Properties();
                    Enumeration subKeysEnum=tempHt.keys();
                    while (subKeysEnum.hasMoreElements() )
                    {
                        String key = (String)subKeysEnum.nextElement ();
                        ht.put(key, (String) tempHt.get(key));
                    }
                    tempStateHt.put(currentType, ht);
                }
                else {
                    tempStateHt.remove(currentType);
                }
            }
        }
    }
    public synchronized void setProps (Hashtable ph, java.util.Properties cp){
	setCurrentNodeProperties(ph);
	setProperties(cp);
    }
    /**
     * The first instance keeps its previous node properties in backUpHt. A background color the
     * map rejects is rewritten in ht through parseAndReAssign, and panels other than the first
     * fill a missing TREE-POPUP-MENU from treePopup. ht is changed in place before the base class
     * stores it.
     */
    public synchronized void setCurrentNodeProperties(Hashtable ht) {
	
	String bc = (String)ht.get("BACKGROUND-COLOR");
	if(equals(firstInstance)) {
	    backUpHt = getCurrentNodeProperties();
	}
	
	if (bc != null && emap!=null && emap.basicMap != null) {
	    if (!emap.basicMap.setBackgroundColor(bc)) {
		ht.put("BACKGROUND-COLOR", parseAndReAssign(bc));
	    }
	    emap.basicMap.alterBuffer();
	}

	if(((String)ht.get("TREE-POPUP-MENU")) == null && (treePopup != null) && !equals(firstInstance)) {
	    ht.put("TREE-POPUP-MENU", treePopup);
	}
	super.setCurrentNodeProperties(ht);
    }
    /**
     * Reads up to three comma-separated integers, using 255 for a missing or bad one: "12,abc"
     * gives "12,255,255" and "1,2,3,4" gives "1,2,3".
     */
    private String parseAndReAssign(String bc) {
	StringTokenizer sty = new StringTokenizer(bc, ",");
	int[] arr = {255, 255, 255};
	int i = 0;
	while(sty.hasMoreTokens() && i < arr.length) {
	    try {
		arr[i] = Integer.parseInt(sty.nextToken());
	    }
	    catch(NumberFormatException nfe) {
		arr[i] = 255;
	    }
	    i++;
	}
	return new String (arr[0] + "," + arr[1] + ","+arr[2]);
    }
    /**
     * Releases this panel. Listeners are detached before the view and model go, the model is
     * cleared and dropped, and the server is told to drop its cache for the map. The map then
     * leaves the shared tables and, if it is on the tree, the main panel's key list. Afterwards
     * the panel's view, model and menus are null.
     */
    public void removeReferences() { 
        // Model has the listener(s)
        model.removeMapListener(this);
        emap.basicMap.removeMouseListener(this);
	MapClientInitializer.masclient.app = firstInstance;
        
        // Components are told to remove References
        
        emap.removeReferences();
        emap = null;
        
        // The components are removed
        
        removeAll();
        
        // menus, submenus
        
        menus.clear();
        model.clearAll();
        model = null;

	currentMenu = null;
	objectMenu =null;
        if(menuBar != null) {
            menuBar.removeAll();
            menuBar = null;
        }
        menusVector = null;

        forTreeVector = null;
        userProperties = null;
        selectedSymbols = null;
        containSymbols = null;
        if (getParent() != null) {
            getParent().remove(this);
        }
        dummyMapMenuItem = null;

	MapClientInitializer.masclient.sendReqForRemoveMapFromCache(currentMapViewed);
	MapClientInitializer.cacheMapTable.remove(currentMapViewed);
	mapAppletObjects.remove(currentMapViewed);
        
        // Finally, Leaf remove
        
        if (isMapPresentOnTree) {
            ( (NmsMainApplet) NmsClientUtil.applet).getNmsMainFrame().mp.
                    updateKeyTreeList(mapFile,
                    "MapApplet");
        }
    }

    /**
     * Activating a map's window counts the map as recently used, which may dispose the oldest map.
     */
    public void windowActivated(WindowEvent wEvent) {
	checkOutMapsToBeRemembered(currentMapViewed);
	
    }
    public void windowDeactivated (WindowEvent wEvent){}
    public void windowClosed(WindowEvent wEvent) {}
    
    /**
     * Asks the main panel to destroy this panel. A map not on the tree is also disposed and
     * removed from mapNames and the sub-map buffer.
     */
    public void windowClosing(WindowEvent wEvent) {
	Hashtable propt = new Properties();
	if (equals(firstInstance)) {
	    mapFile = "Maps";
	}
	propt.put("PANEL_NAME",mapFile);
	if (!isMapPresentOnTree) {
		propt.put("DEFAULT-CLOSE-OPERATION",
							"DISPOSE_ON_CLOSE");
		if (mapNames!=null) {
			mapNames.removeElement(mapFile);
		}
		checkOpenSubMapSWBuffAndDelFromBuffer(mapFile,true);
	}
	// 591: destroy this panel
	Event evt = new Event(this, 591,propt);

	NmsPanelEvent panelEvt = new NmsPanelEvent(evt);
	fireNmsPanelEvent(panelEvt);
    }

    public void windowDeiconified (WindowEvent wEvent){}
    public void windowIconified (WindowEvent wEvent){}
    public void windowOpened (WindowEvent wEvent){}
    
    /**
     * Moves currMap to the end of the recently used list, and a map pushed out gets a
     * DISPOSE_ON_CLOSE destroy event. With a limit of 3 and [a, b, c], using d disposes a. The
     * root is never counted.
     */
    private void checkOutMapsToBeRemembered(String currMap) {
       if(currMap.equals("Maps"))
	return;
       if(mapsToBeRemembered != null) {
	   String objRemoved = mapsToBeRemembered.addToBuffer(currMap);
	   if (objRemoved != null) { //It is removed and has to be discarded
	       Hashtable propt = new Properties();
	       propt.put("PANEL_NAME",objRemoved);
	       propt.put("DEFAULT-CLOSE-OPERATION",
			 "DISPOSE_ON_CLOSE");
	       Event evt = new Event(this, 591,propt);
	       
	       NmsPanelEvent panelEvt = new NmsPanelEvent(evt);
	       fireNmsPanelEvent(panelEvt);
	   }
       }
    }

    /**
     * Returns true if the specified map is present in the buffer of submaps
     * opened in separate windows, removing it from the buffer if asked to.
     *
     * @param mapName the name of the map
     * @param isDelete whether the map is to be removed from the buffer
     * @return boolean to indicate whether the map was found in the buffer
     */
    boolean checkOpenSubMapSWBuffAndDelFromBuffer(String mapName,boolean isDelete){
	// A removal during the enumeration is followed by an immediate return, so the enumeration is
	// not read afterwards.
	if(mapName==null)return false;
	for ( Enumeration e = openSubMapSWBuffer.elements(); e.hasMoreElements();)
	    {
		String o = (String)e.nextElement();
		if(o.equals(mapName)){ 
		    if( isDelete == true )	openSubMapSWBuffer.removeElement(mapName);
		    return true;
		}
	    }
	return false;
    }

	/**
	 * Details the action to be performed when choosing the open in detached window
	 * @param mapName the name of the map clicked or selected in tree
	 * @param panelName the string id to be assigned as title of the detached panel 
	 */
    protected void openMapInDetachedWindow(final String mapName ,final String panelName ){
	((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame().mp.detachPanel(mapName,panelName);
    }

    public void internalFrameClosed( InternalFrameEvent e ) {
    }

    /**
     * Same handling as windowClosing, for panels shown in internal frames.
     */
    public void internalFrameClosing( InternalFrameEvent e ) {
	Properties props = new Properties();
	if(this.equals(MapApplet.firstInstance)){
	    mapFile = "Maps";
	}
	props.put( "PANEL_NAME" , mapFile);
	if(!isMapPresentOnTree){
	    props.put("DEFAULT-CLOSE-OPERATION","DISPOSE_ON_CLOSE");
	    if(mapNames!=null)  mapNames.removeElement(mapFile);
	    checkOpenSubMapSWBuffAndDelFromBuffer(mapFile, true);
	}
	Event event = new Event( this , 591 , props );
	fireNmsPanelEvent( new NmsPanelEvent( event ) );
    }

    public void internalFrameDeactivated( InternalFrameEvent e ){
    }
    
    public void internalFrameDeiconified( InternalFrameEvent e ){
    }
    
    public void internalFrameIconified( InternalFrameEvent e ){ 
    }
    
	public void internalFrameOpened( InternalFrameEvent e ){
    }
    
	/**
	 * Titles the frame with the cached model's title for the frame's name, or with the node's
	 * TREE-NAME when no model is cached.
	 */
	public void internalFrameActivated( InternalFrameEvent e ){
	JInternalFrame iFrame = (JInternalFrame)e.getSource();
	DefaultMapModel model = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(iFrame.getName());
	String label = "";
	// without a cached model the title is taken from the tree node
	if( model != null ) { label = model.getTitle(); }
	else { label = (String)getCurrentNodeProperties().get("TREE-NAME"); }
	iFrame.setTitle( label );
	}

    public String toString(){
	return (  mapFile+" : "+ hashCode() +super.toString());
    }


    /**
     * Drives the add-map dialog for app. It shows the default property form or the
     * DataFormCustomizer named by the node's ADD-MAP-FORM, then validates and creates the map in
     * handleAddMapOperation. Criteria entered in UserPropDialog or in a customizer are kept in
     * mapCriteriaProperties and sent with the new map.
     */
    class AddMap implements PropComponent,PropertyChangeListener{  
	MapApplet app = null;
	PropForm form = null;
	String parentMapName = null;
	Properties mapCriteriaProperties =null;
	AddMap(MapApplet app){
	    this(app,null);
	}
	AddMap(MapApplet app, String parentMapName){	
	    this.app = app;
	    this.parentMapName =parentMapName;
	    String formCustomizer = (String)getCurrentNodeProperties().get("ADD-MAP-FORM");
	    if((formCustomizer == null) || formCustomizer.trim().equalsIgnoreCase("default")) {
		showDefaultAddMapForm(parentMapName);
	    }else{
		try {
		    showMapCustomizer(formCustomizer);
		} 
		catch (Exception  e) {
		    e.printStackTrace();
		    NmsClientUtil.showError(NmsClientUtil.GetString("Problem in bringing up add map form.")+"\n"+NmsClientUtil.GetString("Please refer the logs for more details."));
		}
	    }
	}
	 
	/**
	 * parentName goes to getPropForm as the preselected parent. The form's owner is the frame of
	 * the parent map's panel when one exists, else app's frame.
	 */
	private void showDefaultAddMapForm( final String parentName){
	    form = getPropForm(parentName);
	    MapApplet mApplet = getMapAppletForUpdate(parentName);
	    JFrame frame=null;
	    if(mApplet!=null){
		frame = getFrame(mApplet);
	    }else{
		frame = getFrame(app);		
	    }
	    FormView form_view = new FormView (form, frame);
	    if (form_view != null) {
		NmsClientUtil.centerWindow(form_view);
		form_view.setVisible(true);
	    }
	}
	
	public PropForm getPropForm () {
	    return app.getPropForm(this,null);
	}
	
	public PropForm getPropForm (String criteriaNode) {
	    return app.getPropForm(this,criteriaNode);
	}

	/**
	 * Add Map collects the non-blank value of every userProperties key plus the chosen parent.
	 * More ... opens the criteria dialog and returns false, so the form stays open.
	 */
	public boolean PropAction( Event event, Object arg ) {
	    if( arg.equals(NmsClientUtil.GetString("Add Map") ) ) {
		Properties mapProp = new Properties();
		Enumeration props = app.userProperties.propertyNames();
		String strValue  = null;
		while( props.hasMoreElements() ) {
		    String property = (String)props.nextElement();
		    strValue = form.getTextFieldVal( property );
		    if( !strValue.trim().equals("") ) {
			mapProp.put( property, strValue.trim() );
		    }
		}
		strValue = form.getTextFieldVal( NmsClientUtil.GetString("ParentNode") );
		if( (strValue != null) && !strValue.trim().equals("") ) {
		    mapProp.put( "parentNode", strValue.trim() ); 
		}
		return handleAddMapOperation(mapProp);
	    }else if(arg.equals(NmsClientUtil.GetString("More ..."))){
		UserPropDialog userPropDialog = new UserPropDialog(MapApplet.this,this,app);
		return false;
	    }
	    return false;
	}
	
	/**
	 * Sets the map criteria properties
	 * @param properties properties representing the map criteria of the map
	 */
	public void setCriteriaProperties(Properties properties){
	    this.mapCriteriaProperties = properties;
	}

	public void setValues () {
	}
	
	public Properties getProperties () {	    
	    return null;
	}
	
	public void setProperties(Properties props) {
	}

	/**
	 * The criteria go in under "mapcriteria" as a nested Properties, an empty one when none were
	 * entered, and they are put into the table app.getProperties returns.
	 */
	private void showMapCustomizer (String customizer) throws Exception {
	     Class formClass = Class.forName (customizer);
	     if (formClass.newInstance() instanceof DataFormCustomizer) {
		 Properties currentNodeProperties = app.getProperties();
		 if(mapCriteriaProperties != null) currentNodeProperties.put("mapcriteria",mapCriteriaProperties); 
		 else currentNodeProperties.put("mapcriteria", new Properties());
		 Vector formObjects = createFormObjects( currentNodeProperties,"ADDMAP");
		 NmsClientUtil.invokeDataFormCustomizer ("ADDMAP",customizer,app,formObjects,this,true);
	     }
	 }
	
	/**
	 * A non-empty "mapcriteria" from the customizer replaces the stored criteria; everything else
	 * is handed on as map properties.
	 */
	public void propertyChange(PropertyChangeEvent pEvent){
	    DataFormCustomizer customizer = (DataFormCustomizer)pEvent.getSource();
	    Vector cEvents = customizer.getFormProperties();	     
	    Properties prop = convertFormObjectHash(cEvents);
	    Object properties = prop.get("mapcriteria");
	    Properties mapProperties = null;
	    if(properties != null && properties instanceof Properties){
		mapProperties = (Properties) properties;
		if(mapProperties.size() >0 ){
		    mapCriteriaProperties = mapProperties;
		}
	    }
	    prop.remove("mapcriteria");
	    handleAddMapOperation(prop);
	}
	
	/**
	 *  <p>Validates the map properties and adds the map.<p>
	 *  <p>Creates the neccessary entries(list entry and tree entry)  for the map</p>
	 */
	private boolean handleAddMapOperation(Properties prop){
	    	    // Checks name and label, then creates the map. The name is required and gets
	    	    // ".netmap" added, so "core" becomes "core.netmap" with the label defaulting to
	    	    // "core". A duplicate name, or a label already used under the parent ignoring
	    	    // case, is an error. On success the label table, the server and the tree are
	    	    // updated, and the new node is selected.
	    	    int count = 0;
		    String[] errStr = new String[3];
		    String mapName = (String)prop.get("name");
		    if(mapName == null || mapName.equals("null")||mapName.equals("")){ 
			errStr[count] = "name";
			++count;
		    }
		    String mapLabel = (String)prop.get("label");
		    if(count==0){
			if(mapLabel==null || mapLabel.equals("null")||mapLabel.equals("")){ 
			    mapLabel = mapName;
			    int index = mapLabel.indexOf(".netmap");
			    if( index >=0 ) {
				mapLabel = mapLabel.substring(0,index);
			    }
			}
			if(!mapName.endsWith(".netmap")){
			    mapName = mapName+".netmap";
			}
			if(mapNameVsLabel.containsKey(mapName)){ 
			    errStr[count] = "name";
			    ++count;
			}
		    }
		    String parentName = (String)prop.get("parentNode");
		    // With no parentNode the shown map is the parent.
		    if(parentName==null) parentName = currentMapViewed;
		    XMLNode pNode = (XMLNode)NmsUiAPI.getNmsTree().getModel().getRoot();
		    XMLNode child = getXMLNode(pNode,parentName);
		    // A label clash on its own shows a detailed message and stops. When a name error is
		    // present too, the label joins the error list only if one was typed.
		    if(checkTreeName(child,null,mapLabel )){	
			String tempError = (String)prop.get("label");
			if (count==0){
			    if(tempError==null || tempError.equals("")||tempError.equals("null")){
				NmsClientUtil.showError(NmsClientUtil.getFrame(app),MessageFormat.format(
					(NmsClientUtil.GetString(" Invalid map label : map with label {0} already exists at the same level in the tree.")+" \n"+
					 NmsClientUtil.GetString("Map label property is taken from the map name if no label is specified while \nadding map. Maps with same label can only exists at the different levels in the tree.")),
								new String[]{mapLabel}));
				
			    }else{
				NmsClientUtil.showError(NmsClientUtil.getFrame(app),MessageFormat.format
							(
							 (NmsClientUtil.GetString(" Invalid map label : map with label {0} already exists at the same level in the tree.")+" \n"+
							 NmsClientUtil.GetString("Maps with same label can exists at the different levels in the tree.")),new String[]{mapLabel}));
			    }
			    return false;
			}else{
			      if(tempError != null ){
					errStr[count] = "label";
					++count;
			      }
			 }
		    }
		    // Joins the bad attributes: one gives "name.", and two give "name and label.".
		    if(count > 0){
			StringBuffer errorMsg = new StringBuffer();
			for(int i = 0 ; i < count ; i++){
			    if(i == count-2) 
				errorMsg.append(NmsClientUtil.GetString(errStr[i]));
			    else if (i == count - 1 && count != 1) 
				errorMsg.append(" "+NmsClientUtil.GetString("and")+
						" "+
						NmsClientUtil.GetString(errStr[i])+".");
			    else if(count == 1) 
				errorMsg.append(NmsClientUtil.GetString(errStr[i])+".");
			    else errorMsg.append(NmsClientUtil.GetString(errStr[i])+", ");
			}
			
			JOptionPane.showMessageDialog(null,NmsClientUtil.GetString("   Invalid inputs for following attribute(s) ")+"\n"+
						      NmsClientUtil.GetString(errorMsg.toString()),NmsClientUtil.GetString
						      ("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		    }
		    prop.put("label",mapLabel);
		    int index = -1;
		    mapNameVsLabel.put(mapName, mapLabel);
		    mapNames.addElement(mapName);
		    String treeIconFile = (String)prop.get("treeIconFileName");
		    // A missing icon becomes "images/redDot.png", and a bare file name gets "images/" in
		    // front, so "x.png" becomes "images/x.png".
		    if( treeIconFile == null ) {
			treeIconFile = "images/redDot.png";
		    } else if( treeIconFile.indexOf( "images/" ) == -1 ) {
			treeIconFile = "images/"+treeIconFile;
		    }		
		    mapClientInitializer.addNewMap( mapName , null ,index ,prop,mapCriteriaProperties );

		    // The node is added through the first instance at index -1 and selected.
		    firstInstance.addToTree(mapName ,parentName, treeIconFile , true , index ); 
		    return true;
	}
	
	}
    
    /**
     * Dialog of key and value text fields for custom map criteria, one pair per row in a
     * two-column grid. OK passes the pairs to the AddMap.
     */
    static class UserPropDialog extends JDialog implements ActionListener{
	MapApplet app = null;
	AddMap addMap = null;
	java.awt.GridLayout layout = new java.awt.GridLayout();
	JPanel rowsPanel = new JPanel(layout);
	Vector keys = new Vector();
	Vector values = new Vector();
	int countOfRows = 0;
	/**
	 * Starts with one empty row and shows itself at once.
	 */
	UserPropDialog(MapApplet topFrame,AddMap addMap,MapApplet app){
	    super(NmsClientUtil.getFrame(app));
	    setTitle(NmsClientUtil.GetString("AdventNet")+" "+NmsClientUtil.GetString("Custom Map Properties"));
	    this.app = app;
	    this.addMap = addMap;
	    getContentPane().setLayout(new BorderLayout());
	    layout.setColumns(2);
	    layout.setHgap(20);
	    layout.setVgap(20);
	    layout.setRows(1);
	    countOfRows = 1;
	    JTextField key = new JTextField(20); 
	    key.setFont(NmsClientUtil.getFont("DIALOG"));
	    JTextField value = new JTextField(20);
	    value.setFont(NmsClientUtil.getFont("DIALOG"));
	    keys.addElement(key);
	    values.addElement(value);
	    rowsPanel.add(key);
	    rowsPanel.add(value);
	    JPanel moreFewerPanel = new JPanel();
	    JButton more = new JButton(NmsClientUtil.GetString("More"));
	    more.setActionCommand("More");
	    more.setFont(NmsClientUtil.getFont("DIALOG"));
	    JButton fewer = new JButton(NmsClientUtil.GetString("Fewer"));
	    fewer.setActionCommand("Fewer");
	    fewer.setFont(NmsClientUtil.getFont("DIALOG"));
	    moreFewerPanel.setLayout(new BorderLayout());
	    moreFewerPanel.add(rowsPanel,"Center");
	    JPanel more_fewerPanel = new JPanel();
	    more_fewerPanel.add(more);
	    more_fewerPanel.add(fewer);
	    moreFewerPanel.add(more_fewerPanel,"South");
	    moreFewerPanel.setBorder( new TitledBorder(NmsClientUtil.GetString("Please fill in the Custom Map Criteria")));
	    JButton ok = new JButton(NmsClientUtil.GetString("OK"));
	    ok.setActionCommand("OK");
	    ok.setFont(NmsClientUtil.getFont("DIALOG"));
	    JButton cancel = new JButton(NmsClientUtil.GetString("Cancel"));
	    cancel.setActionCommand("Cancel");
	    cancel.setFont(NmsClientUtil.getFont("DIALOG"));
	    more.addActionListener(this);
	    fewer.addActionListener(this);
	    ok.addActionListener(this);
	    cancel.addActionListener(this);
	    getContentPane().add(moreFewerPanel,"Center");
	    JPanel buttonPanel = new JPanel();
	    buttonPanel.add(ok);
	    buttonPanel.add(cancel);
	    getContentPane().add(buttonPanel,"South");
	    pack();
	    setLocationRelativeTo(NmsClientUtil.getFrame(app));
	    setFont(NmsClientUtil.getFont("DIALOG"));
	    show();
	}

	/**
	 * More adds a row, and Fewer removes the last one, down to none. OK skips rows whose key or
	 * value is blank, then disposes the dialog, as Cancel does.
	 */
	public void actionPerformed(ActionEvent e){
	    if(e.getActionCommand().equals("More")){
		JTextField key = new JTextField(20);
		key.setFont(NmsClientUtil.getFont("DIALOG"));
		JTextField value = new JTextField(20);
		value.setFont(NmsClientUtil.getFont("DIALOG"));
		keys.addElement(key);
		values.addElement(value);
		layout.setRows(++countOfRows);
		rowsPanel.add(key);
		rowsPanel.add(value);
		pack();
		setLocationRelativeTo(NmsClientUtil.getFrame(app));
	    }else if(e.getActionCommand().equals("Fewer")){
		if(keys.size() == 0) return;
		JTextField key = (JTextField)keys.elementAt(keys.size()-1);
		JTextField value = (JTextField)values.elementAt(values.size()-1);
		keys.removeElementAt(keys.size()-1);
		values.removeElementAt(values.size()-1);
		layout.setRows(--countOfRows);
		rowsPanel.remove(key);
		rowsPanel.remove(value);
		pack();
		setLocationRelativeTo(NmsClientUtil.getFrame(app));
	    }else if(e.getActionCommand().equals("OK")){
		Properties mapCriteria = new Properties();
		for(int i = 0; i < keys.size() ; i++){
		    JTextField key = (JTextField)keys.elementAt(i);
		    JTextField value = (JTextField)values.elementAt(i);
		    if(key.getText().trim().equals("") || value.getText().trim().equals("")) continue;
		    mapCriteria.put(key.getText().trim(),value.getText().trim());
		}
		addMap.setCriteriaProperties(mapCriteria);
		dispose();
		return;
	    }else if(e.getActionCommand().equals("Cancel")){
		dispose();
		return;
	    }
	}
    }

}
