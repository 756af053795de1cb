/*
 * Keeps map symbols and containers for managed devices in step with each device's category, type,
 * display name, address and SNMP flag, and moves the device's status poll onto the polling policy
 * mapped to its category. Map filtering and event handling both send each symbol's properties
 * through updateProps, and event handling then calls updatePollPolicy. The constructor loads two
 * category maps and waits until the topology, poll and alert APIs can be fetched, and
 * updatePollPolicy depends on the poll API and policy map set there. getInstance hands out one
 * lazily built shared instance, but the public constructor can also be called directly.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.me.opmanager.server.util.CategoryInfoParser;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.mapdb.ExtendedMapFilter;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.mapdb.MapContainer;
import com.adventnet.nms.mapdb.MapLink;
import com.adventnet.nms.mapdb.MapSymbol;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class PropertyUpdateMapFilter implements ExtendedMapFilter {
	/**
	 * Category name to category info, loaded once at construction; the menu map is not read again
	 * in this class.
	 */
	private Map categoryMenuMap = null;
	private Map categoryPolicyMap = null;
	private TopoAPI topoAPI = null;
	private PollAPI pollAPI = null;
	private AlertAPI alertAPI = null;
	private static PropertyUpdateMapFilter pumf = null;
	
	public static PropertyUpdateMapFilter getInstance() {
		if(pumf == null)
			pumf = new PropertyUpdateMapFilter();
		return pumf;
	}

	/**
	 * If the parser or any API lookup throws, the catch only logs it, so later fields in the chain
	 * stay null.
	 */
	public PropertyUpdateMapFilter() {
		try {
			categoryMenuMap = CategoryInfoParser.getInstance().getAllCategoryInfoFor("MENU");
			categoryPolicyMap = CategoryInfoParser.getInstance().getAllCategoryInfoFor("POLLINGOBJECT");
			// Retries every 50 ms until the registry returns the API, so construction blocks for
			// as long as the API is not registered.
			while(topoAPI == null) {
				topoAPI = (TopoAPI) com.adventnet.nms.util.NmsUtil.getAPI("TopoAPI");
				Thread.sleep(50);
			}
			while(pollAPI == null) {
				pollAPI = (PollAPI) com.adventnet.nms.util.NmsUtil.getAPI("PollAPI");
				Thread.sleep(50);
			}
			while(alertAPI == null) {
				alertAPI = (AlertAPI) com.adventnet.nms.util.NmsUtil.getAPI("AlertAPI");
				Thread.sleep(50);
			}

		} catch (Exception e) {
			OpManagerLogger.printErr(2,"Exception ",e);
		}
	}
	
	/**
	 * Edits qualifying symbols in place and returns the same vector; for any object that is not
	 * the device subtype the vector comes back untouched.
	 */
	public Vector filterMapSymbols(Vector v, ManagedObject mObject,
			MapAPI mapAPI) throws NmsStorageException,
			UserTransactionException {
		if(!(mObject instanceof OpManagerObject))
			return v;
		OpManagerObject opMObject = (OpManagerObject) mObject;
		MapSymbol ms = null;
		for(int i = 0;i<v.size();i++) {
			Object o = v.elementAt(i);
			if(o==null)
				continue;
			// Links are skipped; containers are flagged so server containers get an icon instead
			// of a type.
			if(o instanceof MapSymbol && !(o instanceof MapLink)) {
				ms = (MapSymbol) o;
				Properties mp = ms.getProperties();
				mp = updateProps(mp,(o instanceof MapContainer),opMObject);
				// Applied after updateProps, so this icon overrides any server icon chosen there.
				if(opMObject.getCategory().equals("DomainController")) {
					mp.setProperty("iconName","DomainController.gif");
				}
				ms.setProperties(mp);
			}
		}
		return v;
	}

	/**
	 * Only property and status update events are handled; any other event name, or a plain managed
	 * object, returns at once.
	 */
	public void update(String eventName, ManagedObject mObject, MapAPI mapAPI) {
		if(!eventName.equals("Property Update") && !eventName.equals("Status Update")) {
			return;
		}
		else if(!(mObject instanceof OpManagerObject)) {
			return;
		}
		OpManagerObject opmObject = (OpManagerObject) mObject;
		try {
			Properties props = new Properties();
			props.setProperty("name",mObject.getName());
			
			// Each entry is a "name\tid" string split at its first tab; an entry with no tab makes
			// substring throw, which the catch logs and which skips the remaining symbols and the
			// poll update.
			Vector vc = mapAPI.getSymbolNamesAssociatedWithObject("symbol",mObject.getName());
			Enumeration en = vc.elements();
			String symbolName = null;
			String temp = null;
			String symbolid = null;
			while(en.hasMoreElements()) {
				temp = en.nextElement().toString();
				symbolName = temp.substring(0,temp.indexOf("\t"));
				symbolid = temp.substring(temp.indexOf("\t")+1,temp.length());
				// A fresh set holding only the name is passed, so updateSymbol receives just the
				// recomputed keys, and the router rule in updateProps can test the name.
				Properties mp = new Properties();
				mp.setProperty("name",symbolName);
				updateProps(mp,false,opmObject);
				mapAPI.updateSymbol(symbolid,mp);
			}
			vc = mapAPI.getSymbolNamesAssociatedWithObject("container",mObject.getName());
			en = vc.elements();
			String containerName = null;
			while(en.hasMoreElements()) {
				temp = en.nextElement().toString();
				containerName = temp.substring(0,temp.indexOf("\t"));
				symbolid = temp.substring(temp.indexOf("\t")+1,temp.length());
				Properties mp = new Properties();
				mp.setProperty("name",containerName);
				updateProps(mp,true,opmObject);
				mapAPI.updateContainer(symbolid,mp);
			}
			updatePollPolicy(opmObject);
		} catch(Exception e) {
			OpManagerLogger.printErr(2,"Exception while updating mapsymbol in PropertyUpdateMapFilter" ,e);
		}
	}
	
	public Properties updateProps(Properties mp,boolean isContainer,OpManagerObject opmObject) {
		String category = opmObject.getCategory();
		String type = opmObject.getType();
		String label = opmObject.getDisplayName();
		String ipaddress = opmObject.getIpAddress();
		if(category.equals("Router")) {
			String name = (String)mp.get("name");
			if(!name.startsWith("IF")) {
				mp.setProperty("label",label + "&" + ipaddress);
			}
		}
		else {
			mp.setProperty("label",label + "&" + ipaddress);
			if(category.equals("Desktop")) {
				mp.setProperty("type",type);
			}
			else if(category.equals("Server")) {
				if(isContainer == true) {
					String serverType = opmObject.getType();
					if(serverType.equals("Windows 2000"))
						mp.setProperty("iconName","map_server_win2k.png");
					else if(serverType.equals("Windows XP"))
						mp.setProperty("iconName","map_server_winXP.png");
					else if(serverType.equals("Windows 2003"))
						mp.setProperty("iconName","map_server_win2003.png");
					else if(serverType.equals("Windows NT"))
						mp.setProperty("iconName","map_server_nt.png");
					else if(serverType.equals("Linux"))
						mp.setProperty("iconName","map_server_linux.png");
					else if(serverType.equals("Solaris"))
						mp.setProperty("iconName","map_server_solaris.png");
					else if(serverType.equals("Macintosh"))
						mp.setProperty("iconName","map_server_mac.png");
					else
						mp.setProperty("iconName","map_server.png");
					
				}
				else
					mp.setProperty("type",type);
			}
		}
		// Rendering code is "1" for SNMP devices and "2" otherwise, for every category.
		if(opmObject.getIsSNMP())
			mp.setProperty("renderingCode","1");
		else 
			mp.setProperty("renderingCode","2");
		OpManagerLogger.printLog(4,"########### Updating property " + mp + "   " + category + "   " + type + "   " + label +"   "+ ipaddress);
		return mp;
		
	}
	
	public void updatePollPolicy(OpManagerObject opObject) {
		String ipAddress = opObject.getName();
		String category = opObject.getCategory();
		String resID = "stat\t"+ipAddress.trim()+"\t"+"2.2.1.16";
		PolledData pdata = null;
		try {
			pdata = pollAPI.getPolledData(resID);
			if(pdata == null) {
				return;
			}
			// An unmapped category makes get return null and toString throw, which the catch
			// prints.
			if(pdata.getPolicyName().equals(CategoryInfoParser.getInstance().getAllCategoryInfoFor("POLLINGOBJECT").get(category).toString())) {
				return;
			}
			Properties colInfo = pdata.getProperties();
			// Stays -1 when the policy gives no usable interval, and then the poll's existing
			// period is kept.
			int pollingPeriod = -1;
			int pollRetryCount = 1;
			String policyName = categoryPolicyMap.get(category).toString();
			colInfo.setProperty("policyName",policyName);
			Properties poProps = OpManagerServerUtil.getPollingObjectProperties(policyName);
			boolean pollingStatus = true; 
			if(poProps != null) {
				pollingPeriod = getPollingInterval(poProps);
				if(pollingPeriod != -1) {
					colInfo.setProperty("period",""+pollingPeriod);
				}
				pollingStatus = getPollingStatus(poProps);
				colInfo.setProperty("active",String.valueOf(pollingStatus));
			}
			pdata.setProperties(colInfo);
			pollAPI.modifyPoll(pdata, false);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns CommonCriteria's pollingPeriod as an int, e.g. "300" gives 300; a missing criteria
	 * set, missing key (parseInt of null throws) or non-numeric text gives -1.
	 */
	private int getPollingInterval(Properties poProps) {
		Properties commonCrit = (Properties)poProps.get("CommonCriteria");
		
		if(commonCrit != null) {
			String pollingInterval = commonCrit.getProperty("pollingPeriod");
			try {
				return Integer.parseInt(pollingInterval);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}	
	
	/**
	 * Reads Active from the first CollectionCriteria entry; an absent list, entry or key counts as
	 * active. Boolean parsing is true only for "true" in any case, so "yes" gives false.
	 */
	private boolean getPollingStatus(Properties poProps) {
		Vector pollCrit = (Vector) poProps.get("CollectionCriteria");
		if(pollCrit != null && pollCrit.size() > 0) {
			Properties props = (Properties) pollCrit.elementAt(0);
			if(props != null) {
				String active = props.getProperty("Active");
				if(active == null) {
					return true;
				}
				try {
					return new Boolean(active).booleanValue();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
