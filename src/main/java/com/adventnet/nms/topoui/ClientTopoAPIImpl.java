/*
 * Topology custom-view client built on ClientCVAPIImpl. It supplies the values the base class asks
 * for: the lookup name, the key field "name", the default display columns and labels, and false
 * for isShowLatest. getPropertiesOfObject forwards to the server API together with the current
 * user. The two-argument constructor defaults to the standard RMI registry port 1099.
 */
package com.adventnet.nms.topoui;

import com.adventnet.nms.client.ClientCVAPIImpl;
import com.adventnet.nms.fe.topo.TopoCustomViewAPI;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.Hashtable;

public class ClientTopoAPIImpl extends ClientCVAPIImpl implements ClientTopoAPI{

	private TopoCustomViewAPI topoCVApi = null;

	public ClientTopoAPIImpl(String authuser, String authenticator) {
		this(authuser, 1099, authenticator);
	}

	public ClientTopoAPIImpl(String authuser, int rmiport, String authenticator) {
		super(authuser, rmiport, authenticator);
	}	

    public ClientTopoAPIImpl(String authuser,int rmiPort, String authenticator, String password) throws Exception{
        super(authuser, rmiPort, authenticator, password);
    }

    // Fetches the properties of the named object from the server; shows a dialog and returns null when the connection fails.
     public Hashtable getPropertiesOfObject(String name) throws RemoteException
    {
        try{
            // Only ConnectException is handled here; any other RemoteException reaches the caller.
            return serverCVApi.getPropertiesOfObject(this.user,name);
        }
        catch(ConnectException e)
        {
            showDialog();
            return null;
        }
    }


	protected String getLookupName() {
		return "TopoCustomViewAPI";
	}

	protected String getKeyFieldName() {
		return "name";
	}

	public String[] getDefaultDisplayFields() {
		// Fields and labels are parallel arrays, so the same index names the same column; for
		// example, "isSNMP" is shown as "IsSnmp".
		return new String[] {"name", "ipAddress", "status", "type", "isSNMP", "netmask"};
	}

	public String[] getDefaultDisplayLabels() {
		return new String[] {"Name", "IpAddress", "Status", "Type", "IsSnmp", "NetMask"};
	}

	protected boolean isShowLatest() {
		return false;
	}
}
