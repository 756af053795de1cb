// Stand-in for the framework's window of a managed object's properties: a table of its names and values.
package com.adventnet.nms.mapui;

import java.util.Enumeration;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import com.adventnet.nms.util.NmsClientUtil;

public class ListObjectProp extends JDialog {

    public ListObjectProp(MapApplet app) {
        super(NmsClientUtil.getFrame(app), NmsClientUtil.GetString("Managed Object Properties"));
        setName("ListObjectProp");
    }

    public void showDetails(java.util.Properties props) {
        TreeSet keys = new TreeSet(props.keySet());
        Object[][] rows = new Object[keys.size()][];
        int i = 0;
        for (java.util.Iterator it = keys.iterator(); it.hasNext(); i++) {
            String key = (String) it.next();
            rows[i] = new Object[] {key, props.getProperty(key)};
        }
        getContentPane().add(new JScrollPane(new JTable(rows, new Object[] {NmsClientUtil.GetString("Property"), NmsClientUtil.GetString("Value")})));
        setSize(400, 400);
        NmsClientUtil.centerWindow(this);
        setVisible(true);
    }
}
