/*
 * Handles each topology event in up to four independent blocks, so a failure in one is logged and
 * the rest still run. Added objects flush cached business view symbols onto the map; updates
 * either re-check category or add interface symbols for routers that just became SNMP-enabled;
 * type changes reset symbol icons; deleted URL objects lose their poll alarm; and manage-state
 * changes on servers are copied to their URL children.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.businessview.BusinessViewRuntime;
import com.adventnet.me.opmanager.server.category.CategoryHandler;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.urlmonitor.UrlObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Listens to topology updates and keeps business view symbols, map symbols, category handling,
 * URL monitor alarms and URL object managed states in step with them.
 */

public class OpManagerTopoListener implements TopoActionListener {

    /**
     * Resolved once in the constructor; the map and topology lookups are redone lazily by the
     * getters if still null.
     */
    private TopoAPI topoAPI = null;
    private MapAPI mapAPI = null;
    private AlertAPI alertAPI = null;
    private CategoryHandler handler = null;
    
    public OpManagerTopoListener() {
        topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        mapAPI = (MapAPI) NmsUtil.getAPI("MapAPI");
        alertAPI = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        handler = CategoryHandler.getInstance();
    }

    public void update(TopoNotificationEvent event) {
    	Vector modifiedKeys = event.getModifiedPropertyKeys();
    	BusinessViewRuntime bvRuntime = BusinessViewRuntime.getInstance();
        try {
            // Symbols waiting in the business view cache are added only when some object is added,
            // and the cache is reset afterwards.
            if (event.getUpdateType().equals("Added") && BusinessViewRuntime.bvSymbolsCache.size() > 0) {
                ManagedObject newObject = event.getNewManagedObject();
                Hashtable symbolsCache = BusinessViewRuntime.bvSymbolsCache;
                Enumeration symbolNames = symbolsCache.keys();
                while(symbolNames.hasMoreElements()){
                    String symbolName = (String)symbolNames.nextElement();
                    Properties symbolProps = (Properties)symbolsCache.get(symbolName);
                    getMapAPI().addSymbol(symbolName, symbolProps);
                }
                bvRuntime.initializeBVSymbolsCache();//flush the cache
            }
            else if(event.getUpdateType().toLowerCase().indexOf("update") != -1){
            	if(modifiedKeys!=null){
            		// A category change goes only to the category handler; every other modified
            		// key set goes to the router refresh check.
            		if(modifiedKeys.contains("category"))
                    {
                        handler.categoryChecker(event.getOldManagedObject(), event.getNewManagedObject());
                    }
            		else{
            			this.doThingsForRouterRefresh((ManagedObject)event.getOldManagedObject(),(ManagedObject)event.getNewManagedObject(),modifiedKeys);
            		}
            	}
            }
        } catch (Exception e) {
        	OpManagerLogger.printLog(4 , "Expception while adding symbols for business view "+ e);
            e.printStackTrace();
        }       
        
        try
        	{
        		if (event.getUpdateType().equalsIgnoreCase("Property Update")) {
        			ManagedObject newObject = event.getNewManagedObject();
        			// A null modifiedKeys throws here and is caught and logged by this block.
        			if (modifiedKeys.contains("type")){
        				Enumeration symbolNames = getMapAPI().getSymbolNamesAssociatedWithObject("symbol",newObject.getName()).elements();
        				while(symbolNames.hasMoreElements()){
        					String temp = symbolNames.nextElement().toString();
        					// Each associated symbol entry is "name<TAB>id"; the text before the
        					// tab is the symbol name and the rest its id.
        					String symbolName = temp.substring(0, temp.indexOf("\t"));
        					String id = temp.substring(temp.indexOf("\t")+1,temp.length());
        					Properties temps = new Properties();
        					temps.setProperty("name", symbolName);
        					// The icon name is set to the string "null", not a null value.
        					temps.setProperty("iconName", "null");
        					getMapAPI().updateSymbol(id, temps);
        				}
        			}
        		}
        	}
        catch (Exception e) {
        		OpManagerLogger.printLog(4, "Expception while setting iconname to the map symbols during type update " + e);
			e.printStackTrace();
		}

        try{
            if(event.getUpdateType().equals("Deleted"))
                {
                    ManagedObject old = event.getOldManagedObject();
                    if(old instanceof UrlObject)
                        {
                            // The URL monitor's alarm is looked up by the object name plus "_Poll"
                            // and deleted only if it exists.
                            String alarmName = old.getName() + "_Poll";
                            Alert deletedAlert = alertAPI.checkOutIfAvailable(alarmName);
                
                            if(deletedAlert != null)
                                {
                                    alertAPI.deleteAlert(deletedAlert, true);
                                }
                        }
                }
        }

        catch(Exception g){
            OpManagerLogger.printLog(1, "Expception while deleting alarm to the UrlObject "+ g);
            g.printStackTrace();
        }
        
        try{
            if(event.getUpdateType().equals("Manage Update"))
                {
                  ManagedObject old = event.getOldManagedObject();
                  ManagedObject newObject = event.getNewManagedObject();
                  // Only objects whose category is exactly Server propagate their managed state.
                  if(old.getProperties().containsKey("category") && 
                    ((String)old.getProperties().getProperty("category")).equals("Server"))
                   {
                        OpManagerLogger.printLog(4, "Old MO Managed = "+old.getManaged());
                        OpManagerLogger.printLog(4, "New MO Managed = "+newObject.getManaged());
                        Properties props = new Properties();
                        props.setProperty("parentKey", old.getName());
                        props.setProperty("type", "URL");
                        // Children are found by parentKey equal to the server name and type URL.
                        Vector v = getTopoAPI().getObjectNamesWithProps(props);
                        if(v != null)
                         {
                          for(int i=0; i<v.size(); i++)
                            {
                                  // A failure on one URL object is printed and the loop goes on
                                  // with the rest.
                                  try{
                                    getTopoAPI().setManaged(v.elementAt(i).toString(), newObject.getManaged());
                                }
                            catch(Exception e)
                            {
                                System.out.println("Error while updating the URL Object "+e.getMessage());
                            }
                          }
                        }
                    }
		}
       }
		catch(Exception e)
         {
               e.printStackTrace();
         }
    }
	/**
	 * Acts only when isSNMP changed and both versions are OpManagerObjects that are routers, with
	 * SNMP off before and on after; interface symbols built by the category handler are then added
	 * to the map in one call.
	 */
	private void doThingsForRouterRefresh(ManagedObject oldMO,ManagedObject newMO,Vector modifiedKeys)
	{
		if(modifiedKeys.contains("isSNMP") && oldMO !=null && newMO !=null && oldMO instanceof OpManagerObject && newMO instanceof OpManagerObject)
		{
			OpManagerObject newOpMO = (OpManagerObject)newMO;
			OpManagerObject oldOpMO = (OpManagerObject)oldMO;
				// a router that has just become SNMP-enabled gets its interface symbols added
				if(newOpMO.getIsRouter() && oldOpMO.getIsRouter() && newOpMO.getIsSNMP() && !oldOpMO.getIsSNMP())
				{
					Vector objects = new Vector();
					
					try{
						handler.addRouterIfSymbols(newOpMO,getMapAPI(),objects);
						getMapAPI().addObjects("com.adventnet.nms.mapdb.MapSymbol", objects);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				
				}
			
		}
	}

    /**
     * Returns the cached map API, fetching it again only if it is null.
     */
    private MapAPI getMapAPI() {
        if (null == mapAPI) {
            mapAPI = (MapAPI) NmsUtil.getAPI("MapAPI");
        }
        return mapAPI;
    }

    private TopoAPI getTopoAPI() {
        if (null == topoAPI) {
            topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        }
        return topoAPI;
    }

}
