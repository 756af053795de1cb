/*
 * Wraps a user-supplied filter class, given by its fully qualified name, as a filter action that
 * can be stored and configured through properties. The class name comes in through setProperties
 * or decodeObj, and init must run afterwards to load the class reflectively and call its own init.
 * Both runAction overloads pass events and alerts to the loaded client. If no client was loaded,
 * they return the input unchanged. encodeObj and decodeObj share a two-string format: the
 * inherited name, then the class name.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserFilter extends FilterAction
{
	/**
	 * Fully qualified name of the client class. While it is still empty, init cannot load a class,
	 * and runAction passes input through.
	 */
	String userclass = "";
	FilterClient fclient = null;
	/**
	 * Results of the last runAction calls. Each call overwrites them, so they are shared by every
	 * caller of this instance.
	 */
	Event evt = null;
	Alert alt = null;

	public UserFilter()
	{
	}

	public void init()
	{
        try {
            // The class needs a public no-argument constructor. A failure to load or cast it is
            // reported and leaves fclient unchanged. A failure inside the client's own init leaves
            // fclient already assigned.
            Class cls = Class.forName(userclass);
            if(cls == null) {
				CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("No user filter class found:") + userclass);
                return;
            }
            fclient = (FilterClient)cls.newInstance();
            fclient.init();
        } catch(Exception ex) {
			CommonUtilCarrier.getInstance().showError(CommonUtilCarrier.getInstance().GetString("Error instantiating user FilterClient class:")+ex);
        }
	}

	public Event runAction(Event event)
	{
		if(fclient != null)
                	evt = fclient.filter(event);
		else
			evt = event;
		return evt;
	}

	public Alert runAction(Alert alert)
	{
		if(fclient != null)
                        alt = fclient.filter(alert);
                else
                        alt = alert;
		return alt;	
	}

	/**
	 * Writes name and then userclass with writeUTF, each as a two-byte length followed by modified
	 * UTF-8. Returns null if writing fails.
	 */
	public byte[] encodeObj()
    {
		ByteArrayOutputStream bout = new ByteArrayOutputStream(100);
        DataOutputStream dout = new DataOutputStream(bout);
        byte[] curobjbytes = null;
		try {
			dout.writeUTF(name);
			dout.writeUTF(userclass);
			dout.flush();
			curobjbytes = bout.toByteArray();
		} catch(IOException ioex) {
			CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error encoding Parsers:")+ioex);
		} finally {
			try {
                bout.reset();
                bout.close();
                dout.close();
            } catch(IOException ie) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ie);
            }
		}
		return curobjbytes;
    }

    /**
     * Reads the two strings in the order encodeObj wrote them. Truncated input makes readUTF throw
     * an EOFException to the caller.
     */
    public void decodeObj(byte[] encodedbytes) throws IOException
	{
		ByteArrayInputStream bin = new ByteArrayInputStream(encodedbytes);
        DataInputStream din = new DataInputStream(bin);
		name = din.readUTF();
		userclass = din.readUTF();
		din.close();
    }

	public java.util.Properties getProperties()
	{
		java.util.Properties props = new java.util.Properties();
		props.put("name", name);
		props.put("userclass", userclass);
		return props;
	}

	public void setProperties(java.util.Properties props)
    {
        java.util.Enumeration propnames = props.propertyNames();
        while(propnames.hasMoreElements())
        {
            String prop = (String)propnames.nextElement();
            // Only the keys name and userclass are used and all others are ignored. A key absent
            // from props leaves its field as it was.
            String propval = (String)props.get(prop);
            if(prop.equals("name"))
                name = propval;
            if(prop.equals("userclass"))
                userclass = propval;
        }
    }

}
