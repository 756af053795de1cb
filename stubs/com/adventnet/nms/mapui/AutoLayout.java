// Stand-in for the framework's map layouts: "grid" places the symbols of the view that are not anchored in rows across the view.
package com.adventnet.nms.mapui;

import java.util.Vector;

public class AutoLayout {

    private String name;

    public AutoLayout(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void layout(DefaultMapModel model) {
        Vector symbols = model.getViewSymbols();
        int columns = Math.max(1, (Math.max(model.viewWidth, 240) - 80) / 160);
        for (int i = 0, placed = 0; i < symbols.size(); i++) {
            MapSymbolComponent s = (MapSymbolComponent) symbols.elementAt(i);
            if (!s.getAnchored()) {
                s.x = 80 + (placed % columns) * 160;
                s.y = 30 + (placed / columns) * 100;
                placed++;
            }
        }
    }
}
