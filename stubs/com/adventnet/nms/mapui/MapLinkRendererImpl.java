// Stand-in for the framework's link painter: a line between the centres of the two symbols, its label in the middle.
package com.adventnet.nms.mapui;

import java.awt.Color;
import java.awt.Graphics;

public class MapLinkRendererImpl implements MapLinkRendererInterface {

    public void paint(Graphics g, MapLinkComponent link, MapSymbolComponent source, MapSymbolComponent dest) {
        int x1 = source.x + source.width / 2, y1 = source.y + source.height / 2;
        int x2 = dest.x + dest.width / 2, y2 = dest.y + dest.height / 2;
        g.setColor(MapSymbolRendererImpl.getColor(link.getStatus()));
        g.drawLine(x1, y1, x2, y2);
        if (link.getLabel() != null) {
            g.setColor(Color.black);
            g.drawString(link.getLabel(), (x1 + x2) / 2, (y1 + y2) / 2);
        }
    }
}
