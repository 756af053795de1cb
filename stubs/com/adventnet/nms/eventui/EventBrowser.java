// Stand-in for the framework's event panel: a table of the events of the sources it is given (source "<a>,<b>", as the map's List Events sends it; all events without one), read through ClientEventAPIImpl each time it is shown.
package com.adventnet.nms.eventui;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.adventnet.nms.client.ClientCVAPIImpl;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.startclient.NmsPanel;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsClientUtil;

public class EventBrowser extends AbstractBaseNmsPanel implements NmsPanel {

    protected String[] fields;
    protected DefaultTableModel table = new DefaultTableModel();
    protected ClientCVAPIImpl api;

    public void init(JApplet applet) {
        setLayout(new BorderLayout());
        add(new JScrollPane(new JTable(table)), BorderLayout.CENTER);
        ClientEventAPIImpl events = new ClientEventAPIImpl(applet.getParameter("HOST"), NmsClientUtil.getUserName());
        fields = events.getDefaultDisplayFields();
        table.setColumnIdentifiers(events.getDefaultDisplayLabels());
        api = events;
    }

    public void start() {
        setProps(new Hashtable(), new Properties());
    }

    public String key() {
        return getClass().getName();
    }

    public void destroy(String reason) {
    }

    /** Shows the rows of each source named (of all when none is), read anew each time, their times in the client's date format. */
    public void setProps(Hashtable nodeProps, Properties props) {
        super.setProps(nodeProps, props);
        String sources = props.getProperty("source", "*").replace("<", "").replace(">", "");
        table.setRowCount(0);
        for (String source : sources.split(",")) {
            Properties criteria = new Properties();
            criteria.setProperty("source", source);
            Vector rows = api.getObjects(criteria);
            for (int i = 0; i < rows.size(); i++) {
                Vector row = new Vector();
                for (String field : fields) {
                    String value = ((Properties) rows.elementAt(i)).getProperty(field);
                    row.addElement(field.toLowerCase().endsWith("time") && value != null ? CommonUtil.NmsFormatter.format(new java.util.Date(Long.parseLong(value))) : value);
                }
                table.addRow(row);
            }
        }
    }
}
