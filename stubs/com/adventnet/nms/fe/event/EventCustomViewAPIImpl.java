// Stand-in for the framework's server side of the events' custom view: an event's properties read from table Event by its id, or those of the events that match a filter.
package com.adventnet.nms.fe.event;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.util.NmsUtil;

public class EventCustomViewAPIImpl extends UnicastRemoteObject implements EventCustomViewAPI {

    public EventCustomViewAPIImpl() throws RemoteException {
    }

    /** Empty when there is no such event. */
    public Properties getPropertiesOfObject(String user, String id) throws RemoteException {
        try {
            PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select PROPERTIES from Event where ID = ?");
            ps.setInt(1, Integer.parseInt(id));
            ResultSet rs = ps.executeQuery();
            Properties p = rs.next() ? EventFilterAPI.props(rs.getString(1)) : new Properties();
            ps.close();
            return p;
        } catch (Exception e) {
            throw new RemoteException("Cannot read event " + id, e);
        }
    }

    /** Oldest first. */
    public Vector getObjects(String user, Properties criteria) throws RemoteException {
        try {
            Vector found = new Vector();
            PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select PROPERTIES from Event order by ID");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Properties p = EventFilterAPI.props(rs.getString(1));
                if (EventFilterAPI.matches(criteria, p)) {
                    found.addElement(p);
                }
            }
            ps.close();
            return found;
        } catch (Exception e) {
            throw new RemoteException("Cannot read the events", e);
        }
    }
}
