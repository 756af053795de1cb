/*
 * Reads and changes threshold objects and links them to polled data, all through one PollAPI
 * handle. The handle is looked up once when the single shared instance is built. Lookup methods
 * find polled data, or their keys, by agent and name; getThresholdParameters takes the first match
 * and its first threshold name, then resolves that name by scanning every threshold object. Add
 * and edit methods build a ThresholdObject from a Properties, set its kind to "long", and set its
 * category to "Threshold" when none is given, before passing it to the poll API. Batch methods
 * repeat that for each element. Most failures are logged and swallowed, so callers see null, an
 * empty result or no change instead of an exception.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ThresholdObject;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class ThresholdSupport {
	
	/**
	 * Built on the first getInstance call and returned to every later caller.
	 */
	private static ThresholdSupport thresholdSupport = null;
	
	/**
	 * Assigned by getPollAPI in the constructor; stays null if that lookup throws, and then each
	 * method that uses it fails inside its own try and takes its error path.
	 */
	private PollAPI pollAPI;
	private boolean firstTime;
	
	/**
	 * Creates the instance only when none exists yet, so the PollAPI lookup runs once for the life
	 * of the class.
	 */
	public static ThresholdSupport getInstance() {
		if(thresholdSupport == null)
			thresholdSupport = new ThresholdSupport();
		return thresholdSupport;
	}
	
	private ThresholdSupport() {
		this.pollAPI = null;
		this.firstTime = true;
		if(pollAPI == null)
			pollAPI = getPollAPI();
	}
	
	 /**
	  * Fetches the API registered under "PollAPI" from NmsUtil, stores it in the field and returns
	  * it. On an exception it logs and returns whatever the field already held, which is null
	  * during construction.
	  */
	 PollAPI getPollAPI() {
		try {
			pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
		} catch (Exception e) {
			OpManagerLogger.printLog(4, "Exception while getting the pollAPI handle"+e);
			e.printStackTrace();
		}
		return pollAPI;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Properties getThresholdParameters(String agentName,String pdName,String name)
	{
			
			OpManagerServerUtil.printLog("PERFORMANCE",4,"--------------------getThresholdParameters---------------------");
	        Properties thresholdProps = null;
	        
	        try
	        {   
	            // Null here means the query threw; an empty Vector means nothing matched. The
	            // check below treats both as "no result".
	            Vector polledDatas = getRequiredPolledDatas(agentName,name);
	            OpManagerServerUtil.printLog("PERFORMANCE",4,"Fetching the polled data-->"+polledDatas);
	            if (polledDatas != null && polledDatas.size() > 0)
	            {
	                // Only the first match is used, so if several polled data share this agent and
	                // name, the thresholds of the others are never consulted.
	                PolledData polledData = (PolledData)polledDatas.elementAt(0);
	                Vector thresholdNames = polledData.getThresholdNames();
	                
	                OpManagerServerUtil.printLog("PERFORMANCE",4,"Fetching the threshold -->"+thresholdNames);
	                
	                if (thresholdNames != null && thresholdNames.size() >0)
	                {
	                    // Likewise only the first threshold name counts; with names [A, B] the
	                    // result is A's properties even if B also exists.
	                    ThresholdObject thresholdObject = getRequiredThresholdObject((String)thresholdNames.elementAt(0));
	                    if (thresholdObject != null)
	                        thresholdProps = thresholdObject.getProperties();
	                    
	                }  
	            
	                OpManagerLogger.printLog(4,"GetThresholdParameters-----Threshold Properties ------"+thresholdProps);
	            }
	        }            
	        catch(Exception e){
	            OpManagerServerUtil.printLog("PERFORMANCE",2,"Error while fetching polled data from database");
	            e.printStackTrace();
	        }
	        OpManagerLogger.printLog(4,"GetThresholdParameters-----Threshold Properties ------"+thresholdProps);
	            
	        return thresholdProps;
	    }
	 /**
	  * The argument is a threshold name. Returns that object's properties, or null when
	  * getRequiredThresholdObject finds nothing.
	  */
	 public Properties getThresholdObjectProps(String property)
	    {
	        ThresholdObject thresholdObject = getRequiredThresholdObject(property);
	        if(thresholdObject != null)
	        {
	            OpManagerLogger.printLog(4,"Threshold properties --->"+thresholdObject.getProperties() );
	            return thresholdObject.getProperties();
	        }
	        return null;
	    }
	 
	 @SuppressWarnings("rawtypes")
	 public ThresholdObject getRequiredThresholdObject(String thresholdName) 
	 {
			ThresholdObject thresObj = null;
			try {
				Vector thresholds = pollAPI.getAllThresholdObjects();
				Enumeration enumeration = thresholds.elements();
				while(enumeration.hasMoreElements()) {
					ThresholdObject thresholdObject = (ThresholdObject) enumeration.nextElement();
					if(thresholdName.equals(thresholdObject.getName())) {
						thresObj = thresholdObject;
						return thresObj;
					}
				}
			} catch (Exception e) {
				OpManagerLogger.printLog(4, "Exception while getting the required threshold object" + e);
				e.printStackTrace();
			}
			return null;
		}
	 
	 /*
	     Method for editing threshold
	     */
	    public void editThreshold(Properties props)
	    {
	        String agentName = props.getProperty("agentName");
	        String name = props.getProperty("pdName");
	        Properties thresholdProps = (Properties)props.get("thresholdProp");
	        String thresholdName = thresholdProps.getProperty("name");
	        Vector thresholdNamesList = new Vector();
	        thresholdNamesList.addElement(thresholdName);
	        
	        // Keys are fetched rather than the objects themselves because checkOutIfAvailable
	        // takes a key.
	        Vector polledDataKeys = getRequiredPolledDataKeys(agentName,name);
	        PolledData pollData = null;
	        
	        OpManagerServerUtil.printLog("PERFORMANCE",4,"Parameters received-->"+props+"    Required polled data keys --->"+polledDataKeys+"    Threshold names list to be added--->"+thresholdNamesList);
	        try
	        {    
	            // The whole loop sits inside one try, so an exception on any key, or a null key
	            // list, stops the remaining keys from being processed. Changes already written
	            // stay in place.
	            Enumeration polledDataKeysList = polledDataKeys.elements();
	            while(polledDataKeysList.hasMoreElements())
	            {
	                String polledDataKey = (String)polledDataKeysList.nextElement();
	                OpManagerServerUtil.printLog("PERFORMANCE",4,"PolledData Key -->"+polledDataKey);
	                pollData = pollAPI.checkOutIfAvailable(polledDataKey);
	                OpManagerServerUtil.printLog("PERFORMANCE",4,"PolledData-->"+pollData);
	                OpManagerLogger.printLog(4,"Before  modifying the properties---->"+pollData.getProperties());
	            
	                pollData.setThreshold(true);
	                // The same single-name list instance is handed to every polled data in this
	                // loop.
	                pollData.setThresholdNames(thresholdNamesList);
	                pollAPI.modifyPoll(pollData,true);
	                
	                OpManagerLogger.printLog(4,"After  modifying the properties---->"+pollData.getProperties());
	                
	            }
	        }
	                
	        catch(Exception e)
	        {
	            OpManagerServerUtil.printLog("PERFORMANCE",2,"Exception while editing the threshold for the polled datas");
	            e.printStackTrace();
	        }
	    }

	    @SuppressWarnings("rawtypes")
		public Properties getAllThresholds()
	    {
	        Properties thresholdList = new Properties();
	        Vector thresholdObjects = new Vector();
	        OpManagerServerUtil.printLog("PERFORMANCE",4,"getAllThresholds method called");
	        try
	        {
	           thresholdObjects = pollAPI.getAllThresholdObjects();
	           
	           if (thresholdObjects != null)
	           {
	                thresholdList = new Properties();
	                Enumeration thresholdObjectList = thresholdObjects.elements();
	                ThresholdObject thresholdObject = null;
	            
	                while(thresholdObjectList.hasMoreElements())
	                {
	                   thresholdObject = (ThresholdObject)thresholdObjectList.nextElement();
	                   OpManagerLogger.printLog(4,"Threshold object-->"+thresholdObject);
	                   thresholdList.put(thresholdObject.getName(),thresholdObject.getProperties());
	                }
	           }
	           OpManagerServerUtil.printLog("PERFORMANCE",4,"Threshold List-->"+thresholdList);
	       }
	       catch(Exception e)
	       {
	           // On an exception, entries added before the failure stay in the returned map; only
	           // the vector is logged, with no stack trace.
	           OpManagerServerUtil.printLog("PERFORMANCE",4,"ThresholdObjects---->"+thresholdObjects);
	       }
	       return thresholdList;
	    }

	    /**
	     * Queries PolledData objects whose "name" and "agent" match. Neither argument may be null,
	     * because Properties rejects null values and these put calls are outside the try. Returns
	     * null if the query throws.
	     */
	    public Vector getRequiredPolledDatas(String agentName,String name)
	    {
	        Vector requiredPolledDatas = null;
	        Properties props = new Properties();
	        props.put("name",name);
	        props.put("agent",agentName);
	        
	        OpManagerLogger.printLog(4,"Name & agent --"+name+"--->"+agentName);
	        OpManagerServerUtil.printLog("PERFORMANCE",4,"Name  & Agent --->"+name+"--->"+agentName);
	        try
	        {
	            requiredPolledDatas = pollAPI.getObjects("PolledData",props);
	            
	            OpManagerLogger.printLog(4,"Polled Datas --->"+requiredPolledDatas);
	        }
	        catch(Exception e)
	        {
	            OpManagerServerUtil.printLog("PERFORMANCE",2,"Error while getting polled datas");
	        	e.printStackTrace();
	        }
	        return requiredPolledDatas;
	    }

	    
	/**
	 * Same criteria as getRequiredPolledDatas, but returns only the matching object keys, as used
	 * by editThreshold for checkout. Null arguments throw here too, and the method returns null
	 * when the query fails.
	 */
	public Vector getRequiredPolledDataKeys(String agentName, String name) {
		Vector requiredPolledDataKeys = null;
		Properties props = new Properties();
		props.put("name", name);
		props.put("agent", agentName);

		OpManagerLogger.printLog(4, "Name & agent --" + name + "--->" + agentName);
		OpManagerServerUtil.printLog("PERFORMANCE", 4, "Name  & Agent --->" + name + "--->" + agentName);
		try {
			requiredPolledDataKeys = pollAPI.getObjectNamesWithProps(props);

			OpManagerLogger.printLog(4, "Polled Data Keys--->" + requiredPolledDataKeys);
		} catch (Exception e) {
			OpManagerServerUtil.printLog("PERFORMANCE", 2, "Error while getting polled datas");
			e.printStackTrace();
		}
		return requiredPolledDataKeys;
	}
	    /* Method for editing the default threshold*/
	    public void editDefaultThreshold(Properties thresholdProps)
	    {
	        String thresholdName = thresholdProps.getProperty("name");
	        String clrMessage = thresholdProps.getProperty("clrMessage","");
	        boolean isSendClear = false;
	        // The comparison is exact and case-sensitive: "true" sets send-clear, while "TRUE" or
	        // "yes" leave it false.
	        if(thresholdProps.getProperty("sendClear").equals("true"))
	        {
	            isSendClear = true;
	        }
	        String message = thresholdProps.getProperty("message","");
	        // Must be an integer string. For example, "80" gives 80, but "80.5" throws
	        // NumberFormatException before any change is made.
	        long thresholdValue = Long.valueOf(thresholdProps.getProperty("thresholdValue")).longValue();
	        long rearmValue     = Long.valueOf(thresholdProps.getProperty("rearmValue")).longValue();
	        OpManagerServerUtil.printLog("PERFORMANCE",4,"Threshold Name -->"+thresholdName);
	        OpManagerServerUtil.printLog("PERFORMANCE",4,"New Threshold Properties -->"+thresholdProps);
	        ThresholdObject thresholdObject = getRequiredThresholdObject(thresholdName);
	        if(thresholdObject != null)
	        {
	            thresholdObject.setMessage(message);
	            thresholdObject.setSendClearStatus(isSendClear);
	            thresholdObject.setThresholdValue(thresholdValue);
	            thresholdObject.setRearmValue(rearmValue);
	            thresholdObject.setClrMessage(clrMessage);
	            OpManagerServerUtil.printLog("PERFORMANCE",4,"Old Threshold to edit -->"+thresholdObject.getProperties());
	            try
	            {
	                OpManagerServerUtil.printLog("PERFORMANCE",4,"Threshold object properties to be modified-->"+thresholdObject.getProperties());
	                // A failure here is logged at level 4 without a stack trace, and the caller is
	                // not told.
	                pollAPI.modifyThresholdObject(thresholdObject);
	        	}
	    	    catch(Exception ex)
	    	    {
	    	    	OpManagerLogger.printLog(4,"Exception while modifying the threshold object");	                
	    	    }
	        }
	    }
	    
	    /* Method for adding the new threshold*/
	    public void addThresholdObject(String name,Properties props)
	    {
	        OpManagerLogger.printLog(4,"Threshold Name--->"+name);
	        name         = name.trim();
	        if((name == null) || (name.length() <= 0) || (props == null))
	        {
	                return;
	        }
	       
	        ThresholdObject obj = new ThresholdObject(name);
	        obj.setProperties(props);
	        // Kind is set after the properties are applied, so this method's last write of the
	        // kind is always "long".
	        obj.setKind("long");
	        // Only a missing "category" key gets the default. A category that is present, even an
	        // empty one, is kept.
	        if(props.getProperty("category") ==  null)
	        {
	        	obj.setCategory("Threshold");
	        }
	        OpManagerLogger.printLog(4,"----------Threshold object to be added-----------------"+obj.getProperties());
	        try
	        {
	            boolean status = pollAPI.addThresholdObject(obj);
	            OpManagerLogger.printLog(4,"------------------Threshold Object addition status---------------::"+status);
	        }
	        catch (Exception ex)
	        {
	        	OpManagerLogger.printLog(2,"-----------------------ThresholdSupport :: Error in adding the threshold object----------");
	        	ex.printStackTrace();
	        }
	    }
	    
	    @SuppressWarnings("rawtypes")
		public void addThresholdObjects(Vector props)
	    {
	        OpManagerServerUtil.printLog("PERFORMANCE",4,"Add threshold vector list -->"+props);
	        Enumeration propList = props.elements();
	        while(propList.hasMoreElements())
	        {
	            Properties thresholdProperties = (Properties)propList.nextElement();
	            String name  = thresholdProperties.getProperty("name","");
	            OpManagerServerUtil.printLog("PERFORMANCE",4,"Threshold Name--->"+name);
	            name         = name.trim();
	            if((name == null) || (name.length() <= 0))
	            {
	                    continue;
	            }
	            ThresholdObject obj = new ThresholdObject(name);
	            obj.setProperties(thresholdProperties);
	            obj.setKind("long");
	            if(thresholdProperties.getProperty("category") ==  null)
	            {
	              obj.setCategory("Threshold");
	            }
	            OpManagerServerUtil.printLog("PERFORMANCE",4,"----------Threshold object to be added-----------------"+obj.getProperties());
	            try
	            {
	                boolean status = pollAPI.addThresholdObject(obj);
	                OpManagerServerUtil.printLog("PERFORMANCE",4,"------------------Threshold Object addition status---------------::"+status);
	            }
	            catch (Exception ex)
	            {
	            	OpManagerServerUtil.printLog("PERFORMANCE",2,"-----------------------ThresholdSupport :: Error in adding the threshold object----------");
	                ex.printStackTrace();
	            }
	        }
	    }
	    
	    @SuppressWarnings("rawtypes")
		public void editThresholdObjects(Vector props)
	    {
	        OpManagerServerUtil.printLog("PERFORMANCE",4,"Edit threshold objects -->"+props);
	        Enumeration propList = props.elements();
	        while(propList.hasMoreElements())
	        {
	            Properties thresholdProperties = (Properties)propList.nextElement();
	            String name  = thresholdProperties.getProperty("name","");
	            OpManagerServerUtil.printLog("PERFORMANCE",4,"Threshold Name--->"+name);
	            name         = name.trim();
	            if(name == null)
	            {
	                    continue;
	            }
	            ThresholdObject obj = new ThresholdObject(name);
	            obj.setProperties(thresholdProperties);
	            obj.setKind("long");
	            if(thresholdProperties.getProperty("category") ==  null)
	            {
	              obj.setCategory("Threshold");
	            }
	            OpManagerServerUtil.printLog("PERFORMANCE",4,"----------Threshold object to be edited-----------"+obj.getProperties());
	            try
	            {
	                boolean status = pollAPI.modifyThresholdObject(obj);
	                OpManagerServerUtil.printLog("PERFORMANCE",4,"------------------Threshold Object modification status---------------::"+status);
	            }
	            catch (Exception ex)
	            {
	            	OpManagerServerUtil.printLog("PERFORMANCE",2,"-----------------------ThresholdSupport :: Error in editing the threshold object----------");
	                ex.printStackTrace();
	            }
	        }
	    }
	    
	    /**
	     * Builds a fresh object from props alone, rather than loading the stored one, and passes
	     * it to modifyThresholdObject. It returns without editing only when name or props is null;
	     * an empty name after trimming still goes through.
	     */
	    public void editThresholdObject(String name,Properties props)
	    {
	        if(name != null)
	            name         = name.trim();
	        if((name == null) || (props == null))
	        {
	                return;
	        }
	        ThresholdObject obj = new ThresholdObject(name);
	        obj.setProperties(props);
	        obj.setKind("long");
	        if(props.getProperty("category") ==  null)
	        {
	        	obj.setCategory("Threshold");
	        }
	       OpManagerServerUtil.printLog("PERFORMANCE",4,"----------Threshold object to be edited-----------"+obj.getProperties());
	        try
	        {
	            boolean status = pollAPI.modifyThresholdObject(obj);
	            OpManagerServerUtil.printLog("PERFORMANCE",4,"------------------Threshold Object modification status---------------::"+status);
	        }
	        catch (Exception ex)
	        {
	        	OpManagerServerUtil.printLog("PERFORMANCE",2,"-----------------------ThresholdSupport :: Error in editing the threshold object----------");
	            ex.printStackTrace();
	        }
	    }
	    
	    
	  
	    @SuppressWarnings({ "rawtypes", "unchecked" })
		public void modifyThresholds( Vector modifyVector ) {
	    	OpManagerLogger.printLog(4, "Modify threshold object " + modifyVector);
	    	Enumeration elements = modifyVector.elements();
	    	while (elements.hasMoreElements()) {
	    		Properties mthresholdprops = (Properties)elements.nextElement();
	    		Properties thresholdProperties = (Properties) mthresholdprops.get("thresholdProp");
	    		String name = mthresholdprops.getProperty("THRESHOLDNAME");
	    		if(thresholdProperties!=null) {
	    			OpManagerLogger.printLog(4, "Edit threshold object ....name... " + name+"....thresholdProp...."+thresholdProperties);
	    			editThresholdObject(name, thresholdProperties);
	    		}
	    	}
	    }
	    
	    /* Method for removing a threshold*/
	    public void deleteThresholdObject(String name)
	    {
	        boolean status = false;
	        OpManagerLogger.printLog(4,"Delete threshold object -->"+name);
	        name         = name.trim();
	        if(name == null)
	        {
	                return;
	        }
	        try
	        {
	            status = pollAPI.deleteThresholdObject(name);
	            OpManagerLogger.printLog(4,"------------------Threshold Object deletion  status---------------::"+status);
	        }
	        catch (Exception ex)
	        {
	        	OpManagerLogger.printLog(2,"-----------------------ThresholdSupport :: Error in deleting the threshold object----------");
	            ex.printStackTrace();
	        }
	    }
	    
	    @SuppressWarnings("rawtypes")
		public void deleteThresholdObjects(Vector thresList)
	    {
	       
	        boolean status = false;
	        OpManagerServerUtil.printLog("PERFORMANCE",4,"Delete threshold objects -->"+thresList);
	        Enumeration propList = thresList.elements();
	        while(propList.hasMoreElements())
	        {
	            Properties thresholdProperties = (Properties)propList.nextElement();
	            String name  = thresholdProperties.getProperty("name","");
	            OpManagerServerUtil.printLog("PERFORMANCE",4,"Threshold Name--->"+name);
	            name         = name.trim();
	            if(name == null)
	            {
	                    continue;
	            }
	                 try
	        {
	            status = pollAPI.deleteThresholdObject(name);
	                        OpManagerServerUtil.printLog("PERFORMANCE",4,"------------------Threshold Object deletion  status---------------::"+status);
	        }
	        catch (Exception ex)
	        {
	        	OpManagerServerUtil.printLog("PERFORMANCE",2,"-----------------------ThresholdSupport :: Error in deleting the threshold object----------");
	            ex.printStackTrace();
	        }
	        }
	       
	    }
	    
}
