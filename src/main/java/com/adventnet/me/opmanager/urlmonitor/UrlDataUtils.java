/*
 * Manages URL monitors stored as UrlObject entries in the topology database, through one lazily
 * created instance that holds TopoAPI and PollAPI handles. Lookups and lists read objects from
 * TopoAPI and flatten them into Properties. addURL and modifyURL write the object and then set the
 * matching PolledData period, converting the caller's minutes to seconds; getURLDetails converts
 * the period back to minutes. Modify and delete check the object out first and unlock it only when
 * a step fails. Live test calls go to UrlDataHandler.
 */
package com.adventnet.me.opmanager.urlmonitor;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.TopoAPI;

import java.util.Properties;
import java.util.Vector;

public class UrlDataUtils{
    
    private TopoAPI topoAPI = null;
    private PollAPI pollAPI = null;
    private static UrlDataUtils urlDataUtils;

    private UrlDataUtils() {
        topoAPI = (TopoAPI)OpManagerServerUtil.getAPI("TopoAPI");
        pollAPI = (PollAPI)OpManagerServerUtil.getAPI("PollAPI");
    }


    /**
     * Creates the instance on the first call and returns that one afterwards, so the API lookups
     * in the constructor run once.
     */
    public static UrlDataUtils getInstance() {
         if (urlDataUtils==null) {
             urlDataUtils = new UrlDataUtils();
         }
         return urlDataUtils;
    }

