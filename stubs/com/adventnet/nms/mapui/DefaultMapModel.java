// Stand-in for the framework's map model: a map's properties, its symbols, links and groups, its view and zoom, and its listeners (MapListener), told of each change; symbols and links added, changed and deleted, and the map saved, on the server too.
package com.adventnet.nms.mapui;

import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.util.NmsClientUtil;

public class DefaultMapModel implements MapModel {

    public String name, mapTitle, helpDoc, menuName, backgroundImage, topology, layout = "grid", treeIconFileName, parentMapKey, objectName;
    public boolean autoPlacement, anchored, newMap, repositionObjects;
    public Properties userProperties = new Properties();
    public Vector symbols = new Vector(), links = new Vector(), groups = new Vector(), listeners = new Vector(), selectedSymbols = new Vector();
    public Vector currentlyOpenGroupSymbols = new Vector(), currentlyOpenGroupLinkSymbols = new Vector();
    public double zoomRatio = 1.0, zoomFactor = 1.0;
    public int zoomX, zoomY, windowWidth, windowHeight, virtualWidth, virtualHeight, viewWidth, viewHeight, noOfSymbolsInEachGroup, currentView;
    public MapGroupComponent currentGroup;
    public AutoLayout currentLayout;
    public MapSymbolRendererInterface mapSymbolRenderer = new MapSymbolRendererImpl();
    public MapLinkRendererInterface mapLinkRenderer = new MapLinkRendererImpl();
    private String symbolRendererProps, linkRendererProps;
    private Properties criteria = new Properties();

    public String getName() {
        return name;
    }

    public String getMapName() {
        return name;
    }

    public String getTitle() {
        return mapTitle;
    }

