package com.adventnet.me.opmanager.wmi;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Chooses how WMI data is read and builds the query settings of WMIDataFetcher.
 */
public class WMIDataFetcherUtil
{
	/**
	 * The RMI fetcher of the server WMI_RMI_REMOTE_SERVER when that parameter is set, else on
	 * Windows the native fetcher, else the fetcher that runs the script wmiget.vbs with cscript.
	 */
	public static WMIDataFetcherInterface getWMIDataFetcherInterface() throws Exception
	{
		String remoteServer = NmsUtil.getParameter("WMI_RMI_REMOTE_SERVER");
		if(remoteServer != null)
		{
			return (WMIDataFetcherInterface)Naming.lookup("//" + remoteServer + "/WMIDataFetcherInterface");
		}
		if(System.getProperty("os.name").indexOf("Windows") != -1)
		{
			return new WMIDataFetcher();
		}
		return new WMIDataFetcherFS();
	}

	/** The settings of a query of the columns of a WMI class on a host, with the host's login. */
	public static Properties getDataFetcherProps(String host, HRDetails details, String namespace, String wmiClass, ArrayList columns, String criteria)
	{
		Properties props = new Properties();
		props.setProperty("REMOTE_MACHINE_NAME", host);
		if(details != null && details.getUserName() != null)
		{
			props.setProperty("USER_NAME", details.getUserName());
			props.setProperty("PASSWORD", details.getPassWord() == null ? "" : details.getPassWord());
		}
		if(namespace != null)
		{
			props.setProperty("NAME_SPACE", namespace);
		}
		props.setProperty("TABLE_NAME", wmiClass);
		if(criteria != null)
		{
			props.setProperty("CRITERIA", criteria);
		}
		if(columns != null)
		{
			props.put("COLUMNS", columns);
		}
		return props;
	}

	/** The text of an error code of WMIDataClass. */
	public static String getErrorMsgForErrorCode(String errorCode)
	{
		if("12001".equals(errorCode) || "12002".equals(errorCode) || "12003".equals(errorCode) || "12004".equals(errorCode))
		{
			return "WMI query failed";
		}
		if("12005".equals(errorCode))
		{
			return "Invalid user name";
		}
		if("12006".equals(errorCode))
		{
			return "Access denied: invalid password";
		}
		if("12007".equals(errorCode))
		{
			return "The host or its domain is not available";
		}
		return "Unknown WMI error " + errorCode;
	}
}