    /**
     * Returns the object's own Properties with deviceName added. That value is the parent key, or
     * an empty string plus pollInterval in minutes when there is no parent. Any failure, such as
     * an unknown name or a missing polled entry, is printed and gives null.
     */
    public Properties getURLDetails(String name) {
        try {
            UrlObject uObj = (UrlObject)topoAPI.getByName(name);
            Properties p = uObj.getProperties();
            String parent = uObj.getParentKey();
            if (parent != null) 
                p.setProperty("deviceName",parent);
            else {
                p.setProperty("deviceName","");
                // The poll key joins "stat", the lower-cased trimmed name and a fixed suffix with
                // tabs. The period is in seconds, and integer division gives minutes: 300 becomes
                // 5 and 90 becomes 1.
                String key = "stat"+"\t"+name.toLowerCase().trim()+"\t"+"2.2.1.16";
                p.setProperty("pollInterval",String.valueOf(pollAPI.getPolledData(key).getPeriod()/60));
            }
            return p;
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each entry holds url (the object name) and displayName. If an exception occurs partway
     * through the loop, the entries already added are still returned.
     */
    public Vector getURLList() {
        Vector urlList = new Vector();
        try {
            Properties props = new Properties();
            props.setProperty("type","URL");
            Vector objs = topoAPI.getObjects("UrlObject",props);
            for (int i=0; i<objs.size(); i++) {
                UrlObject uObj = (UrlObject)objs.elementAt(i);
                Properties p = new Properties();
                p.setProperty("url",uObj.getName());
                p.setProperty("displayName",uObj.getDisplayName());
                urlList.addElement(p);
            }
            return urlList;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return urlList;
    }
    
    
    public Vector getURLList(String devName) {
        Vector urlList = new Vector();
        try {
            Properties props = new Properties();
            props.setProperty("type","URL");
            // A null or empty device name becomes the literal criterion NULL, so the query always
            // carries a parentKey filter.
            if((devName != null) && !devName.equals("")){props.setProperty("parentKey",devName);}else{props.setProperty("parentKey","NULL");}
            Vector objs = topoAPI.getObjects("UrlObject",props);
            for (int i=0; i<objs.size(); i++) {
                UrlObject uObj = (UrlObject)objs.elementAt(i);
                Properties p = new Properties();
                p.setProperty("url",uObj.getName());
                p.setProperty("displayName",uObj.getDisplayName());
                urlList.addElement(p);
            }
            return urlList;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return urlList;
    }
    
    
    /**
     * A missing or non-numeric pollInterval makes parseInt throw before anything is stored. Every
     * exception yields null; otherwise the result string from TopoAPI is returned.
     */
    public String addURL(Properties p) {
        String result = null;
        try {
            String dispName = p.getProperty("urlName");
            String devName = p.getProperty("deviceName");
            // Intranet becomes Intranet_URL. The poll key below uses this name, not the display
            // name.
            String name = dispName+"_URL";
            int pollInterval = Integer.parseInt(p.getProperty("pollInterval")); //pollinterval in min
            
            // Writes into the caller's Properties, which then become the object's properties.
            p.setProperty("type","URL");
            
            UrlObject uObj = new UrlObject();
            uObj.setName(dispName+"_URL");
            uObj.setDisplayName(dispName);
            
            uObj.setTester("usertest");
            uObj.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerUrlStatusPoller");
            uObj.setStatusPollEnabled(false);
            
            uObj.setProperties(p);
            
            if (devName != null && !devName.trim().equals("")){
                uObj.setParentKey(devName);
            }
            
            result = topoAPI.addObject(uObj,true,true);
            // The period is set only when the add did not report an existing entry; a pollInterval
            // of 5 stores 300 seconds.
            if (result.indexOf("Already Exists in database") == -1) {
                String key = "stat"+"\t"+name.toLowerCase().trim()+"\t"+"2.2.1.16";
                PolledData pd = pollAPI.getPolledData(key);//In sec
                pd.setPeriod(pollInterval*60);  //min to sec
                pollAPI.modifyPoll(pd);
            }
       }
       catch(Exception e) {
           e.printStackTrace();
           return null;
       }
       return result;
    }

    /**
     * The interval is parsed before checkOut, so a bad value fails while nothing is locked. The
     * poll period is updated even when updateObject returns false.
     */
    public boolean modifyURL(Properties p) {
        boolean result = true;
        UrlObject uObj = null;
        try {
            String name = p.getProperty("name");
            int pollInterval = Integer.parseInt(p.getProperty("pollInterval")); //pollinterval in min
            
            uObj = (UrlObject)topoAPI.checkOut(name,5);
            uObj.setProperties(p);
            
            result = topoAPI.updateObject(uObj,true,true);

            String key = "stat"+"\t"+name.toLowerCase().trim()+"\t"+"2.2.1.16";
            PolledData pd = pollAPI.getPolledData(key);//In sec
            pd.setPeriod(pollInterval*60);  //min to sec
            pollAPI.modifyPoll(pd);
        }
        catch(Exception e) {
            // A null uObj means checkOut itself threw, so there is nothing to unlock. Errors from
            // unlock are ignored so that the original failure still returns false.
            if (uObj != null) {
                try {
                    topoAPI.unlock(uObj);
                }
                catch (Exception e1) {}
            }
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean deleteURL(String name) {
        boolean result = true;
        UrlObject uObj = null;
        try {
            uObj = (UrlObject)topoAPI.checkOut(name,5);
            topoAPI.deleteObject(uObj,true,true);
        }
        catch(Exception e) {
            if (uObj != null) {
                try {
                    topoAPI.unlock(uObj);
                }
                catch (Exception e1) {}
            }
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private String getKey(String urlName){
        return  "stat"+"\t"+urlName.toLowerCase().trim()+"\t"+"2.2.1.16";
    }
    
    /**
     * On any exception, the empty Properties created here is returned rather than null; checkUrl
     * follows the same rule.
     */
    public Properties testUrl(String urlName) {
        Properties props = new Properties();
        try {
            UrlObject uObj = (UrlObject)topoAPI.getByName(urlName);
            props = UrlDataHandler.getInstance().getUrlData(uObj);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return props;
    }

    public Properties checkUrl(Properties props) {
        Properties outProps = new Properties();
        try {
            outProps = UrlDataHandler.getInstance().checkUrlData(props);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return outProps;
    }    
}
