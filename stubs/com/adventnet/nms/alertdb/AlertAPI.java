// Stand-in for the framework's alert database ("AlertAPI"): one alert an entity in table Alert, raised and updated by the entity's events; the source object's status follows its most severe alert, the listeners are told of each change, then the alert filters run on it.
package com.adventnet.nms.alertdb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

public class AlertAPI {

    private AlertFilterAPI filters;
    private Vector listeners = new Vector();
    private Vector locked = new Vector();

    public AlertAPI(AlertFilterAPI filters) {
        this.filters = filters;
    }

    public void addAlertListener(AlertListener listener) {
        listeners.addElement(listener);
    }

    /** Creates the alert listeners named one a line in the file. */
    public void createListeners(String file) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                addAlertListener((AlertListener) Class.forName(line.trim()).getDeclaredConstructor().newInstance());
            }
        }
        in.close();
    }

    /** Raises the alert of the event's entity or updates it from the event; a clear event raises none. The source's status follows. */
    public synchronized void eventAdded(Event event) throws Exception {
        Alert alert = get(event.getEntity());
        int operation = AlertActionInformer.MODIFY;
        if (alert == null) {
            if (SeverityInfo.getInstance().isClear(event.getSeverity())) {
                propagate(event.getSource());
                return;
            }
            alert = new Alert();
            alert.setProperties(event.getProperties());
            alert.set("createTime", String.valueOf(event.getTime()));
            operation = AlertActionInformer.ADD;
        } else {
            int id = alert.getId();
            int previous = alert.getSeverity();
            alert.setProperties(event.getProperties());
            alert.setId(id);
            alert.setPreviousSeverity(previous);
        }
        alert.set("modTime", String.valueOf(event.getTime()));
        store(alert, operation, false);
        propagate(alert.getSource());
        inform(new AlertActionInformer(operation, alert, true));
        Vector matching = filters.matching(alert.getProperties());
        for (int i = 0; i < matching.size() && alert != null; i++) {
            FilterAction[] actions = ((FilterObject) matching.elementAt(i)).actions;
            for (int j = 0; j < actions.length && alert != null; j++) {
                alert = actions[j].runAction(alert);
            }
        }
    }

    /** Writes the alert's row and, if asked, tells the listeners of the change as a single alert. */
    synchronized void store(Alert alert, int operation, boolean notify) throws SQLException {
        EventFilterAPI.update("replace into Alert (ENTITY, ID, SOURCE, CATEGORY, SEVERITY, PREVIOUSSEVERITY, TEXT, WHO, MODTIME, PROPERTIES) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {alert.getEntity(), Integer.valueOf(alert.getId()), alert.getSource(), alert.getCategory(), Integer.valueOf(alert.getSeverity()), Integer.valueOf(alert.getPreviousSeverity()),
                    alert.getText(), alert.getWho(), Long.valueOf(alert.getProperties().getProperty("modTime", "0")), EventFilterAPI.text(alert.getProperties())});
        if (notify) {
            inform(new AlertActionInformer(operation, alert, false));
        }
    }

    /** A managed object of that name takes the severity of its most severe alert as its status, clear when it has none. */
    private void propagate(String source) throws SQLException {
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (source == null || topo == null || topo.getByName(source) == null) {
            return;
        }
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select min(SEVERITY) from Alert where SOURCE = ?");
        ps.setString(1, source);
        ResultSet rs = ps.executeQuery();
        int status = rs.next() && rs.getObject(1) != null ? rs.getInt(1) : SeverityInfo.getInstance().getClear();
        ps.close();
        topo.updateStatus(source, status);
    }

    private void inform(AlertActionInformer informer) {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((AlertListener) listeners.elementAt(i)).listenAlert(informer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The alert of the entity, or null. */
    public Alert get(String entity) throws SQLException {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select PROPERTIES from Alert where ENTITY = ?");
        ps.setString(1, entity);
        ResultSet rs = ps.executeQuery();
        Alert alert = null;
        if (rs.next()) {
            alert = new Alert();
            alert.setProperties(EventFilterAPI.props(rs.getString(1)));
        }
        ps.close();
        return alert;
    }

    /** The alerts whose properties match the criteria ("*" matches any text, "\" takes the next character as it is). */
    public Vector getObjects(String className, Properties criteria) throws SQLException {
        Vector found = new Vector();
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select PROPERTIES from Alert order by ENTITY");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            Properties props = EventFilterAPI.props(rs.getString(1));
            if (EventFilterAPI.matches(criteria, props)) {
                Alert alert = new Alert();
                alert.setProperties(props);
                found.addElement(alert);
            }
        }
        ps.close();
        return found;
    }

    /** The alert of the entity, locked for the caller until unlock; null when there is none or another holds it. */
    public Alert checkOutIfAvailable(String entity) throws SQLException {
        synchronized (locked) {
            Alert alert = get(entity);
            if (alert == null || locked.contains(entity)) {
                return null;
            }
            locked.addElement(entity);
            return alert;
        }
    }

    public void unlock(Alert alert) {
        synchronized (locked) {
            locked.removeElement(alert.getEntity());
        }
    }

    public void clearAlert(Alert alert, boolean notify) throws SQLException {
        alert.setPreviousSeverity(alert.getSeverity());
        alert.setSeverity(SeverityInfo.getInstance().getClear());
        alert.set("modTime", String.valueOf(System.currentTimeMillis()));
        store(alert, AlertActionInformer.MODIFY, notify);
        propagate(alert.getSource());
    }

    public void deleteAlert(Alert alert, boolean notify) throws SQLException {
        EventFilterAPI.update("delete from Alert where ENTITY = ?", new Object[] {alert.getEntity()});
        unlock(alert);
        propagate(alert.getSource());
        if (notify) {
            inform(new AlertActionInformer(AlertActionInformer.DELETE, alert, false));
        }
    }
}
