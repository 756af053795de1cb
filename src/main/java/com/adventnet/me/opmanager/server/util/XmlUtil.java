package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * XML helpers of the server.
 */
public class XmlUtil {

    /** The root element of the file; validating asks the parser to check it against its DTD. */
    public static Element getElement(String fileName, boolean validating) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validating);
        return factory.newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
    }

    /** The attributes of the element, by name. */
    public static Properties getAttributes(Element element) {
        Properties attributes = new Properties();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.setProperty(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        return attributes;
    }

    public static Document createDocument(String fileName) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    }
}
