// Stand-in for the framework's interface of the painter of map links.
package com.adventnet.nms.mapui;

import java.awt.Graphics;

public interface MapLinkRendererInterface {

    void paint(Graphics g, MapLinkComponent link, MapSymbolComponent source, MapSymbolComponent dest);
}
