// Stand-in for the framework's map container: a symbol that stands for a group object; stored as a MapSymbol row with isContainer 'true'.
package com.adventnet.nms.mapdb;

public class MapContainer extends MapSymbol {
}
