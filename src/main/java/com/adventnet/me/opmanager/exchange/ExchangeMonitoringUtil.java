/*
 * Tracks whether the Exchange and Active Directory monitoring modules are licensed, and turns the
 * matching WMI polls on or off. A static block reads both license flags when the class loads; the
 * readLatest methods can be called again later and report whether a flag changed. The alarm
 * methods fetch a source's alerts as Properties, and the status methods fold such a list into one
 * summary of lowest severity, count and entities. The enable methods take the WMI polled-data rows
 * from ConfigureExchangeMonitors and set each poll's active flag to match. Fixed module tables map
 * module codes to display names and image paths.
 */
package com.adventnet.me.opmanager.exchange;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tools.prevalent.Wield;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExchangeMonitoringUtil
{
	public static final int NONE = 0; 
	/**
	 * Values are bit flags, so BOTH is 1 | 2 = 3, and a support value can be tested for one
	 * version with a bitwise AND.
	 */
	public static final int EXCHANGE_2000_SUPPORT = 1;
	public static final int EXCHANGE_2003_SUPPORT = 2;
	public static final int BOTH = EXCHANGE_2000_SUPPORT | EXCHANGE_2003_SUPPORT;

	/**
	 * Cached license state. It is set at class load and afterwards only by
	 * readLatestExchangeEnabledValue.
	 */
	private static boolean exchangeEnabled;
    static
    {
       // Runs before the adEnabled declaration below in textual order. That field has no
       // initializer, so the value set here is kept; an explicit "= false" there would overwrite
       // it once this block finished.
       readLatestExchangeEnabledValue();
	   readLatestADEnabledValue(); 
    }
	
	private static boolean adEnabled;
	
	public static boolean isExchangeEnabled()
	{
		return exchangeEnabled;
	}
	
	public static boolean isADEnabled()
	{
		return adEnabled;
	}

	/**
	 * Returns -1 when the module has no properties or no Expiry entry, and a negative count once
	 * the expiry has passed.
	 */
	public static int getRemainingDays(String moduleCode)
	{
		int days = -1;
		Properties props = Wield.getInstance().getModuleProperties(moduleCode);
		if(props == null)
		{
			return days;
		}
		String exp = props.getProperty("Expiry");
		if(exp != null)
		{
			// Expiry is read as year-month-day separated by '-'; month is made zero-based for
			// Calendar. A malformed value throws here, and this method has no catch.
			StringTokenizer routerTokens = new StringTokenizer(exp,"-");
			int year = Integer.parseInt(routerTokens.nextToken());
			int month = Integer.parseInt(routerTokens.nextToken()) - 1;
			int date_val = Integer.parseInt(routerTokens.nextToken());
			Calendar expcal = Calendar.getInstance();
			expcal.set(year, month, date_val);
			Date expiryDate = expcal.getTime();
			// The Calendar keeps the current time of day, so an expiry ten days ahead gives a
			// difference just under or at ten days. The division truncates that to 9 or 10, and
			// the subtraction below returns 8 or 9.
			days = (int)((((expiryDate.getTime() - System.currentTimeMillis()) + 1) / (1000 * 60 * 60 * 24)));
			days = days - 1;
		}
		return days;
	}
	/**
	 * Recomputes the Exchange license flag and returns true only when it differs from the cached
	 * value, updating the cache in that case. No properties or an unparsable Expiry gives
	 * disabled. A missing Expiry gives enabled. A dated Expiry gives enabled only while it lies
	 * after the current time.
	 */
	public static boolean readLatestExchangeEnabledValue()
	{
		boolean newExchangeEnabled = false;
		Properties exchangeLicenseProps = Wield.getInstance().getModuleProperties("MSExchangeMonitoring");	
		
		System.out.println("exchangeLicenseProps "+exchangeLicenseProps);
		if(exchangeLicenseProps != null)
		{
			String exp = exchangeLicenseProps.getProperty("Expiry");
			try
			{
				if(exp == null)
				{
					newExchangeEnabled = true; // exchange product
				}
				else
				{
					Date expiryDate = getExpiryDate(exp);
					System.out.println("expiryDate "+expiryDate);
					// The expiry Date carries the time of day at which it was built, which is just
					// before new Date(). On the expiry day itself, after() is therefore false and
					// the module is disabled.
					if(expiryDate.after(new Date()))
					{
						newExchangeEnabled = true; // valid exchange license
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		System.out.println("newExchangeEnabled "+newExchangeEnabled);
		System.out.println("exchangeEnabled "+exchangeEnabled);
		if(exchangeEnabled == newExchangeEnabled)
		{
			return false;
		}
		exchangeEnabled = newExchangeEnabled;
		return true;
	}
	/**
	 * Same rules as readLatestExchangeEnabledValue, applied to the ActiveDirectoryMonitoring
	 * module and the adEnabled cache.
	 */
	public static boolean readLatestADEnabledValue()
	{
        boolean newADEnabled = false;

        Properties adLicenseProps =
        Wield.getInstance().getModuleProperties("ActiveDirectoryMonitoring");
        System.out.println("adLicenseProps "+adLicenseProps);
        if(adLicenseProps != null)
        {
                String exp = adLicenseProps.getProperty("Expiry");
                try
                {
                        if(exp == null)
                        {
                                newADEnabled = true; // ad product
                        }
                        else
                        {
                        	Date expiryDate = getExpiryDate(exp);
							System.out.println("expiryDate "+expiryDate);
							if(expiryDate.after(new Date()))
							{

                                newADEnabled = true; // valid ad license
                        	}
                        }
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }

        }
        System.out.println("newADEnabled "+newADEnabled);
        System.out.println("adEnabled "+adEnabled);
        if(adEnabled == newADEnabled)
        {
                return false;
        }
        adEnabled = newADEnabled;
        return true;

	}
	
	/**
	 * Parses year-month-day into a Date at the current time of day. A missing token or non-numeric
	 * part throws, which the callers catch and treat as not licensed. Calendar is lenient by
	 * default, so an out-of-range month such as 13 rolls into the next year instead of failing.
	 */
	private static Date getExpiryDate(String exp)
	{
		StringTokenizer routerTokens = new StringTokenizer(exp,"-");
		int year = Integer.parseInt(routerTokens.nextToken());
		int month = Integer.parseInt(routerTokens.nextToken()) - 1;
		int date = Integer.parseInt(routerTokens.nextToken());
		Calendar expCalender = Calendar.getInstance();
		expCalender.set(year, month, date);
		return expCalender.getTime();
	}
	
	/**
	 * Returns the properties of every non-severity-5 alert whose source is the given entity and
	 * whose alarm code matches the EXCHANGE_ pattern. Any exception is printed and the alarms
	 * gathered so far are returned, so callers get an empty or partial Vector, never null.
	 */
	public static Vector getExchangeAlarms(String entity)
	{
		Vector exchangeAlarms = new Vector();
		
		try
		{
			String dbName = PureServerUtils.getDatabaseName();
			
			Properties p = new Properties();
			// The underscore is backslash-escaped only for MYSQL. Every other database gets the
			// unescaped ALARMCODE filter.
			if(dbName.equals("MYSQL"))
			{
				p.setProperty("ALARMCODE", "*EXCHANGE\\_*");
			}
			else
			{
				p.setProperty("ALARMCODE", "*EXCHANGE_*");
			}			
			p.setProperty("SOURCE", entity);
			AlertAPI alertAPI = (AlertAPI) NmsUtil.getAPI("AlertAPI");
			Vector vc = alertAPI.getObjects("Alert", p);
			
			if(vc == null || vc.size() == 0)
			{
				return exchangeAlarms;
			}
			
			for(Enumeration e = vc.elements(); e.hasMoreElements();)
			{
				Alert alarm = (Alert)e.nextElement();					
				// Alerts with severity 5 are left out of the result.
				if(alarm.getSeverity()!=5)
				{
					exchangeAlarms.addElement(alarm.getProperties());
				}				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return exchangeAlarms;
	}
	
	/**
	 * Like getExchangeAlarms but without the alarm-code filter, so every alert for the source
	 * except severity 5 is returned.
	 */
	public static Vector getADAlarms(String entity)
	{
		Vector exchangeAlarms = new Vector();
		
		try
		{			
			Properties p = new Properties();
			p.setProperty("SOURCE", entity);
			AlertAPI alertAPI = (AlertAPI) NmsUtil.getAPI("AlertAPI");
			Vector vc = alertAPI.getObjects("Alert", p);
			
			if(vc == null || vc.size() == 0)
			{
				return exchangeAlarms;
			}
			
			for(Enumeration e = vc.elements(); e.hasMoreElements();)
			{
				Alert alarm = (Alert)e.nextElement();					
				if(alarm.getSeverity()!=5)
				{
					exchangeAlarms.addElement(alarm.getProperties());
				}				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return exchangeAlarms;
	}
	
	/**
	 * Summarises a Vector of alert Properties. Status is the smallest severity number seen,
	 * starting from 5, so severities 3 and 1 give status "1". An empty Vector gives status "5",
	 * count "0" and an empty alarmEntity. A null Vector, or an entry with a missing or non-numeric
	 * severity, throws and makes the method return null.
	 */
	public static Properties getExchangeStatus(Vector vc)
	{
		try
		{			
			int maxSeverity = 5;
			String entity = "";
			String  separator = "";
			int numberOfAlarms = 0;
			for(Enumeration e = vc.elements(); e.hasMoreElements();)
			{
				Properties p = (Properties)e.nextElement();
				int severity = Integer.parseInt(p.getProperty("severity"));
				if(severity < maxSeverity)
				{
					maxSeverity = severity;
				}
				// Entities are joined with commas in input order; duplicates are kept, so two
				// alarms on "X" give "X,X".
				entity += separator + p.getProperty("entity");
				separator = ",";
				numberOfAlarms++;
			}
			Properties statusProps = new Properties();
			statusProps.setProperty("applicationName", "MSExchange");
			statusProps.setProperty("monitorType", "WMI");
			statusProps.setProperty("status", maxSeverity+"");
			statusProps.setProperty("numberOfAlarms", numberOfAlarms+"");
			statusProps.setProperty("alarmEntity", entity);
			
			return statusProps;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same folding as getExchangeStatus, differing only in the applicationName it reports.
	 */
	public static Properties getADStatus(Vector vc)
	{
		try
		{			
			int maxSeverity = 5;
			String entity = "";
			String  separator = "";
			int numberOfAlarms = 0;
			for(Enumeration e = vc.elements(); e.hasMoreElements();)
			{
				Properties p = (Properties)e.nextElement();
				int severity = Integer.parseInt(p.getProperty("severity"));
				if(severity < maxSeverity)
				{
					maxSeverity = severity;
				}
				entity += separator + p.getProperty("entity");
				separator = ",";
				numberOfAlarms++;
			}
			Properties statusProps = new Properties();
			statusProps.setProperty("applicationName", "Active Directory");
			statusProps.setProperty("monitorType", "WMI");
			statusProps.setProperty("status", maxSeverity+"");
			statusProps.setProperty("numberOfAlarms", numberOfAlarms+"");
			statusProps.setProperty("alarmEntity", entity);
			
			return statusProps;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}	

	public static void enableExchangeMonitors(boolean activeFlag)
	{
		try
		{			
			DataObject exchangeWMIPolledDataDO = ConfigureExchangeMonitors.getAllExchangeWMIPolledData();
			enableApplicationMonitors(activeFlag, exchangeWMIPolledDataDO);						
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void enableADMonitors(boolean activeFlag)
	{
		try
		{			
			DataObject exchangeWMIPolledDataDO = ConfigureExchangeMonitors.getAllADWMIPolledData();
			enableApplicationMonitors(activeFlag, exchangeWMIPolledDataDO);						
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
		
	/**
	 * Collects the COLLECTDATANAME of each WMIPolledData row as an OID, finds the PolledData rows
	 * with those OIDs, and sets each matching poll's active flag. With no rows the WHERE clause is
	 * empty, so the query throws into the catch and no poll is changed.
	 */
	public static void enableApplicationMonitors(boolean activeFlag, DataObject ht)
	{
		PreparedStatement polledDataKeyStmt = null;
		ResultSet polledDataKeyRs = null;
		PollAPI api = (PollAPI)NmsUtil.getAPI("PollAPI"); 
		try
		{
			String condition = "";
			String  separator = "";
			Iterator wmipolledDataIterator = ht.getRows("WMIPolledData"); 
			while(wmipolledDataIterator.hasNext())
			{
				Row wmipolledData = (Row)wmipolledDataIterator.next();
				String oid = (String)wmipolledData.get("COLLECTDATANAME");
				// OIDs are placed inside double quotes as they stand, so an OID that itself
				// contains a double quote changes the query text.
				condition += separator + "PolledData.OID=\""+oid+"\"";
				separator = " OR ";
			}
			String polledDataKeyQuery = "SELECT PolledData.NAME, PolledData.AGENT, PolledData.OID FROM PolledData where "+condition;
			polledDataKeyStmt = NmsUtil.relapi.getPreparedStatement(polledDataKeyQuery);
			System.out.println("polledDataKeyQuery "+polledDataKeyQuery);
			polledDataKeyRs = NmsUtil.relapi.executeQuery(polledDataKeyStmt);
			while(polledDataKeyRs.next())
			{
				String name = polledDataKeyRs.getObject(1)+"";
				String ip_ = polledDataKeyRs.getObject(2)+"";
				String oid = polledDataKeyRs.getObject(3)+"";
				// The key is name, lower-cased trimmed agent and OID joined by tabs; it has to
				// match the poll key form that checkOutIfAvailable looks up.
				String polledDataKey = name+"\t" + ip_.toLowerCase().trim()+ "\t" + oid;
				System.out.println("Updating polledDataKey "+polledDataKey);
				PolledData pd = api.checkOutIfAvailable(polledDataKey);
				// A null result means there is no poll to check out under this key, so it is
				// skipped.
				if( pd == null ) {
					continue;
				}
				// A poll already in the wanted state is released with unlock instead of being
				// modified, so it does not stay checked out.
				if(pd.getActive() == activeFlag)
				{
					if( pd != null ) {
						api.unlock( pd );
					}
					continue;
				}
				pd.setActive(activeFlag);
				api.modifyPoll(pd,true);		
			}			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (polledDataKeyStmt != null)
				{
					polledDataKeyStmt.close();
				}
				if (polledDataKeyRs != null)
				{
					polledDataKeyRs.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parallel arrays matched by index: row 0 holds module codes, row 1 display names and row 2
	 * image paths. For example, index 5 pairs "MTA" with "Message Transfer Agent". All rows must
	 * keep the same length and order.
	 */
	private static Object moduleDispName[] = new Object[] {
		new String[]{"SMTP", "POP3IMAP", "ISMailbox", "ISPublic", "IS", "MTA", "ES", "DS"},
		new String[]{"SMTP", "POP3 & IMAP", "Information Store Mailbox", "Information Store Public Folder", "Information Store", "Message Transfer Agent", "Event Service", "Directory Service"},
		new String[]{"/webclient/devices/images/exchangeSMTP.jpg","/webclient/devices/images/exchangePop3Imap.jpg","/webclient/devices/images/exchangeIsMailbox.jpg","/webclient/devices/images/exchangeIsPublic.jpg","/webclient/devices/images/exchangeIS.jpg","/webclient/devices/images/exchangeMTA.jpg","/webclient/devices/images/exchangeES.jpg","/webclient/devices/images/exchangeDS.jpg"}
	};

	// AD_MODULES
	// PERFCOUNTER, SYSTEM, LSASS, NTFRS, DB, NETWORK
	private static Object ad_moduleDispName[] = new Object[] {
		new String[]{"PERFCOUNTER", "SYSTEM", "LSASS", "NTFRS", "DB", "NETWORK"},
		new String[]{"Performance Counters", "System", "LSASS Process", "NTFRS Process", "Database", "Network"},
		new String[]{"/webclient/devices/images_ad/adDashboard.gif","/webclient/devices/images/adHdrSystemResources.gif","/webclient/devices/images/adHdrLSASS.gif","/webclient/devices/images/adHdrNTFRS.gif","/webclient/devices/images/adHdrADStore.gif","/webclient/devices/images/adHdrNetwork.gif"},
		new String[]{"/webclient/devices/images/adPerfMonitors.gif","/webclient/devices/images/adSystemMonitors.gif","/webclient/devices/images/adLSASSMonitors.gif","/webclient/devices/images/adNTFRSMonitors.gif","/webclient/devices/images/adDBMonitors.gif","/webclient/devices/images/adNetworkMonitors.gif"}		
	};
	
	/**
	 * Maps each Exchange module code to its display name from rows 0 and 1 of the table.
	 */
	public static Properties getExchangeModulesAndDispNamesAsProps()
	{
		Properties props = new Properties();
		
		String modules[] = (String[])moduleDispName[0];
		String dispName[] = (String[])moduleDispName[1];
		for(int i=0;i<modules.length;i++)
		{
			props.setProperty(modules[i], dispName[i]);
		}
		return props;		
	}
	
	/**
	 * Returns the table itself rather than a copy, so a change made by a caller changes it for
	 * every later call.
	 */
	public static Object[] getExchangeModulesAndDispNamesAsArray()
	{
		return moduleDispName;
	}
	
	public static Properties getADModulesAndDispNamesAsProps()
	{
		Properties props = new Properties();
		
		String modules[] = (String[])ad_moduleDispName[0];
		String dispName[] = (String[])ad_moduleDispName[1];
		for(int i=0;i<modules.length;i++)
		{
			props.setProperty(modules[i], dispName[i]);
		}
		return props;		
	}
	
	/**
	 * Maps each AD module code to its row-3 image path; the row-2 paths are reachable only through
	 * getADModulesAndDispNamesAsArray.
	 */
	public static Properties getADModulesImagesAsProps()
	{
		Properties props = new Properties();
		
		String modules[] = (String[])ad_moduleDispName[0];
		String images[] = (String[])ad_moduleDispName[3];
		for(int i=0;i<modules.length;i++)
		{
			props.setProperty(modules[i], images[i]);
		}
		return props;		
	}

	/**
	 * Returns the shared AD table itself; callers index it as 0 for codes, 1 for names, and 2 and
	 * 3 for image paths.
	 */
	public static Object[] getADModulesAndDispNamesAsArray()
	{
		return ad_moduleDispName;
	}
}
