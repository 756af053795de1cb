/*
 * Gives client-side access to events through a custom-view API reached over RMI, reusing the
 * generic custom-view client of the superclass. getEvent fetches one event's properties by id for
 * the current user and rebuilds an Event from them. The other methods give the superclass its
 * lookup name, its key field and its default columns.
 */
package com.adventnet.nms.eventui;

import com.adventnet.nms.client.ClientCVAPIImpl;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.fe.event.EventCustomViewAPI;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.Properties;

public class ClientEventAPIImpl extends ClientCVAPIImpl implements ClientEventAPI {
    private EventCustomViewAPI eventCVApi=null;

    public ClientEventAPIImpl(String host,String user){
        // 1099 is the default RMI registry port.
        this(host,1099,user);
    }
    public ClientEventAPIImpl(String host,int port,String user) {
        super(host,port,user);
    }
    public ClientEventAPIImpl(String host,int port,String user,String passwd)throws Exception {
        super(host,port,user,passwd);
    }

    public com.adventnet.nms.eventdb.Event getEvent(String id) {
        // A null or blank id returns null without making a remote call.
        if(id ==null || id.trim().equals("")) {
            return null;
        }
        Properties prop = null;
        try {
            prop=serverCVApi.getPropertiesOfObject(user,id);
        }catch(ConnectException conExp) {
            showDialog();
        }catch(RemoteException rE) {
            rE.printStackTrace();
        }
        if(prop!=null&&prop.size()>0) {
            Event evt = new Event();
            // The id is removed so that it goes through setId as an int and is not passed on with
            // the other properties. A non-numeric id makes parseInt throw NumberFormatException.
            String evtId = (String)prop.remove("id");
            if(evtId!=null) {
                evt.setId(Integer.parseInt(evtId));
                evt.setProperties(prop);
                return evt;
            }
        }
        return null;
    }
    protected String getLookupName() {
        return "EventCustomViewAPI";
    }
    protected String getKeyFieldName() {
        return "id";
    }
    /**
     * These field names pair with getDefaultDisplayLabels by index. For example, stringseverity is
     * shown under the label Severity.
     */
    public String[] getDefaultDisplayFields() {
        String[] listFields = {"stringseverity","source","time","text"};
        return  listFields;
    }
    public String[] getDefaultDisplayLabels() {
        String[] listLabels = {"Severity","Source","Time","Message"};
        return  listLabels;

    }
    protected boolean isShowLatest() {
        return true;
    }
}
