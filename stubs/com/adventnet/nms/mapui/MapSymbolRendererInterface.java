// Stand-in for the framework's interface of the painter of map symbols.
package com.adventnet.nms.mapui;

import java.awt.Graphics;

public interface MapSymbolRendererInterface {

    void paint(Graphics g, MapSymbolComponent symbol);
}
