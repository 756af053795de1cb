package com.adventnet.me.opmanager.server.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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

    public static Document createDocument(String fileName) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    }
}
