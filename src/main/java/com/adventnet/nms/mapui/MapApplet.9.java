package com.adventnet.nms.mapui;

import com.adventnet.nms.common.ActionStatusConstants;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsPanelEvent;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.ResultEventListener;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.event.InternalFrameListener;

public class MapApplet extends AbstractBaseNmsPanel implements PropComponent, WindowListener, MouseListener, PropertyChangeListener, MapListener, ResultEventListener, InternalFrameListener, MapModelListener {
    EditableMap emap;
    DefaultMapModel model = new DefaultMapModel();
    static JApplet applet;
    public static String MAPLET_ROOT = "../";
    public static Properties commonPanelProps = new Properties();
    public static String imageDir = "../images/";
    public static MapClientInitializer mapClientInitializer = null;
    public static String mapDir = "mapdata";
    public String mapFile = "ipnet.netmap";
    public boolean autoPlacement = false;
    public static String helpDoc = NmsClientUtil.getHelpURL("Map_Client_Features");
    boolean isMapPresentOnTree = true;
    Hashtable menus = new Hashtable();
    public Vector selectedSymbols = new Vector();
    public String panelkey = "MapApplet";
    public String currentMapViewed;
    static Hashtable mapAppletObjects = new Hashtable(25);
    static Hashtable mapNameVsLabel = new Hashtable(25);
    static String mapMenuToBeUpdated = null;
    static boolean fetchMOProps = true;
    protected static boolean openMultipleMaps = true;
    static MapApplet firstInstance = null;
    private boolean mapBeingLoaded = false;
    String treePopup = null;
    Hashtable backUpHt = null;

    void startDiscovery() {
        NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Request is being processed"));
        Vector moNamesVec = this.getSelectedManagedObjectNames(NmsClientUtil.GetString("Start Discovery"));
        // A "cancel" entry in the result means the user cancelled. removeElement both tests for it
        // and strips it from the names.
        if (moNamesVec.removeElement("cancel")) {
            return;
        }
        Properties props = new Properties();
        props.put("discover", "true");
        props.put("objNames", moNamesVec);
        mapClientInitializer.setManagedObjectProperties(props);
    }