    public void setTitle(String title) {
        mapTitle = title;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getParentMapKey() {
        return parentMapKey;
    }

    public void setTreeIconFileName(String icon) {
        treeIconFileName = icon;
    }

    public boolean getAnchored() {
        return anchored;
    }

    public Properties getMapCriteriaProperties() {
        return criteria;
    }

    /** The map's own properties, as the server keeps them. */
    public Properties getProperties() {
        Properties p = new Properties();
        String[] keys = {"name", "label", "menuName", "treeIconFileName", "parentMapKey", "helpDoc", "imageName", "currentTopology"};
        String[] values = {name, mapTitle, menuName, treeIconFileName, parentMapKey, helpDoc, backgroundImage, layout};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                p.setProperty(keys[i], values[i]);
            }
        }
        return p;
    }

    public Vector getSymbols() {
        return symbols;
    }

    /** The symbols the view shows: the groups (group view), the open group's members (expanded view), the groups and the symbols of none (mixed view), else all. */
    public Vector getViewSymbols() {
        if (currentView == MapConstants.GROUP_VIEW) {
            return groups;
        }
        if (currentView == MapConstants.EXPANDED_VIEW && currentGroup != null) {
            return currentGroup.getSymbols();
        }
        Vector shown = new Vector(currentView == MapConstants.MIXED_VIEW ? groups : new Vector());
        for (int i = 0; i < symbols.size(); i++) {
            MapSymbolComponent s = (MapSymbolComponent) symbols.elementAt(i);
            if (currentView != MapConstants.MIXED_VIEW || getGroupByName(s.getGroupName()) == null) {
                shown.addElement(s);
            }
        }
        return shown;
    }

    /** The symbols, with those in groups. */
    public Vector getAllSymbols() {
        Vector all = new Vector(symbols);
        for (int i = 0; i < groups.size(); i++) {
            all.addAll(((MapGroupComponent) groups.elementAt(i)).getSymbols());
        }
        return all;
    }

    public Vector getMapObjects(boolean withSymbols, boolean withLinks, boolean withGroups) {
        Vector objects = new Vector();
        if (withSymbols) {
            objects.addAll(symbols);
        }
        if (withLinks) {
            objects.addAll(links);
        }
        if (withGroups) {
            objects.addAll(groups);
        }
        return objects;
    }

    /** Adds a symbol, or a link when it is one, of this map (mapName), with "devicemenu" (a link "linkmenu") when it names no menu; false when the map has one of that name. */
    public boolean addObject(MapSymbolComponent object) {
        Vector to = object instanceof MapLinkComponent ? links : symbols;
        if (getObjectByName(to, object.getName()) != null) {
            return false;
        }
        if (object.getProperty("menuName") == null) {
            object.setParameter("menuName", to == links ? "linkmenu" : "devicemenu");
        }
        if (object.getProperty("mapName") == null) {
            object.setParameter("mapName", name);
        }
        to.addElement(object);
        return true;
    }

    public MapSymbolComponent getSymbolByName(String name) {
        return getObjectByName(symbols, name);
    }

    public MapSymbolComponent getGroupByName(String name) {
        return getObjectByName(groups, name);
    }

    private MapSymbolComponent getObjectByName(Vector objects, String name) {
        for (int i = 0; i < objects.size(); i++) {
            MapSymbolComponent s = (MapSymbolComponent) objects.elementAt(i);
            if (s.getName() != null && s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    public void addGroup(MapGroupComponent group) {
        groups.addElement(group);
    }

    public void deleteAllGroups() {
        groups.removeAllElements();
    }

    public MapGroupComponent getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(MapGroupComponent group) {
        currentGroup = group;
    }

    public int getCurrentView() {
        return currentView;
    }

    public void setCurrentView(int view) {
        currentView = view;
    }

    public int getNoOfSymbolsInEachGroup() {
        return noOfSymbolsInEachGroup;
    }

    public void setNoOfSymbolsInEachGroup(int n) {
        noOfSymbolsInEachGroup = n;
    }

    /** Selects those objects: each is marked selected, and they become the selection of the panel showing the map. */
    public void setSelectedSymbols(Vector selected) {
        Vector all = new Vector(selected);
        MapApplet panel = MapApplet.getMapAppletForUpdate(name);
        selectedSymbols = panel != null ? panel.selectedSymbols : selectedSymbols;
        for (int i = 0; i < selectedSymbols.size(); i++) {
            ((MapSymbolComponent) selectedSymbols.elementAt(i)).setSelected(false);
        }
        selectedSymbols.removeAllElements();
        selectedSymbols.addAll(all);
        for (int i = 0; i < all.size(); i++) {
            ((MapSymbolComponent) all.elementAt(i)).setSelected(true);
        }
    }

    public void clearAll() {
        symbols.removeAllElements();
        links.removeAllElements();
        groups.removeAllElements();
        selectedSymbols.removeAllElements();
    }

    public Vector getSymbolRendererProps() {
        return tokens(symbolRendererProps);
    }

    public void setSymbolRendererProps(String props) {
        symbolRendererProps = props;
    }

    public Vector getLinkRendererProps() {
        return tokens(linkRendererProps);
    }

    private static Vector tokens(String props) {
        Vector v = new Vector();
        java.util.StringTokenizer tok = new java.util.StringTokenizer(props == null ? "" : props, ",");
        while (tok.hasMoreTokens()) {
            v.addElement(tok.nextToken());
        }
        return v;
    }

    public void setLinkRendererProps(String props) {
        linkRendererProps = props;
    }

    public String getSymbolRendererValues() {
        return "(" + symbolRendererProps + ")";
    }

    public String getLinkRendererValues() {
        return "(" + linkRendererProps + ")";
    }

    /** Width and height of the map: the window's, at least as far as the symbols reach. */
    public int getWidth() {
        int w = Math.max(windowWidth, virtualWidth);
        for (int i = 0; i < symbols.size(); i++) {
            MapSymbolComponent s = (MapSymbolComponent) symbols.elementAt(i);
            w = Math.max(w, s.x + s.width + 40);
        }
        return w;
    }

    public int getHeight() {
        int h = Math.max(windowHeight, virtualHeight);
        for (int i = 0; i < symbols.size(); i++) {
            MapSymbolComponent s = (MapSymbolComponent) symbols.elementAt(i);
            h = Math.max(h, s.y + s.height + 40);
        }
        return h;
    }

    public void setWidth(int w) {
        windowWidth = w;
    }

    public void setHeight(int h) {
        windowHeight = h;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewWidth(int w) {
        viewWidth = w;
    }

    public void setViewHeight(int h) {
        viewHeight = h;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public void setZoomRatio(double ratio) {
        zoomRatio = ratio;
    }

    public void setZoomX(int x) {
        zoomX = x;
    }

    public void setZoomY(int y) {
        zoomY = y;
    }

    /** Places the symbols with the map's layout (grid when it names none known). */
    public void layoutMap() {
        AutoLayout l = MapClientInitializer.getLayoutInstanceByKeyName(layout);
        (l == null ? new AutoLayout("grid") : l).layout(this);
    }

    public void reLayoutMap() {
        for (int i = 0; i < symbols.size(); i++) {
            ((MapSymbolComponent) symbols.elementAt(i)).setAnchored(false);
        }
        layoutMap();
    }

    public void addMapListener(MapListener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public void removeMapListener(MapListener l) {
        listeners.removeElement(l);
    }

    public void updateListeners() {
        fire(new MapEvent(this, 0, null));
    }

    void fire(MapEvent e) {
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((MapListener) copy.elementAt(i)).changeMap(e);
        }
    }

    public Vector getSelectedSymbols() {
        return selectedSymbols;
    }

    public MapLinkComponent getLinkByName(String name) {
        return (MapLinkComponent) getObjectByName(links, name);
    }

    /** Adds the symbol or link, to the server's map too when asked; false when the map has one of that name. */
    public boolean addObject(MapSymbolComponent object, boolean toServer) {
        if (!addObject(object)) {
            return false;
        }
        try {
            if (toServer && object instanceof MapLinkComponent) {
                MapClientInitializer.masclient.server.addLink(name, object.getProperties());
            } else if (toServer) {
                MapClientInitializer.masclient.server.addSymbol(name, object.getProperties());
            }
        } catch (Exception e) {
            NmsClientUtil.showError(e.toString());
        }
        updateListeners();
        return true;
    }

    /** Sets the properties of the symbol (or link) of that key, on the server's map too when asked. */
    public void updateSymbol(String key, Properties props, boolean toServer) {
        MapSymbolComponent object = getSymbolByName(key) != null ? getSymbolByName(key) : getLinkByName(key);
        object.setProperties(props);
        try {
            if (toServer && object instanceof MapLinkComponent) {
                MapClientInitializer.masclient.server.addLink(name, object.getProperties());
            } else if (toServer) {
                MapClientInitializer.masclient.server.updateSymbol(name, object.getProperties());
            }
        } catch (Exception e) {
            NmsClientUtil.showError(e.toString());
        }
        updateListeners();
    }

    /** Removes the symbol and the links that end at it, from the server's map too when asked. */
    public void deleteSymbol(MapSymbolComponent symbol, boolean toServer) {
        symbols.removeElement(symbol);
        selectedSymbols.removeElement(symbol);
        for (int i = links.size() - 1; i >= 0; i--) {
            MapLinkComponent link = (MapLinkComponent) links.elementAt(i);
            if (symbol.getName().equals(link.getSource()) || symbol.getName().equals(link.getDest())) {
                links.removeElementAt(i);
            }
        }
        try {
            if (toServer) {
                MapClientInitializer.masclient.server.deleteSymbol(name, symbol.getName());
            }
        } catch (Exception e) {
            NmsClientUtil.showError(e.toString());
        }
        updateListeners();
    }

    public void setBackgroundImage(String image) {
        backgroundImage = image;
    }

    /** Saves the map's properties (label, background image) on the server when asked. */
    public void saveMap(boolean toServer) {
        if (toServer) {
            MapApplet.mapClientInitializer.saveMap(name, getProperties());
        }
        updateListeners();
    }
}
