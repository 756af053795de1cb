// Stand-in for the framework's map menu item: its actions (type and value) run on the selected symbol: "function" a map function (properties, search, delete) or a command of the map panel, "command" a command of the map panel (e.g. INVOKE_CLASS:<class>), "submap" opens that map ("newWindow" in a new window).
package com.adventnet.nms.mapui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import com.adventnet.nms.util.ConsumeKnownEvents;
import com.adventnet.nms.util.FormView;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsMenuItem;

public class MapMenuItem extends NmsMenuItem implements ActionListener {

    public Vector types = new Vector();
    public Vector values = new Vector();
    MapApplet app;

    public MapMenuItem(MapApplet app, MapMenu menu) {
        super("");
        this.app = app;
    }

    public MapMenuItem(String text) {
        super(text);
    }

    public void setApplet(MapApplet app) {
        this.app = app;
    }

    public void addAction(String type, String value) {
        types.addElement(type);
        values.addElement(value);
    }

    public void replaceAction(String oldType, String oldValue, String newType, String newValue) {
        for (int i = 0; i < types.size(); i++) {
            if (oldType.equals(types.elementAt(i)) && oldValue.equals(values.elementAt(i))) {
                types.setElementAt(newType, i);
                values.setElementAt(newValue, i);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        Vector selected = app.getSelectedSymbols();
        actions(selected.size() == 1 ? (MapSymbolComponent) selected.elementAt(0) : null);
    }

    public void actions(MapSymbolComponent symbol) {
        for (int i = 0; i < types.size(); i++) {
            action(symbol, (String) types.elementAt(i), (String) values.elementAt(i));
        }
    }

    public void action(MapSymbolComponent symbol, String type, String value) {
        if ("function".equals(type)) {
            runFunction(symbol, app, value);
        } else if ("submap".equals(type)) {
            app.openSubMapInSameWindow(value);
        } else if ("newWindow".equals(type)) {
            app.openSubMapInNewWindow(value);
        } else if (value != null) {
            app.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, value));
        }
    }

    /** properties: the selected object's properties (the map's property form when nothing is selected); search: the symbol whose label holds the text asked for; delete: removes the selected symbols from the view; newWindow and detachedWindow: open the map in a new or a detached window; groupSize: asks the symbols per group and groups the map; openGroup: shows the members of the group; unGroup: dissolves the group; orderBy and toolTip: ask a property, by which the symbols are ordered or which their tool tips show. Any other name is a command of the map panel. */
    public void runFunction(MapSymbolComponent symbol, MapApplet app, String function) {
        if (function.equals("properties") && symbol == null && app.getNumOfSelectedSymbols() == 0) {
            FormView form = new FormView(app.getPropForm(), NmsClientUtil.getFrame(app));
            NmsClientUtil.centerWindow(form);
            form.setVisible(true);
        } else if (function.equals("properties")) {
            app.displayMangedObjectProp();
        } else if (function.equals("search")) {
            String text = javax.swing.JOptionPane.showInputDialog(app, NmsClientUtil.GetString("Find"));
            Vector symbols = app.getModel().getSymbols();
            app.clearAllSelectedSymbols();
            for (int i = 0; text != null && i < symbols.size(); i++) {
                MapSymbolComponent s = (MapSymbolComponent) symbols.elementAt(i);
                if (s.getLabel() != null && s.getLabel().indexOf(text) >= 0) {
                    app.addSelectedSymbol(s);
                }
            }
            app.callRepaint(app.getCurrentMapViewed());
        } else if (function.equals("newWindow")) {
            action(symbol, function, app.getCurrentMapViewed());
        } else if (function.equals("detachedWindow")) {
            app.openMapInDetachedWindow(app.getCurrentMapViewed(), app.getLabelForMap(app.getCurrentMapViewed()));
        } else if (function.equals("groupSize")) {
            app.setNoOfSymbolsPerGroup();
        } else if (function.equals("openGroup") && symbol instanceof MapGroupComponent) {
            app.openGroup((MapGroupComponent) symbol);
        } else if (function.equals("unGroup") && symbol instanceof MapGroupComponent) {
            app.unGroup((MapGroupComponent) symbol);
        } else if (function.equals("orderBy") || function.equals("toolTip")) {
            String property = javax.swing.JOptionPane.showInputDialog(app, NmsClientUtil.GetString("Property"));
            if (property != null && property.trim().length() > 0) {
                if (function.equals("orderBy")) {
                    app.orderByProperty(property.trim());
                } else {
                    app.editToolTipText(property.trim());
                }
            }
        } else if (function.equals("delete")) {
            app.getModel().getSymbols().removeAll(app.getSelectedSymbols());
            app.clearAllSelectedSymbols();
            app.callRepaint(app.getCurrentMapViewed());
        } else {
            app.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, function));
        }
    }

    /** The properties a user class gets: the template's "?key=value&..." pairs, "${prop}" replaced by the symbol's property. */
    public String parseVal(Properties symbolProps, String value, String type) {
        StringBuffer out = new StringBuffer();
        StringTokenizer tok = new StringTokenizer(value, "$", true);
        while (tok.hasMoreTokens()) {
            String t = tok.nextToken();
            if (t.equals("$") && tok.hasMoreTokens()) {
                String rest = tok.nextToken();
                int end = rest.indexOf('}');
                if (rest.startsWith("{") && end > 0) {
                    out.append(symbolProps.getProperty(rest.substring(1, end), "")).append(rest.substring(end + 1));
                    continue;
                }
                out.append(t).append(rest);
                continue;
            }
            out.append(t);
        }
        return out.toString();
    }

    public static Properties getParameters(String parsed) {
        return parsed.indexOf('?') < 0 ? new Properties() : ConsumeKnownEvents.getParameters(parsed);
    }
}
