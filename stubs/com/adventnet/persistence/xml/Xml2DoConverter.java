// Stand-in for the persistence layer's XML reader: each child element of the root is a row of the table it names, its attributes the column values. A value "UVH@name" in a generated key column stands for the generated key, and for that same key in any later column; each such pair is kept as a UVHValues row.
package com.adventnet.persistence.xml;

import java.io.File;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.TableInfo;
import com.adventnet.persistence.WritableDataObject;

public class Xml2DoConverter {

    /** url: a file path or a URL. */
    public static DataObject transform(String url) throws Exception {
        File file = new File(url);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.exists() ? file.toURI().toString() : url);
        DataObject dataObject = new WritableDataObject();
        Hashtable generated = new Hashtable();
        NodeList elements = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < elements.getLength(); i++) {
            if (elements.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) elements.item(i);
            Row row = new Row(element.getTagName());
            NamedNodeMap attributes = element.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                String column = attributes.item(a).getNodeName();
                String value = attributes.item(a).getNodeValue();
                if (value.startsWith("UVH@")) {
                    if (!generated.containsKey(value)) {
                        generated.put(value, row.get(column));
                        Row uvh = new Row("UVHValues");
                        uvh.set("PATTERN", value);
                        uvh.set("GENVALUE", row.get(column));
                        dataObject.addRow(uvh);
                    }
                    row.set(column, generated.get(value));
                } else {
                    row.set(column, TableInfo.convert(element.getTagName(), column, value));
                }
            }
            dataObject.addRow(row);
        }
        return dataObject;
    }
}
