// Stand-in for the framework's XML reader: parses a document (a string, a URL or a stream) with the JDK's DOM parser into XMLNode elements.
package com.adventnet.nms.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLDataReader {

    private XMLNode root;

    public XMLDataReader(Reader in) throws IOException {
        this(new InputSource(in));
    }

    public XMLDataReader(String url) throws IOException {
        this(new URL(url).openStream());
    }

    public XMLDataReader(InputStream in) throws IOException {
        this(new InputSource(in));
    }

    private XMLDataReader(InputSource in) throws IOException {
        try {
            root = node(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static XMLNode node(Element e) {
        XMLNode n = new XMLNode();
        n.setNodeName(e.getTagName());
        NamedNodeMap atts = e.getAttributes();
        for (int i = 0; i < atts.getLength(); i++) {
            n.setAttribute(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                n.addChildNode(node((Element) c));
            }
        }
        return n;
    }

    public XMLNode getRootNode() {
        return root;
    }

    /** The element children of the root (the flag asks for text nodes too, which are not kept). */
    public Vector getRootChildNodes(boolean withText) {
        return root.getChildNodes();
    }
}
