// Stand-in for the framework's server side of the events' custom view: an event's properties read from table Event by its id.
package com.adventnet.nms.fe.event;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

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
}
