// Stand-in for the framework's editable map view: a toolbar above the map (BasicMap) and its scroll bars.
package com.adventnet.nms.mapui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;

public class EditableMap extends JPanel {

    public BasicMap basicMap = new BasicMap();
    public JScrollBar eastScroll = new JScrollBar(JScrollBar.VERTICAL);
    public JScrollBar southScroll = new JScrollBar(JScrollBar.HORIZONTAL);
    public boolean isDoubleClick = true;
    private JToolBar toolBar = new JToolBar();
    private MapApplet mapApplet;

    public EditableMap(String documentBase, String toolBarName) {
        super(new BorderLayout());
        toolBar.setName(toolBarName);
        add(toolBar, BorderLayout.NORTH);
        add(basicMap, BorderLayout.CENTER);
        add(eastScroll, BorderLayout.EAST);
        add(southScroll, BorderLayout.SOUTH);
        eastScroll.addAdjustmentListener(basicMap);
        southScroll.addAdjustmentListener(basicMap);
    }

    public void setMapApplet(MapApplet mapApplet) {
        this.mapApplet = mapApplet;
        basicMap.mapApplet = mapApplet;
    }

    public void setModel(DefaultMapModel model) {
        basicMap.setModel(model);
    }

    public void hideToolBar() {
        toolBar.setVisible(false);
    }

    public void showToolBar() {
        toolBar.setVisible(true);
    }

    public void setZoomSliderValue(int value) {
    }

    /** The scroll bars span the map's size. */
    public void setupScrollBars() {
        DefaultMapModel model = basicMap.model;
        if (model != null) {
            southScroll.setValues(southScroll.getValue(), basicMap.getWidth(), 0, Math.max(model.getWidth(), basicMap.getWidth()));
            eastScroll.setValues(eastScroll.getValue(), basicMap.getHeight(), 0, Math.max(model.getHeight(), basicMap.getHeight()));
        }
    }

    public void removeReferences() {
        basicMap.model = null;
        basicMap.mapApplet = null;
        mapApplet = null;
    }
}
