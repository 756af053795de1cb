/*
 * Works out a discovered device's operating system and category on its own thread, then stores the
 * device in the topology. Each constructor counts the new task in a class-wide counter and starts
 * the thread at once, and run lowers the counter at its end, so getNoOfTasks reports the tasks in
 * progress. run reads SNMP data already on the object, or else a telnet login banner. It then adds
 * the device or, when it already exists, merges the new findings into it through getUpdatedObject.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.telnet.TelnetSession;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class OSFinder extends Thread
{

    private OpManagerObject empObj = null;
    /**
     * Changed only in blocks locked on OSFinder.class, the same lock getNoOfTasks takes as a
     * static synchronized method.
     */
    private static int noOfTasks = 0;
    public static final int MAX_NO_OF_TASKS = 5;

    public OSFinder(ManagedObject tObj, TopoAPI api)
    {
        // start is the last step, so run always sees empObj already set.
        synchronized(OSFinder.class) { noOfTasks++; }
        empObj = (OpManagerObject)tObj;
        start();
    }

    public OSFinder(ManagedObject tObj)
    {
        synchronized(OSFinder.class) { noOfTasks++; }
        empObj = (OpManagerObject)tObj;
        start();
    }

    public void run()
    {
        String temp = null;
        String MOType = empObj.getType();
        String category = empObj.getCategory();
        // For SNMP devices other than printers and switches, a router flag is cleared for Windows,
        // Linux and Solaris types; for any other type the category becomes "Router". A non-router
        // takes its type from sysDescr, and an empty sysDescr clears the type.
        if(empObj.getIsSNMP())
        {
            if(!category.equals("Printer") && !category.equals("Switch"))
                if(empObj.getIsRouter())
                {
                    OpManagerLogger.printLog(4, "MOType  " + MOType);
                    if(MOType.startsWith("Windows") || MOType.equals("Linux") || MOType.equals("Solaris"))
                        empObj.setIsRouter(false);
                    else
                        category = "Router";
                } else
                {
                    String sysDescr = empObj.getSysDescr();
                    if(sysDescr != null && !sysDescr.trim().equals(""))
                    {
                        if(sysDescr.indexOf("SunOS") != -1)
                            MOType = "Solaris";
                        else
                        if(sysDescr.indexOf("Windows") != -1)
                            try { MOType = getWindowsVersion(sysDescr); } catch(Exception e) { }
                    }
                    else
                        MOType = "";
                }
        } else
        {
            // Without SNMP, a telnet login on port 23 with a 500 ms timeout is used only to read
            // the banner, tested for Windows or Microsoft, then Sun, then Linux. Any failure
            // disconnects and keeps the type found so far.
            TelnetSession ts = new TelnetSession();
            try
            {
                ts.connect(empObj.getIpAddress(), 23);
                ts.setSocketTimeout(500);
                ts.setPrompt("login");
                ts.login(null, null);
                String msg = ts.getLoginMessage();
                if(msg.indexOf("Windows") != -1 || msg.indexOf("Microsoft") != -1)
                    MOType = getWindowsVersion(msg);
                else
                if(msg.indexOf("Sun") != -1)
                    MOType = "Solaris";
                else
                if(msg.indexOf("Linux") != -1)
                    MOType = "Linux";
                ts.disconnect();
            }
            catch(Exception e)
            {
                try
                {
                    ts.disconnect();
                }
                catch(Exception e2) { }
            }
        }
        // Empty results fall back to type "Unknown" and category "Desktop"; the type is written as
        // both type and OS.
        if(MOType == null || MOType.trim().equals(""))
    	  MOType = "Unknown";
        if(category == null || category.trim().equals(""))
        	category = "Desktop";
        empObj.setCategory(category);
        empObj.setType(MOType);
        empObj.setOS(MOType);
        
        try
        {
        	empObj.setEncoding(NmsUtil.getParameter("CHAR_ENCODING"));
            // A false result is taken to mean the device already exists, so the stored copy is
            // fetched and compared.
            if(!NmsWrapperUtil.getTopoAPI().addObject(empObj))
            {
                TopoObject tempObj = (TopoObject)NmsWrapperUtil.getTopoAPI().getByName(empObj.getName());
                Properties props = tempObj.getProperties();
                if(getUpdatedObject(tempObj, empObj))
                {
                	// When the stored encoding matches the configured CHAR_ENCODING the merged
                	// object is saved directly; otherwise an SNMP device first has its sysDescr
                	// refreshed.
                	if(((OpManagerObject)tempObj).getEncoding().equals(NmsUtil.getParameter("CHAR_ENCODING")))
                		NmsWrapperUtil.getTopoAPI().updateObject(empObj, false, false);
                	else{
                		if(empObj.getIsSNMP())
                        OpManagerServerUtil.updateSysDescr(empObj);
                		NmsWrapperUtil.getTopoAPI().updateObject(empObj, false, false);
                	}
                }
            }
        }
        catch(Exception ex)
        {
            OpManagerLogger.printErr(2, "Unable to Add Object " + empObj.getName(), ex);
        }
        synchronized(OSFinder.class) { noOfTasks--; }
    }

    /**
     * True when the new object has a changed IP address, a known new type, or SNMP newly on. It
     * then strips those keys and "name" from the stored object's properties and passes the rest to
     * newObj.setProperties, leaving the replaced keys out of that call.
     */
    private boolean getUpdatedObject(TopoObject existing, TopoObject newObj)
    {
        boolean isDirty = false;
        Properties newProps = existing.getProperties();
        if(!existing.getIpAddress().equals(newObj.getIpAddress()))
        {
            newProps.remove("parentNet");
            newProps.remove("ipAddress");
            newProps.remove("netmask");
            newProps.remove("isDHCP");
            newProps.remove("hostNetmask");
            try
            {
                Properties props = new Properties();
                props.setProperty("interfaceName", newObj.getName());
                // Services whose interfaceName is this device's name are checked out, pointed at
                // the new address and saved by the loop's update step. Errors here are only
                // printed, and the address change still counts.
                Vector interfaces = NmsWrapperUtil.getTopoAPI().getObjectNamesWithProps(props);
                if(interfaces != null)
                {
                    Enumeration en = interfaces.elements();
                    InetService service;
                    for(; en.hasMoreElements(); NmsWrapperUtil.getTopoAPI().updateObject(service, true, true))
                    {
                        String name = (String)en.nextElement();
                        service = (InetService)NmsWrapperUtil.getTopoAPI().checkOut(name);
                        service.setTargetAddress(newObj.getIpAddress());
                    }

                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            isDirty = true;
        }
        // A new type of "Unknown" never replaces a known one, and SNMP turning off is not treated
        // as a change.
        if(!existing.getType().equals(newObj.getType()) && !newObj.getType().equals("Unknown"))
        {
            newProps.remove("OS");
            newProps.remove("type");
            isDirty = true;
        }
        if(existing.getIsSNMP() != newObj.getIsSNMP() && newObj.getIsSNMP())
        {
            newProps.remove("isSNMP");
            newProps.remove("version");
            newProps.remove("snmpport");
            newProps.remove("community");
            newProps.remove("writeCommunity");
            newProps.remove("userName");
            newProps.remove("contextName");
            newProps.remove("sysName");
            newProps.remove("sysDescr");
            newProps.remove("sysOID");
            newProps.remove("isRouter");
            isDirty = true;
        }
        if(isDirty)
        {
            newProps.remove("name");
            newObj.setProperties(newProps);
        }
        return isDirty;
    }

    /**
     * Reads the number after the first token equal to "version", ignoring case. At least 5.2 gives
     * "Windows 2003", 5.1 "Windows XP", 5.0 "Windows 2000", a negative value "Windows 95", and
     * anything else "WindowsNT". With no such token, version stays 0 and the result is
     * "WindowsNT". A token Float cannot parse, such as "5.1.2600", throws.
     */
    String getWindowsVersion(String sysDescr)
    {
        float version = 0.0F;
        String temp = null;
        StringTokenizer st = new StringTokenizer(sysDescr);
        while(st.hasMoreTokens())
        {
            if(st.nextToken().compareToIgnoreCase("version") == 0)
            {
                version = (new Float(st.nextToken())).floatValue();
                break;
            }
        }

        String winVersion = "Windows 2000";
        if(version < 0.0F)
            winVersion = "Windows 95";
        else
        if(version >= 5.2F)
            winVersion = "Windows 2003";
        else
        if(version >= 5.1F)
            winVersion = "Windows XP";
        else
        if(version >= 5.0F)
            winVersion = "Windows 2000";
        else
            winVersion = "WindowsNT";
        return winVersion;
    }

    public static synchronized int getNoOfTasks()
    {
        return noOfTasks;
    }

    public static void main(String args[])
    {
    }

}
