// Stand-in for the framework's group of map symbols: a symbol (named and labelled groupN, menu groupmenu) that holds symbols and the links between them, which take its name as their group name.
package com.adventnet.nms.mapui;

import java.util.Vector;

public class MapGroupComponent extends MapSymbolComponent {

    private Vector symbols = new Vector();
    private Vector links = new Vector();
    private static int count;

    public MapGroupComponent() {
        String name = "group" + (++count);
        setParameter("name", name);
        setParameter("label", name);
        setParameter("menuName", "groupmenu");
    }

    public void addSymbol(MapSymbolComponent symbol) {
        symbols.addElement(symbol);
        symbol.setGroupName(getName());
    }

    public void addLink(MapLinkComponent link) {
        links.addElement(link);
        link.setGroupName(getName());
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
