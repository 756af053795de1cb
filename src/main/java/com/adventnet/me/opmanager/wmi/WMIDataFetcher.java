package com.adventnet.me.opmanager.wmi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

/**
 * A class used to get WMI data from the Windows OS on which WMI capabilities has been installed, enabled and 
 * used. Uses the native WMIDataClass to communicate with the WMI.<br>
 * You can call this class in your own java class as follows:
 *      
        Properties dataFetchProps = new Properties();
        dataFetchProps.setProperty("NAME_SPACE","ROOT/CIMV2");
        dataFetchProps.setProperty("USER_NAME","user_name here");
        dataFetchProps.setProperty("PASSWORD","password here");
        dataFetchProps.setProperty("REMOTE_MACHINE_NAME","machine_name here");
        dataFetchProps.setProperty("TABLE_NAME","table_name here");
        dataFetchProps.setProperty("CRITERIA","criteria_here");
        ArrayList columns = new ArrayList();
        columns.add("column_one_here");
        columns.add("column_two_here");
        dataFetchProps.put("COLUMNS", columns);        
        WMIDataFetcher wmiDataFetcher = new WMIDataFetcher();
        DefaultTableModel wmiOpTableModel = wmiDataFetcher.getWMIDataAsTableModel (dataFetchProps);
        System.out.println(wmiOpTableModel.getDataVector());

 * @see com.adventnet.me.opmanager.wmi.RMIWMIDataFetcher
 */

public class WMIDataFetcher
    implements WMIDataFetcherInterface {
    private String wmiScriptExecuter;
    private String wmiDataFetcherScript;
	private WMIDataClass wmiDataObject=null;

    public WMIDataFetcher() {		
		try {
			wmiDataObject=WMIDataClass.getInstance();
		}catch(Exception e) {
			e.printStackTrace();
		}
    }

    public WMIDataFetcher(String wmiDataFetcherScript) {         
       this();
    }

    public WMIDataFetcher(String wmiDataFetcherScript,
                          String wmiScriptExecuter) {
        this();
    }

    /**
     * Returns WMI data from the Windows OS on which WMI capabilities has been installed <br>
     * @param props  Properties with the name space, user name and password for login to a WMI system etc. <br>
     * Following WMI properties has to be set in this method:
     *<li>NAME_SPACE    </li>   (default value is "ROOT\\CIMV2")
     *<li>USER_NAME (domain name and username) </li>
     *<li>PASSWORD      </li>   
     *<li>REMOTE_MACHINE_NAME WMI resource system's address or name</li>
     *<li>TABLE_NAME    </li>
     *<li>CRITERIA      </li>   
     *<li>COLUMNS       </li>
      * 
     * @return An instance of DefaultTableModel which has all values received from the WMI namespace<br>
      * @throws WMIDataException with the error code produced.
     */
    
    public DefaultTableModel getWMIDataAsTableModel(Properties props) throws
        WMIDataException {

        String remoteMachine = props.getProperty("REMOTE_MACHINE_NAME", "localhost");
        String userId = props.getProperty("USER_NAME", "");
        String password = props.getProperty("PASSWORD", "");
        ArrayList columns = (ArrayList) props.get("COLUMNS");
        String nameSpace = props.getProperty("NAME_SPACE", "ROOT\\CIMV2");
        String tableName = props.getProperty("TABLE_NAME");
        String criteria = props.getProperty("CRITERIA", "");

        if (tableName == null) {
            return null;
        }

        if (!criteria.trim().equals("")) {
            criteria = "WHERE " + criteria;
        }

        String query = "SELECT " + this.getColumnsAsCommaSeparated(columns) +
            " FROM " + tableName + " " + criteria;
        userId = userId.replace('\\','/');
        String domain = null;
        String user = null;
        int domainIndex = userId.indexOf("/");
        if(domainIndex != -1)
        {
        	user = userId.substring(domainIndex+1);
	    		domain = userId.substring(0,domainIndex);
        }else{
        	domainIndex  = userId.indexOf("@");
    			if(domainIndex != -1)
    			{
    				user = userId.substring(0,domainIndex);
    				domain = userId.substring(domainIndex +1);    			
    			}
    			else if(userId.trim().equals(""))
    			{
    				user = null; password = null;    				
    			}else
    			{
	    			user = userId;
    			}
    	}  	
        try
        {
        	 return wmiDataObject.getWMIDataAsDefaultTableModel(remoteMachine, domain, user, password, nameSpace, query);
        	
		} catch (WMIDataException wex) {	
			String errorCode  = wex.getErrorCode();
			String errorMessage  = wex.getMessage();
			if(errorMessage == null || errorMessage.trim().equals(""))
			{	
				errorMessage = WMIDataFetcherUtil.getErrorMsgForErrorCode(errorCode);
				wex.setMessage(errorMessage);
			}
			System.err.println(errorCode + " - " + wex.getMessage() + ": While getting WMI data from "+remoteMachine);
			throw wex;			
		} 
    }
    
    public String getColumnsAsCommaSeparated(ArrayList columns) {
        String columnString = "";

        if (columns == null || columns.size() == 0) {
            columnString = "*";
            return columnString;
        }

        String seperator = "";
        for (Iterator it = columns.iterator(); it.hasNext(); ) {
            columnString = columnString + seperator + it.next();
            seperator = ",";
        }
        return columnString;
    }

    public static void main(String args[]) {
        try {
            WMIDataFetcher wmiDataFetcher = new WMIDataFetcher();
            Properties dataFetchProps = new Properties();
            dataFetchProps.setProperty("REMOTE_MACHINE_NAME",
                                       args[0]);
            dataFetchProps.setProperty("USER_NAME",
                                       args[1]);
            dataFetchProps.setProperty("PASSWORD",
                                       args[2]);
            dataFetchProps.setProperty("NAME_SPACE",
                                       args[3]);
            dataFetchProps.setProperty("TABLE_NAME",
                                       args[4]);
            dataFetchProps.setProperty("CRITERIA",
                                       args[5]);
            ArrayList columns = new ArrayList();
            columns.add(args[6]);
            dataFetchProps.put("COLUMNS", columns);
            System.out.println("dataFetchProps here " + dataFetchProps);
            DefaultTableModel wmiOpTableModel = wmiDataFetcher.
                getWMIDataAsTableModel(dataFetchProps);
            System.out.println(" wmiOpTableModel " +
                               wmiOpTableModel.getDataVector());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
