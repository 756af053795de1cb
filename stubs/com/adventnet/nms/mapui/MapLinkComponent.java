// Stand-in for the framework's map link: a map object (name, objName, label) drawn between its source and destination symbols.
package com.adventnet.nms.mapui;

public class MapLinkComponent extends MapSymbolComponent {

    public String getSource() {
        return getProperty("source");
    }

    public String getDest() {
        return getProperty("dest");
    }
}
