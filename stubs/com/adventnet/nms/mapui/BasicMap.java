// Stand-in for the framework's map renderer: paints the links and symbols of the model's view (a group as a symbol box with its label) with its renderers (status colours, labels), selects the symbol under a mouse press (shift adds) for the map panel, and shows the tool tip property of the symbol under the mouse.
package com.adventnet.nms.mapui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

public class BasicMap extends JComponent implements AdjustmentListener {

    public DefaultMapModel model;
    public Image bgImage;
    public boolean loadingMap;
    public boolean paintNoMap;
    public boolean setNormalCursor;
    MapApplet mapApplet;
    private static String toolTipProperty = "label";
    private int offsetX, offsetY;

    public BasicMap() {
        setOpaque(true);
        setToolTipText("");
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                select(e);
            }
        });
    }

    public void setModel(DefaultMapModel model) {
        this.model = model;
        repaint();
    }

    public void alterBuffer() {
        repaint();
    }

    public void Zoom(double ratio) {
        repaint();
    }

    /** "r,g,b": false when the text is no colour. */
    public boolean setBackgroundColor(String rgb) {
        try {
            StringTokenizer tok = new StringTokenizer(rgb, ",");
            setBackground(new Color(Integer.parseInt(tok.nextToken().trim()), Integer.parseInt(tok.nextToken().trim()), Integer.parseInt(tok.nextToken().trim())));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setClipAllowanceFactor(String factor) {
    }

    public static void setToolTipProperty(String property) {
        toolTipProperty = property;
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (getParent() instanceof EditableMap) {
            offsetX = ((EditableMap) getParent()).southScroll.getValue();
            offsetY = ((EditableMap) getParent()).eastScroll.getValue();
        }
        repaint();
    }

    /** The object under the point (a symbol before a link), or null. */
    public MapSymbolComponent getObjectAt(int px, int py) {
        if (model == null) {
            return null;
        }
        Vector symbols = model.getViewSymbols();
        for (int i = symbols.size() - 1; i >= 0; i--) {
            MapSymbolComponent s = (MapSymbolComponent) symbols.elementAt(i);
            if (s.contains(px + offsetX, py + offsetY)) {
                return s;
            }
        }
        Vector links = model.links;
        for (int i = links.size() - 1; i >= 0; i--) {
            MapLinkComponent l = (MapLinkComponent) links.elementAt(i);
            MapSymbolComponent src = model.getSymbolByName(l.getSource());
            MapSymbolComponent dst = model.getSymbolByName(l.getDest());
            // a link is hit within 4 pixels of its line between the symbols' centres
            if (symbols.contains(src) && symbols.contains(dst) && java.awt.geom.Line2D.ptSegDist(src.x + src.width / 2, src.y + src.height / 2,
                    dst.x + dst.width / 2, dst.y + dst.height / 2, px + offsetX, py + offsetY) <= 4) {
                return l;
            }
        }
        return null;
    }

    void select(MouseEvent e) {
        if (mapApplet == null || model == null) {
            return;
        }
        MapSymbolComponent s = getObjectAt(e.getX(), e.getY());
        boolean add = e.isShiftDown() || e.isControlDown();
        if (s != null && s.getSelected() && (add || e.isPopupTrigger() || (e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0)) {
            if (add) {
                mapApplet.deSelectSelectedSymbol(s);
            }
        } else {
            if (!add) {
                mapApplet.clearAllSelectedSymbols();
            }
            if (s != null) {
                mapApplet.addSelectedSymbol(s);
            }
        }
        repaint();
    }

    public String getToolTipText(MouseEvent e) {
        MapSymbolComponent s = getObjectAt(e.getX(), e.getY());
        return s == null ? null : s.getProperty(toolTipProperty);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (bgImage != null) {
            g.drawImage(bgImage, 0, 0, this);
        }
        g.setColor(Color.black);
        if (loadingMap) {
            g.drawString(com.adventnet.nms.util.NmsClientUtil.GetString("Loading the map ..."), 20, 20);
            return;
        }
        if (paintNoMap || model == null) {
            return;
        }
        g.translate(-offsetX, -offsetY);
        Vector symbols = model.getViewSymbols();
        Vector links = model.links;
        for (int i = 0; i < links.size(); i++) {
            MapLinkComponent l = (MapLinkComponent) links.elementAt(i);
            MapSymbolComponent src = model.getSymbolByName(l.getSource());
            MapSymbolComponent dst = model.getSymbolByName(l.getDest());
            if (symbols.contains(src) && symbols.contains(dst)) {
                model.mapLinkRenderer.paint(g, l, src, dst);
            }
        }
        for (int i = 0; i < symbols.size(); i++) {
            model.mapSymbolRenderer.paint(g, (MapSymbolComponent) symbols.elementAt(i));
        }
        g.translate(offsetX, offsetY);
    }
}
