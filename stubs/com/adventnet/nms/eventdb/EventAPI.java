// Stand-in for the framework's event database ("EventAPI"): an event goes through the event filters, is stored in table Event and raises or updates the alert of its entity.
package com.adventnet.nms.eventdb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.util.NmsUtil;

public class EventAPI {

    private EventFilterAPI filters;
    private AlertAPI alerts;

    public EventAPI(EventFilterAPI filters, AlertAPI alerts) {
        this.filters = filters;
        this.alerts = alerts;
    }

    /** The id of the stored event, or -1 when a filter action dropped it. */
    public synchronized int addEvent(Event event) throws Exception {
        Vector matching = filters.matching(event.getProperties());
        for (int i = 0; i < matching.size(); i++) {
            FilterAction[] actions = ((FilterObject) matching.elementAt(i)).actions;
            for (int j = 0; j < actions.length && event != null; j++) {
                event = actions[j].runAction(event);
            }
            if (event == null) {
                return -1;
            }
        }
        if (event.getTime() <= 0) {
            event.setTime(System.currentTimeMillis());
        }
        PreparedStatement ps = NmsUtil.relapi.getConnectionPool().getConnection().prepareStatement(
                "insert into Event (SOURCE, ENTITY, CATEGORY, SEVERITY, TEXT, TTIME, PROPERTIES) values (?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        ps.setString(1, event.getSource());
        ps.setString(2, event.getEntity());
        ps.setString(3, event.getCategory());
        ps.setInt(4, event.getSeverity());
        ps.setString(5, event.getText());
        ps.setLong(6, event.getTime());
        ps.setString(7, "");
        ps.executeUpdate();
        ResultSet key = ps.getGeneratedKeys();
        key.next();
        event.setId(key.getInt(1));
        ps.close();
        EventFilterAPI.update("update Event set PROPERTIES = ? where ID = ?", new Object[] {EventFilterAPI.text(event.getProperties()), Integer.valueOf(event.getId())});
        alerts.eventAdded(event);
        return event.getId();
    }
}
