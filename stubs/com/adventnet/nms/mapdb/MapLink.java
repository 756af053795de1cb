// Stand-in for the framework's map link: a line between two symbols (source, dest) of a map; its fields are the columns of table MapLink (mapdb.sql).
package com.adventnet.nms.mapdb;

public class MapLink extends MapSymbol {
}
