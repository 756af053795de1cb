/*
 * Wraps the native WmiData library behind one instance that can exist only on Windows. getInstance
 * rejects other systems, the constructor loads the library, and the native method then runs a WMI
 * query and returns a table model. getAdventNetErrorCode turns HRESULT strings into numeric codes.
 */
package com.adventnet.me.opmanager.wmi;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;

public class  WMIDataClass {
    private Logger logger=Logger.getLogger(WMIDataClass.class.getName());    

    private static WMIDataClass wmiDataObject=null;
    
	public native DefaultTableModel getWMIDataAsDefaultTableModel(String machineName, String domain, String user, String passWord, String namespace, String query) throws WMIDataException ;

    private WMIDataClass() throws Exception{
    	if(System.getProperty("os.name").indexOf("Windows") != -1)
    	{
        	try
        	{
        		System.loadLibrary("WmiData");
        	}
        	catch(UnsatisfiedLinkError e)
        	{
        		// a link error is not an Exception, so callers that catch Exception would miss it
        		throw new Exception(e.toString());
        	}
    	}        
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The Windows check runs
     * on every call, before the instance is looked at.
     */
    public static synchronized WMIDataClass getInstance()throws Exception {
        if(System.getProperty("os.name").indexOf("Windows") == -1) 
        {
            throw new Exception("WMIDataClass can be instantiated only when server is running in Windows OS.");
        }
        if(wmiDataObject==null) {
            wmiDataObject=new WMIDataClass();
        }
        return wmiDataObject;
    }
	
	/**
	 * Logs the text at INFO through the {0} placeholder, then prints an empty line to standard
	 * output.
	 */
	public void agentLog(String log)
    {
		logger.log(Level.INFO, "Log message from Agent : {0}", log);
		System.out.println("");
    }
	
	/**
	 * Compares whole strings, case-sensitively: "0x80070005" gives 12006, while "0X80070005" or
	 * any unlisted code gives 0. A null argument throws NullPointerException.
	 */
	public int getAdventNetErrorCode(String errorCode)
	throws Exception {
		int advErrorCode = 0;
		if(errorCode.equals("0xffffffff")) {
			advErrorCode = 12001;
		}
		if(errorCode.equals("0xfffffffe")) {
			advErrorCode = 12002;
		}
		if(errorCode.equals("0xfffffffd")) {
			advErrorCode = 12003;
		}
		if(errorCode.equals("0xfffffffc")) {
			advErrorCode = 12004;
		}
		/* WBEM CLASS HANDLE ERROR HRESULTS*/ /* USERNAME ERROR CODE */
		if(errorCode.equals("0x80041003")) {
			advErrorCode = 12005;
		}
		/* PASSWORD ERROR CODE */
		if(errorCode.equals("0x80070005")) {
			advErrorCode = 12006;
		}		
		/* DOMAIN NOT AVAILABLE */
		if(errorCode.equals("0x800706ba")) {
			advErrorCode = 12007;
		}
		return advErrorCode;
	}

}
