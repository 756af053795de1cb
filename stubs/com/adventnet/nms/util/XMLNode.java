// Stand-in for the framework's XML element node: a name, attributes and child nodes.
package com.adventnet.nms.util;

import java.util.Hashtable;
import java.util.Vector;

public class XMLNode {

    private String nodeName;
    private Hashtable attributes = new Hashtable();
    private Vector children = new Vector();

    public void setNodeName(String name) {
        nodeName = name;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Hashtable getAttributeList() {
        return attributes;
    }

    public void addChildNode(XMLNode child) {
        children.addElement(child);
    }

    public Vector getChildNodes() {
        return children;
    }
}
