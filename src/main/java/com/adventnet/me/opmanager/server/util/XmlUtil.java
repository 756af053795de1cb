package com.adventnet.me.opmanager.server.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * XML helpers of the server.
 */
public class XmlUtil {

    public static Document createDocument(String fileName) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    }
}