    void manage_the_symbols() {
        Vector moNamesVec = this.getSelectedManagedObjectNames(NmsClientUtil.GetString("Manage"));
        if (moNamesVec.removeElement("cancel")) return;
        NmsClientUtil.showStatusOnLabel(this, ActionStatusConstants.EXECUTE_CMD, 1, 0);
        // With nothing selected the action applies to every symbol on the map. mapMenuToBeUpdated
        // is remembered here so that a later event of type 6 refreshes this map's menu.
        if (moNamesVec == null || moNamesVec.size() == 0) {
            moNamesVec = getAllManagedObjectNames();
        }
        mapMenuToBeUpdated = model.getMapName();
        mapClientInitializer.manage_the_symbols(moNamesVec, model.getMapName());
    }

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
        // Returns null rather than an empty vector when there is no model or the map has no
        // symbols.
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
        Vector moNamesVec = this.getSelectedManagedObjectNames(NmsClientUtil.GetString("Update Status"));
        if (moNamesVec.removeElement("cancel")) {
            return;
        }
        // Unlike manage and unmanage, a status poll needs an explicit selection and does not fall
        // back to all symbols.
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
        Object clientObject = null;
        JMenu[] menu = updateMapSpecificMenu();
        if (menu != null) {
            int count = menu.length;
            // Menus are cloned before use. A Swing menu can have only one parent, and adding it
            // here would detach it from its current menu bar. A single menu is returned directly
            // rather than wrapped.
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


    public synchronized void preInitialize(String mapName) {
        boolean presentOnTree = doesTheMapExist(mapName);
        createMapAppletInstance(mapName, getLabelForMap(mapName), presentOnTree, true);
    }

    /**
     * Builds and registers a new panel for one map. The new panel is marked as loading until setup
     * finishes; a later open event for the same map also clears the mark. Only the first panel
     * made for a map name is kept in mapAppletObjects.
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
            // The shared tree popup entry is removed so it is used by one panel only. A value in
            // this node's own properties takes precedence over it.
            String mntree = (String) commonPanelProps.remove("TREE-POPUP-MENU");
            if (treePopupNode == null) {
                mapAppletCopy.treePopup = mntree;
            } else {
                mapAppletCopy.treePopup = treePopupNode;
            }
            // mapFile and panelkey are assigned after init, so any values init sets for them are
            // replaced by the map file name.
            mapAppletCopy.init(commonPanelProps);
            mapAppletCopy.mapFile = mapFileName;
            mapAppletCopy.panelkey = mapFileName;
        }

        DefaultMapModel dmm = (DefaultMapModel) MapClientInitializer.cacheMapTable.get(mapFileName);
        if (dmm != null) {
            mapAppletCopy.model = dmm;
        }
        mapAppletCopy.initForNewMap(menuName);
        // The first instance gets its backed-up node properties back after the new panel copied
        // them.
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
        // The model is looked up again after initMap. The panel is added as a listener only once,
        // so it does not receive each change event twice.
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

    private void initializeStaticMembers() {
        // This instance becomes the one held in the static field of MapSymbolComponent.
        MapSymbolComponent.app = this;
        String maplet_root = applet.getParameter("MAPLET_ROOT");
        if (maplet_root != null) {
            // The root gets a trailing slash and the image directory is derived from it: "x" gives
            // "x/images/".
            MAPLET_ROOT = maplet_root + "/";
            imageDir = MAPLET_ROOT + "images/";
            mapDir = "mapdata";
        }
        String fetchStr = applet.getParameter("FETCH_MO_PROPS");
        if (fetchStr != null) {
            // Boolean.valueOf treats any text other than "true", ignoring case, as false.
            fetchMOProps = java.lang.Boolean.valueOf(fetchStr).booleanValue();
        }
        String helpHtml = applet.getParameter("HELP_FILE");
        if (helpHtml != null) {
            helpDoc = helpHtml;
        }
        autoPlacement = getBool(applet.getParameter("AUTO_ARRANGE"));
        mapFile = applet.getParameter("MAP_FILE");
        // Without MAP_FILE an error is shown and OPEN_MULTIPLE_MAPS is never read, so it keeps its
        // current value.
        if (this.mapFile == null) {
            NmsClientUtil.err(NmsClientUtil.getFrame(this), NmsClientUtil.GetString("No Map data file defined."));
            return;
        }
        String multiMaps = applet.getParameter("OPEN_MULTIPLE_MAPS");
        // A missing or blank value leaves openMultipleMaps unchanged. Any text other than "true",
        // ignoring case, turns it off.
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
        DefaultMapModel modelContext = (DefaultMapModel) ie.getSource();
        // Only events from the model of the map currently on screen are handled. Others are
        // ignored, so repositionObjects is not reset for them.
        if (modelContext.getMapName().equals(this.currentMapViewed)) {
            if (modelContext.repositionObjects) {
                model.layoutMap();
            }
            if (ie.getEventType() == 21) {
                emap.setZoomSliderValue(1);
                emap.basicMap.Zoom(1.0);
                NmsClientUtil.normalCursor(this);
            }
            // For these types the menu bar is refreshed only if an affected symbol is selected.
            // The buffer is redrawn either way.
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
                for (int i = 0; i < objects.length; i++) {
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
            // The flag is cleared after one pass, so layoutMap runs once per request.
            modelContext.repositionObjects = false;
        }
    }

    /**
     * Implementation of the  MapModelListener.
     * Handles opening, adding, deleting and modifying maps, showing map
     * messages and updating the menu bar.
     */
    public void changeModel(MapModelEvent me) {
        int eventType = me.getEventType();
        if (eventType == 1) {
            DefaultMapModel modelMap = (DefaultMapModel) me.getObjects()[0];
            String mapNameToBeOpened = modelMap.getName();
            MapApplet applet = getMapAppletForUpdate(mapNameToBeOpened);
            if (applet == null) {
                return;
            }
            // Loading ends when the model arrives, even if createMapAppletInstance has not reached
            // its own reset yet.
            if (applet.mapBeingLoaded) {
                applet.mapBeingLoaded = false;
            }
            // The cast binds before the multiplication, so only the whole part of the zoom ratio
            // reaches the slider: a ratio of 1.5 gives 1 * 10 = 10.
            applet.emap.setZoomSliderValue((int) modelMap.zoomRatio * 10);
            applet.model = modelMap;
            int width = applet.emap.basicMap.getWidth();
            int height = applet.emap.basicMap.getHeight();
            // A stored size of zero counts as unset. Window and virtual sizes are raised to at
            // least the current component size and never lowered.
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
            // Shifts the horizontal zoom origin back by the overflow. For example, zoomX 100, view
            // width 500 and map width 550 give zoomX 100 + 500 - 550 = 50.
            if (modelMap.zoomX + width > modelMap.getWidth()) {
                modelMap.zoomX = modelMap.zoomX + width - modelMap.getWidth();
            }
            if (modelMap.zoomY + height > modelMap.getHeight()) {
                modelMap.zoomY = modelMap.zoomY + height - modelMap.getHeight();
            }
            modelMap.setViewWidth(applet.emap.basicMap.getWidth());
            modelMap.setViewHeight(applet.emap.basicMap.getHeight());
            modelMap.addMapListener(applet);
            applet.updateTreeIconFileNameIfNeeded(mapNameToBeOpened, modelMap.getProperties());
            applet.updateLabelIfNeeded(mapNameToBeOpened, modelMap.getProperties());
            applet.emap.setModel(modelMap);
            applet.emap.basicMap.setModel(modelMap);
            Hashtable mapNodeProp = applet.getCurrentNodeProperties();
            // The popup is taken from this instance, not from the panel being opened.
            if (treePopup != null) {
                mapNodeProp.put("TREE-POPUP-MENU", treePopup);
            }
            applet.setCurrentNodeProperties(mapNodeProp);
            applet.model.layoutMap();
            applet.emap.basicMap.loadingMap = false;
            applet.repaint();
            applet.emap.basicMap.alterBuffer();
            applet.clearAllSelectedSymbols();
            applet.updateMenuBar();
            NmsClientUtil.showStatusOnLabel(applet, 0, 0);
            applet.model.repositionObjects = false;
        } else if (eventType == 5) {
            String status = (String) me.getMessage();
            String mapName = (String) me.getMapName();
            // When the cursor flag is set, the status goes to the panel of the named map. A name
            // that is null, "null" or empty leaves that panel as null.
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
            // mapName is removed so that what remains in tmpProp are the map's own properties.
            String mapName = (String) tmpProp.remove("mapName");
            Hashtable panelProps = (Hashtable) me.getPanelProps();
            updateLabelIfNeeded(mapName, tmpProp);
            updateTreeIconFileNameIfNeeded(mapName, tmpProp);
            String parentNodeName = null;
            if (panelProps != null) {
                parentNodeName = (String) panelProps.get("PARENT");
            }
            int indexToInsert = -1;
            try {
                // index is consumed from the panel properties. Missing or unparsable text leaves
                // -1, which means no index is sent to the tree.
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
            String newMenuName = (String) tmpProp.get("menuName");
            // A trimmed menu name replaces the model's only when it differs. If both are absent,
            // the model gets an empty name.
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
            // A value that fails to parse keeps its default of 1.0 or 0. The matching setter below
            // still runs, because it checks only that the text was present.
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
            if (zoomRatio != null) {
                // The ratio is truncated before it is stored, so 2.5 becomes 2. The width and
                // height below still scale by the full parsed value.
                applet.model.setZoomRatio((int) zoomRatioD);
            }
            applet.model.layoutMap();
            if (zoomX != null) {
                applet.model.setZoomX(zoomXint);
            }
            if (zoomY != null) {
                applet.model.setZoomY(zoomYint);
            }
            // As in the open branch, the cast applies before the multiplication. If the ratio was
            // absent or failed to parse, this uses the default 1.0 and sets the slider to 10.
            applet.emap.setZoomSliderValue((int) zoomRatioD * 10);
            if (windowWidthint > applet.model.getViewWidth()) {
                // The map is only enlarged, and only when the saved window is wider than the view.
                // For example, a window width of 800 at ratio 1.5 sets the width to 1200.
                applet.model.setWidth((int) (windowWidthint * zoomRatioD));
            }
            if (windowHeightint > applet.model.getViewHeight()) {
                applet.model.setHeight((int) (windowHeightint * zoomRatioD));
            }
            applet.emap.setupScrollBars();
        } else if (eventType == 6) {
            // Consumes the map name left by the last manage or unmanage request. It is cleared
            // after one refresh.
            if (mapMenuToBeUpdated != null) {
                MapApplet applet = getMapAppletForUpdate(mapMenuToBeUpdated);
                if (applet != null) {
                    applet.updateMenuBar();
                }
                mapMenuToBeUpdated = null;
            }
        }
    }

    private void updateTreeIconFileNameIfNeeded(String mapNameToBeOpened, Properties modelProps) {
        String tmpString = modelProps.getProperty("treeIconFileName");
        if (tmpString != null && !tmpString.equals("null")) {
            // Maps already on the tree have their icon changed at the tree node under their parent
            // key. Otherwise the change goes through changeTreeIcon.
            if (doesTheMapExist(mapNameToBeOpened)) {
                changeTreeIconFileName(mapNameToBeOpened, (String) modelProps.get("parentMapKey"), tmpString);
            } else {
                changeTreeIcon(mapNameToBeOpened, tmpString);
            }
        }
    }

    private void updateLabelIfNeeded(String mapNameToBeOpened, Properties modelProps) {
        String existingLabel = getLabelForMap(mapNameToBeOpened);
        String tmpString = modelProps.getProperty("label");
        // An empty or missing label leaves the stored label and the tree unchanged.
        if (tmpString != null && !tmpString.equals("")) {
            if (doesTheMapExist(mapNameToBeOpened)) {
                //this hash table is storing map labels indexed by map name
                mapNameVsLabel.remove(mapNameToBeOpened);
                mapNameVsLabel.put(mapNameToBeOpened, tmpString);
                String parentMapKey = (String) modelProps.get("parentMapKey");
                // A missing parent, or the text "null", places the node under "Maps".
                if (parentMapKey == null || parentMapKey.equals("null")) {
                    parentMapKey = "Maps";
                }
                modifyTreeLabel(mapNameToBeOpened, parentMapKey, tmpString);
            } else {
                changeLabel(mapNameToBeOpened, tmpString);
            }
        }
    }


    void updateParentNodeAndIndex(String mapName, String parentMapKey, int index) {
        if (parentMapKey == null || parentMapKey.equals("null")) {
            parentMapKey = "Maps";
        }
        Hashtable table = new Hashtable();
        table.put("nodetobemoved", mapName);
        table.put("newparentnode", parentMapKey);
        // The index is sent only when it is zero or greater, so -1 leaves the tree to choose the
        // position.
        if (index > -1) {
            table.put("index", new Integer(index));
        }
        // The move request reaches the tree through the panel event listeners, not by a direct
        // call.
        Event ie = new Event(this, 588, table);
        fireNmsPanelEvent(new NmsPanelEvent(ie));
    }

}
