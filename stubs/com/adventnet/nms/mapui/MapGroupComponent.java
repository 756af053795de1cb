// Stand-in for the framework's group of map symbols: a symbol that holds symbols and the links between them.
package com.adventnet.nms.mapui;

import java.util.Vector;

public class MapGroupComponent extends MapSymbolComponent {

    private Vector symbols = new Vector();
    private Vector links = new Vector();

    public void addSymbol(MapSymbolComponent symbol) {
        symbols.addElement(symbol);
    }

    public void addLink(MapLinkComponent link) {
        links.addElement(link);
    }

    public Vector getSymbols() {
        return symbols;
    }

    public int getSymbolCount() {
        return symbols.size();
    }

    public MapSymbolComponent getSymbol(int i) {
        return (MapSymbolComponent) symbols.elementAt(i);
    }

    public int getLinkCount() {
        return links.size();
    }

    public MapLinkComponent getLink(int i) {
        return (MapLinkComponent) links.elementAt(i);
    }
}
