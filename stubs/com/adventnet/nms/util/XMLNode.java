// Stand-in for the framework's XML element node: a name, attributes, its parent and child nodes.
package com.adventnet.nms.util;

import java.util.Hashtable;
import java.util.Vector;

public class XMLNode implements java.io.Serializable {

    private String nodeName;
    private Hashtable attributes = new Hashtable();
    private Vector children = new Vector();
    private XMLNode parent;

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

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /** Always an element (1). */
    public int getNodeType() {
        return 1;
    }

    public void addChildNode(XMLNode child) {
        children.addElement(child);
        child.parent = this;
    }

    public XMLNode getParentNode() {
        return parent;
    }

    public void removeFromParent() {
        if (parent != null) {
            parent.children.removeElement(this);
            parent = null;
        }
    }

    public Vector getChildNodes() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }
}
