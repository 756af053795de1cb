/*
 * Collects domain controller details for a monitored device and keeps a
 * device-to-domain-controller table. Static helpers read, insert and delete rows of the
 * OpmObjectDomainController table, which are keyed by DEVICENAME. queryAndSetPropertiesForDC fills
 * a DCObject in two stages. First, when host-resource credentials include a user name, fsmo binds
 * over LDAP and marks each of five FSMO roles "True" or "false" for the device. Then a WMI query
 * of Win32_OperatingSystem supplies the service pack, version and directory paths. addADServices
 * attaches each AD service definition to the device, and the native domain controller lookup works
 * only after the WMIData library has loaded on Windows.
 */
package com.adventnet.me.opmanager.server.wmi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.exchange.ConfigureExchangeMonitors;
import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.topodb.DCObject;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DCUtil
{
	private static final String LIBRARY_NAME = "WMIData";
	 /**
	  * Implemented in the native WMIData library; calling it before that library has linked, for
	  * example on a non-Windows system, throws UnsatisfiedLinkError.
	  */
	 public static native String getDomainControllerName (String hostName);
	 
	 static
	   {
		 // The library is loaded only when the os.name property contains "Windows"; any load
		 // failure is printed and swallowed, so the class still initializes.
		 if (System.getProperty("os.name").indexOf("Windows") != -1)
		   {
			 try
			   {
				 System.loadLibrary (LIBRARY_NAME);
			 }
			 catch (Throwable e)
			   {
				 e.printStackTrace();
			 }
		}
	}
	 public static String getDomainControllerNameForDevice(String deviceName)
	 {
		 try
		   {
			 DataObject dataObject = DataAccess.get("OpmObjectDomainController", new Criteria(new Column("OpmObjectDomainController", "DEVICENAME"), deviceName, 0));
			 
			 // An empty result carries no OpmObjectDomainController table, so a device with no
			 // stored row yields null, as does any exception.
			 if (!dataObject.containsTable("OpmObjectDomainController")){
				 return null;
			}
			 else{
				 // When several rows match, only the first DOMAINCONTROLLERNAME value is returned.
				 return (String)dataObject.getFirstValue("OpmObjectDomainController", "DOMAINCONTROLLERNAME");
				 
			 }
			 

			
	         
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	 
	 public static void addOpmObjectDomainController(String deviceName, String domainContollerName){
		 try
		   {
			 // Builds a single-row data object and adds it; a failing insert is printed, not
			 // thrown, so callers get no signal of failure.
			 WritableDataObject writableDataObject = new WritableDataObject();
			 Row row = new Row("OpmObjectDomainController");
			 row.set("DEVICENAME", deviceName);
			 row.set("DOMAINCONTROLLERNAME", domainContollerName);
			 writableDataObject.addRow(row);
			 DataAccess.add(writableDataObject);

		}
		catch (Exception e){
			e.printStackTrace();
		}
		 
	 }
	 
	 public static void deleteOpmObjectDomainController(String deviceName){
		 try
		   {
			 
			 // Removes the rows selected by the same DEVICENAME criteria used in
			 // getDomainControllerNameForDevice; exceptions are printed and swallowed.
			 DataAccess.delete("OpmObjectDomainController", new Criteria(new Column("OpmObjectDomainController", "DEVICENAME"), deviceName, 0));

		}
		catch (Exception e){
			e.printStackTrace();
		}
		 
	 }
	 public void queryAndSetPropertiesForDC(DCObject dCObject)
	 {
		 try
		   {
			 
			 // The device name is used for the credential lookup and for FSMO role matching, while
			 // the IP address is the target of both LDAP and WMI.
			 String deviceName = dCObject.getName();
			 HRDetails hrDetails = HostResourceAPI.getInstance().getHRDetails(deviceName);
			 String hostName = dCObject.getIpAddress();
			 String conString = "";
			 ArrayList al =new ArrayList();
			 String usrName = null;
			 String password = null;
			 if (hrDetails != null)
			   {
				 usrName = hrDetails.getUserName();
				 password= hrDetails.getPassWord();
				 
			}
			 // Roles are queried only when host-resource details supplied a user name; otherwise
			 // the role setters are skipped, but the WMI stage still runs with the same hrDetails,
			 // which may be null.
			 if (usrName != null)
			   {
				 // fsmo returns a map even when LDAP fails, possibly empty, and a role whose key
				 // is missing is set to null.
				 HashMap hs = fsmo(deviceName, hostName, usrName, password);
				 if (hs != null)
				   {
					 dCObject.setPDCEmulator((String)hs.get("PDCEMULATOR"));
					 dCObject.setInfrastructureMaster((String)hs.get("INFRASTRUCTUREMASTER"));
					 dCObject.setRIDMaster((String)hs.get("RIDMASTER"));
					 dCObject.setDomainNamingMaster((String)hs.get("DOMAINNAMINGMASTER"));
					 dCObject.setSchemaMaster((String)hs.get("SCHEMAMASTER"));
					 
				}
				 
			}
			 String wmiNamespace = "ROOT\\CIMV2";
			 String className = "Win32_OperatingSystem";
			 al.clear();
			 // The row values below are read back by position 0 to 3, in the order these names are
			 // added.
			 al.add("CSDVersion");
			 al.add("SystemDirectory");
			 al.add("version");
			 al.add("WindowsDirectory");
			 Properties props = WMIDataFetcherUtil.getDataFetcherProps(hostName, hrDetails, wmiNamespace, className, al, conString);
			 Enumeration e = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(props).getDataVector().elements();
			 for (; e.hasMoreElements();)
			   {
				 Vector vec1 = (Vector)e.nextElement();
				 // Concatenating with empty strings turns a null cell into the text "null" instead
				 // of throwing.
				 String CSDVer = "" + vec1.elementAt(0) + "";
				 String systemDir = "" + vec1.elementAt(1) + "";
				 String version = "" + vec1.elementAt(2) + "";
				 String adstorePath = "" + vec1.elementAt(3) + "";

				 // Keeps the drive prefix up to and including the colon, so "C:\Windows\system32"
				 // gives "C:"; with no colon, indexOf returns -1 and the result is an empty
				 // string.
				 String adstoreDrive = systemDir.substring(0, systemDir.indexOf(":") + 1);
				 dCObject.setServicePack(CSDVer);
				 dCObject.setADStoreDrive(adstoreDrive);
				 dCObject.setVersionNumber(version);
				 // The database path is built from the WindowsDirectory value, so "C:\Windows"
				 // becomes "C:\Windows\NTDS\ntds.dit".
				 dCObject.setADStoreFilePath(adstorePath + "\\NTDS\\ntds.dit");
				 
			}
			 
	         
		}
		catch (Exception ex){
			// Any exception stops the remaining steps; setters already applied stay on dCObject,
			// and only the message is printed.
			System.out.println("Exception in queryAndSetPropertiesForDC method " + ex.getMessage());
			
		}
	}
	 
	 public void addADServices(String deviceName)
	 {
		 try
		   {
			 
			 // Each ADServicesDefinition row contributes its SERVICEDEFINITIONID; an exception on
			 // one service ends the loop and skips the rest.
			 DataObject dObject = ConfigureExchangeMonitors.getAllADServiceDefinitions();
			 Iterator it = dObject.getRows("ADServicesDefinition");
			 for (; it.hasNext();)
			   {
				 Row serviceRows = (Row)it.next();
				 Integer serviceID = (Integer)serviceRows.get("SERVICEDEFINITIONID");
				 ConfigureExchangeMonitors.addService(serviceID, deviceName);
				 
			}
			 
	         
		}
		catch (Exception ex){
			System.out.println("Exception occured while adding AD services" + ex.getMessage());
			
		}
		
	}
	/**
	 * Gets the FSMO details for a Domain controller.
	 * The returned items are-
	 * Schema Master
	 * PDCEmulator
	 * RIDMaster
	 * Infrastructure Master
	 * Domain Naming Master
	 * 
	 * 
	 * @param objectName
	 * @param ip
	 * @param userName
	 * @param passwd
	 * @return map of FSMO role keys to "True" or "false"
	 */
		
		private HashMap fsmo(String objectName, String ip, String userName, String passwd) {
			
			Hashtable env = new Hashtable();
			// Uses a simple bind over plain LDAP to the given address, and any '/' in the user
			// name becomes a backslash.
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, "ldap://" + ip); // non-ssl port
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, userName.replace('/','\\'));
			env.put(Context.SECURITY_CREDENTIALS, passwd);
			HashMap storedhashMap=new HashMap();
			DirContext ctx = null;
			
			try {
				ctx = new InitialDirContext(env);
				SearchControls ctls = new SearchControls();
			    // OBJECT_SCOPE limits each search to its base entry, so the empty base DN reads
			    // the root DSE and each getAttributeName call reads exactly one named object.
			    ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
				ctls.setReturningAttributes(new String[] {"supportedControl", "supportedExtension", "supportedSASLMechanisms", "namingContexts",
						  "modifyTimestamp", "createTimestamp", "supportedLDAPversion","subschemaSubentry","*"});
				NamingEnumeration results = ctx.search("", "objectclass=*", ctls);
				while (results != null && results.hasMore()) {
					SearchResult entry = (SearchResult) results.next();
					Attributes attrs = entry.getAttributes();
					// The root DSE naming contexts give the base DNs: the schema context holds the
					// schema master role, the default naming context holds the PDC emulator role,
					// and the RID Manager$, Infrastructure and Partitions objects hold the other
					// three roles.
					String schemaDN = (String ) (attrs.get("schemaNamingContext").get());
					String DomainSchemaMaster =getAttributeName(ctx,schemaDN,ctls,"fSMORoleOwner");
					storedhashMap.put("SCHEMAMASTER",processString(DomainSchemaMaster,objectName));
					
					String defaultNamingContextDN = (String )(attrs.get("defaultNamingContext").get());
					String PDCEmulator = getAttributeName(ctx,defaultNamingContextDN,ctls,"fSMORoleOwner");
					storedhashMap.put("PDCEMULATOR",processString(PDCEmulator, objectName));
					
					String RID="cn=RID Manager$,cn=system,"+defaultNamingContextDN;
					String RIDMaster = getAttributeName(ctx,RID,ctls,"fSMORoleOwner");
					storedhashMap.put("RIDMASTER",processString(RIDMaster, objectName));
					
					String INFRA="cn=Infrastructure,"+defaultNamingContextDN;
					String infraMaster = getAttributeName(ctx,INFRA,ctls,"fSMORoleOwner");
					storedhashMap.put("INFRASTRUCTUREMASTER",processString(infraMaster,objectName));
					
					String configurationNamingContextDN = (String)(attrs.get("configurationNamingContext").get());
					String DOMAIN="cn=Partitions,"+configurationNamingContextDN;
					String domainNamingMaster =getAttributeName(ctx,DOMAIN,ctls,"fSMORoleOwner");
					storedhashMap.put("DOMAINNAMINGMASTER",processString(domainNamingMaster, objectName));
		
				}
				ctx.close();
			} catch (NamingException e) {
				System.err.println("DSE failed.");
				e.printStackTrace();
				// On a bind or search failure, the roles gathered so far are returned, possibly
				// none, rather than null.
				return storedhashMap;
			} finally {
				if (ctx != null) {
					try {
						ctx.close();
					} catch (NamingException ce) {
						ce.printStackTrace();
					}
				}
			}
			return storedhashMap;
		}
		/**
		 * If the upper-cased object name is the upper-cased server name taken from the FSMO Role String, or starts with it
		 * and a dot, the result is "True".
		 * This means that this object plays that FSMO Role.
		 * 
		 * @param queryResult
		 * @param ipAddress
		 * @return "True" or "false"
		 */
		private String processString(String queryResult,String ipAddress){
			try{
				ipAddress=ipAddress.toUpperCase();
				System.out.println("the complete string :" +queryResult + " - obj name :" + ipAddress );
				// Takes the second RDN's value; for "CN=A,CN=DC1,CN=X" the text after the first
				// comma is "CN=DC1,CN=X", and characters 3 up to the next comma give "DC1".
				String requiredStr = queryResult.substring(queryResult.indexOf(",")+1);
				requiredStr= requiredStr.substring(3,requiredStr.indexOf(",")).toUpperCase();
				System.out.println("truncated string :" +requiredStr );
				// Continuing the example, an object name "dc1.corp.local" upper-cases to
				// "DC1.CORP.LOCAL", which starts with "DC1." and so yields "True".
				if (ipAddress.equals(requiredStr) || ipAddress.startsWith(requiredStr + ".")) {
					return "True";
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// A parse failure, such as a null owner DN or one with fewer than two commas, also
			// yields "false".
			return "false";
		}
		/**
		 * Returns the named attribute of the last entry read, which is the base entry under
		 * OBJECT_SCOPE, or null when the search returns no entry.
		 */
		private String getAttributeName(DirContext ctx,String attributeDN,SearchControls ctls,String attributeName) throws NamingException{
			String SchemaMaster = null;
			NamingEnumeration schemaResults = ctx.search(attributeDN, "objectclass=*", ctls);
			while (schemaResults.hasMore()) {
				SearchResult schemaEntry = (SearchResult) schemaResults.next();
				Attributes schemaAttrs = schemaEntry.getAttributes();
				schemaAttrs.getAll();
				SchemaMaster = (String )(schemaAttrs.get(attributeName).get());
			}
			return SchemaMaster;
		}
		
		/**
		 * Command-line check of the native lookup, where args[0] is the host name passed to
		 * getDomainControllerName.
		 */
		static public void main(String[] args)
		  {
			 System.out.println("Domain controller name " + getDomainControllerName(args[0]));
			 
		}

}
