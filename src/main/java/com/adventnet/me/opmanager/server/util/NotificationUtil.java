/*
 * Keeps the comma-separated notification profile list stored on each topology device in step with
 * callers' requests, and reads back what those profiles do. The write methods check a device out
 * of the topology store, rebuild its profile string and save it with updateObject. They unlock the
 * object themselves on the paths that leave without saving. The read methods turn each profile
 * name into an alert filter through the alert filter API and collect its first action's
 * properties. getAssignedDevices works the other way, finding with a SQL query the devices whose
 * list names a given profile.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.urlmonitor.UrlObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.AlertFilterAPI;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class NotificationUtil
{

    public NotificationUtil()
    {
    }

    /**
     * Replaces a device's whole profile list with the "name" property of each entry in profiles,
     * joined by commas in the hashtable's enumeration order; returns false when the device is not
     * found or any step throws.
     */
    public static boolean assignNotifications(String nodeName, Hashtable profiles)
    {
        try
        {
            TopoAPI topoAPI = (TopoAPI)OpManagerServerUtil.getAPI("TopoAPI");
            OpManagerObject omObj = (OpManagerObject)topoAPI.checkOut(nodeName);
            if(omObj == null)
                return false;
            StringBuffer notificationNames = new StringBuffer();
            String pName;
            for(Enumeration profileNames = profiles.keys(); profileNames.hasMoreElements();)
            {
                pName = (String)profileNames.nextElement();
                Properties notificationProperties = (Properties)profiles.get(pName);
                // A comma goes in before every entry after the first, so two named profiles "a"
                // and "b" give "a,b" or "b,a".
                if(notificationNames.length() > 0)
                    notificationNames.append(",");
                if(notificationProperties.getProperty("name") != null)
                    notificationNames.append(notificationProperties.getProperty("name"));
            }

            omObj.setProfile(notificationNames.toString());
            topoAPI.updateObject(omObj, true, true);
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Adds or removes one profile name on a device and returns a message rather than a flag. It
     * returns "already exists" or "does not exist" when the request changes nothing, a success
     * text after saving, null for an unknown device, and a fixed error text when anything throws.
     * Being static synchronized, it cannot interleave with the other synchronized method of this
     * class.
     */
    public static synchronized String appendNotificationForDevice(String nodeName, String notificationName, boolean isAppend)
    {
    	String success="";
        TopoAPI topoAPI = null;
        OpManagerObject omObj = null;
        try
        {
        	topoAPI = (TopoAPI)OpManagerServerUtil.getAPI("TopoAPI");
        	omObj = (OpManagerObject)topoAPI.checkOut(nodeName);
        if(omObj == null)
            return null;
        StringBuffer notificationNames = new StringBuffer();
        String notificationNamesInDB = omObj.getProfile();
        if(isAppend)
        {
            if(notificationNamesInDB != null)
                notificationNames.append(notificationNamesInDB);
            // The presence check runs only when a list is already stored, so on an empty list the
            // new name simply becomes the whole list.
            if(notificationNames.length() > 0)
            	if(isProfile(notificationNamesInDB,notificationName)){
            		// The object was checked out above, so leaving without updateObject has to
            		// release it here.
            		topoAPI.unlock(omObj);
            		return notificationName+" profile already exists";
            	}else
            		notificationNames.append(",");
            
            notificationNames.append(notificationName);
            success=notificationName+" profile successfully added";
        } else
        if(!isAppend)
        {
        	if(!isProfile(notificationNamesInDB, notificationName)){
        		topoAPI.unlock(omObj);
        		return notificationName+" profile does not exist";
        	}
        	// Removing "b" from "a,b,c" gives tokens [a, b, c], drops b and rejoins the rest as
        	// "a,c"; only the first copy of a repeated name is dropped.
        	StringTokenizer stk = new StringTokenizer(notificationNamesInDB, ",");
            ArrayList nfNames = new ArrayList();
            while(stk.hasMoreElements())
                nfNames.add(stk.nextElement());
            if(nfNames.contains(notificationName))
                nfNames.remove(notificationName);
            StringBuffer notificationNameBuf = new StringBuffer();
			// When the removed name was the only entry the buffer stays empty and the device is
			// saved with an empty profile string.
			if (!nfNames.isEmpty())
			{
				notificationNameBuf.append((String) nfNames.get(0));
				for (int i = 1; i < nfNames.size(); i++)
				{
					notificationNameBuf.append(",");
					notificationNameBuf.append((String) nfNames.get(i));
				}
			}
			
			success=notificationName+" profile successfully removed";
            notificationNames = notificationNameBuf;
        }
        
        
            omObj.setProfile(notificationNames.toString());
            topoAPI.updateObject(omObj, true, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Unlock only when the checkout itself succeeded; a failure while getting the API or
            // the object leaves nothing to release.
            if (topoAPI != null && omObj != null) 
            {
            	try 
            	{
            		topoAPI.unlock(omObj);
            	} 
            	catch (Exception e1) 
            	{
					e1.printStackTrace();
				}
            }
            return "Error while adding Notification profile";
        }
        return success;
    }
    /**
     * True only when profileName equals one whole comma-separated token, so "p" is not found in
     * "ap,b"; the tokenizer skips empty tokens between repeated commas.
     */
    private static boolean isProfile(String notificationNamesInDB, String profileName){
    	StringTokenizer stk = new StringTokenizer(notificationNamesInDB, ",");
        ArrayList profileNames = new ArrayList();
        while(stk.hasMoreElements())
            profileNames.add(stk.nextElement());
        if(profileNames.contains(profileName))
            return true;
        return false;
    }

    /**
     * Same add-or-remove edit as appendNotificationForDevice but reporting only true or false.
     * Appending does not check for an existing entry, so appending "a" to "a" stores "a,a".
     * Removing an absent name saves the list unchanged.
     */
    public static synchronized boolean appendNotification(String nodeName, String notificationName, boolean isAppend)
    {
        TopoAPI topoAPI = null;
        OpManagerObject omObj = null;
        try
        {
            topoAPI = (TopoAPI)OpManagerServerUtil.getAPI("TopoAPI");
        	omObj = (OpManagerObject)topoAPI.checkOut(nodeName);
        if(omObj == null)
            return false;
        StringBuffer notificationNames = new StringBuffer();
        String notificationNamesInDB = omObj.getProfile();
        if(isAppend)
        {
            if(notificationNamesInDB != null)
                notificationNames.append(notificationNamesInDB);
            if(notificationNames.length() > 0)
                notificationNames.append(",");
            notificationNames.append(notificationName);
        } else
        if(!isAppend)
        {
            StringTokenizer stk = new StringTokenizer(notificationNamesInDB, ",");
            ArrayList nfNames = new ArrayList();
            while(stk.hasMoreElements())
                nfNames.add(stk.nextElement());
            if(nfNames.contains(notificationName))
                nfNames.remove(notificationName);
            StringBuffer notificationNameBuf = new StringBuffer();
			if (!nfNames.isEmpty())
			{
				notificationNameBuf.append((String) nfNames.get(0));
				for (int i = 1; i < nfNames.size(); i++)
				{
					notificationNameBuf.append(",");
					notificationNameBuf.append((String) nfNames.get(i));
				}
			}
			
            notificationNames = notificationNameBuf;
        }
        
            omObj.setProfile(notificationNames.toString());
            topoAPI.updateObject(omObj, true, true);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (topoAPI != null && omObj != null)
            {
            	try
            	{
            		topoAPI.unlock(omObj);
            	}
            	catch (Exception e1)
            	{
            		e1.printStackTrace();
            	}
            }
            return false;
        }
        return true;
    }

    /**
     * True when the alert filter API returns a non-null array for the single name asked for, false
     * when it returns null or throws.
     */
    public static boolean checkAlreadyPresent(String name)
    {
        String filtersStr[] = {
            name
        };
        FilterObject result[] = new FilterObject[1];
        AlertFilterAPI alertfinewFilter = (AlertFilterAPI)OpManagerServerUtil.getAPI("AlertFilterAPI");
        try
        {
            result = alertfinewFilter.getFilters(filtersStr);
            if(result != null)
                OpManagerLogger.printLog(4, "in getFilterObjectFromFile fo.filtername--->" + result);
            else
                return false;
        }
        catch(Exception e1)
        {
            OpManagerLogger.printLog(4, "line no:1542 Exception while getting filterObject from file " + e1);
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Maps "ALARM_SUPPRESSION" to the suppression interval in whole hours as text, or "-1". Each
     * assigned profile then adds its first filter action's name mapped to that action's own
     * Properties object, not a string. Anything that throws ends the loop and returns what was
     * collected so far.
     */
    public static Properties getNotificationProps(String nodeName)
    {
        String profilesAssigned="";
        Properties notifications = new Properties();
        try
        {
            notifications.put("ALARM_SUPPRESSION", String.valueOf(getAlarmSuppression(nodeName)));
            TopoAPI topoAPI = (TopoAPI)OpManagerServerUtil.getAPI("TopoAPI");
            ManagedObject mo = topoAPI.getByName(nodeName);
            // URL monitors and other devices keep the profile list on different classes, so the
            // object is cast by its type string before reading.
            if(mo.getType().equals("URL"))
            	profilesAssigned = ((UrlObject)mo).getProfile();
            else
            	profilesAssigned = ((OpManagerObject)mo).getProfile();
            if(profilesAssigned == null)
                return notifications;
            StringTokenizer stk = new StringTokenizer(profilesAssigned, ",");
            
            while(stk.hasMoreTokens())
            {
                String profileName = (String)stk.nextElement();
                OpManagerLogger.printLog(4, "profile = " + profileName);
                FilterObject fo[] = getFilterObjectFromFile(profileName);
                // A profile whose filter lookup failed is skipped; only the first filter and its
                // first action are read.
                if(fo == null)
                    continue;
                FilterAction fa[] = fo[0].actions;
                OpManagerLogger.printLog(4, "action.name = " + fa[0].name);
                notifications.put(fa[0].name, fa[0].getProperties());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * Scans every event filter for the one named exactly like the node and decodes the interval
     * from its first action's name. It stops at the first match and returns -1 when none matches
     * or the action name has no suffix.
     */
    private static int getAlarmSuppression(String nodeName) throws Exception
    {
    	int suppInt = -1;
        EventFilterAPI eventFilterAPI = (EventFilterAPI)OpManagerServerUtil.getAPI("EventFilterAPI");
        FilterObject fo[] = eventFilterAPI.getCompleteList();
        FilterObject filterObj[] = fo;
        int i = 0;        
		for (int n = filterObj.length; i < n; i++)
        {
            FilterObject arr = filterObj[i];
            String foName = arr.filtername;
            OpManagerLogger.printLog(4, "foName = " + foName);
            String actionName = arr.actions[0].name;
            OpManagerLogger.printLog(4, "actionName = " + actionName);
            if(!foName.equals(nodeName))
                continue;
            if(actionName.length() > nodeName.length())
            {
                // the action name carries the suppression interval in milliseconds after the filter name
                String subString = actionName.substring(foName.length(), actionName.length());
                OpManagerLogger.printLog(4, "subString = " + subString);
                // For filter "r1" with action "r17200000" the suffix "7200000" gives 2 hours. The
                // division is on longs, so 5400000 truncates to 1 before Math.round sees it. A
                // non-numeric suffix throws out to the caller.
                long longval = Long.parseLong(subString);
                suppInt = Math.round(longval / 3600000L);
                OpManagerLogger.printLog(4, "suppInt = " + suppInt);
            }
            OpManagerLogger.printLog(4, "suppressInterval in reqHandler = " + suppInt);
            break;
        }
        return suppInt;
    }

    /**
     * Returns the API's array for one profile name, which may be null, or null when the lookup
     * throws; callers read element 0.
     */
    public static FilterObject[] getFilterObjectFromFile(String name)
    {
        String filtersStr[] = {
            name
        };
        FilterObject result[] = new FilterObject[1];
        AlertFilterAPI alertFineWFilter = (AlertFilterAPI)OpManagerServerUtil.getAPI("AlertFilterAPI");
        try
        {
            result = alertFineWFilter.getFilters(filtersStr);
            OpManagerLogger.printLog(4, "in getFilterObjectFromFile fo.filtername--->" + result);
        }
        catch(Exception e1)
        {
            OpManagerLogger.printLog(4, "line no:1542 Exception while getting filterObject from file " + e1);
            e1.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Returns Properties holding "list", a Vector of device names, and "displayList", a parallel
     * Vector of labels in display-name order.
     */
    public static Properties getAssignedDevices(String profileName)
    {
        Properties devicesNames = new Properties();
        // escape single quotes so the profile name cannot break out of the SQL literals
        String safeName = profileName == null ? null : profileName.replace("'", "''");
        // The four patterns match the name as the whole list, in the middle, at the end, or at the
        // start. "p" matches "p", "a,p,b", "a,p" and "p,b", but not "ap".
        // Rows are re-checked against the exact profile tokens, since LIKE treats some characters as wildcards.
        String sqlQuery = "select OpManagerObject.NAME, ManagedObject.DISPLAYNAME, OpManagerObject.PROFILE from OpManagerObject, " + "ManagedObject where ( OpManagerObject.PROFILE ='" + safeName + "' or OpManagerObject.PROFILE like '%," + safeName + ",%' " + "or OpManagerObject.PROFILE like '%," + safeName + "' or OpManagerObject.PROFILE like '" + safeName + ",%') and ManagedObject.NAME  = OpManagerObject.NAME " + "order by DISPLAYNAME";
        ResultSet rsProfiles = null;
        Vector devNames = new Vector();
        Vector dispNames = new Vector();
        try
        {
            String dispName;
            String devName;
        	rsProfiles = NmsUtil.relapi.query(sqlQuery);
            while(rsProfiles.next()){
            	if(!isProfile(rsProfiles.getString(3), profileName))
            		continue;
            	devName = rsProfiles.getString(1);
                dispName = rsProfiles.getString(2);
                devNames.add(devName);
                // A display name that differs from the device name is labelled with both, so
                // "Core" with name "sw1" shows as "Core [sw1]"; the two vectors stay
                // index-aligned.
                if(devName.equals(dispName))
                    dispNames.add(dispName);
                else
                	dispNames.add(dispName+" ["+devName+"]");
                
            }

        }
        catch(Exception exception) { 
        	// On a query error the lists collected so far are still returned, and close errors
        	// below are ignored.
        	exception.printStackTrace();
        }finally{
        	try{
        		if(rsProfiles!=null)
        			rsProfiles.close();
        	}catch(Exception ex){
        	}
        }
        devicesNames.put("list", devNames);
        devicesNames.put("displayList", dispNames);
        return devicesNames;
    }
}
