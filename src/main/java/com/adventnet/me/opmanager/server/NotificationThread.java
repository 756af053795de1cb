/*
 * Delivers alert notifications from a queue on its own thread. sendNotification appends a profile
 * list, alarm code and alert to the profiles vector, and run polls it forever, taking the oldest
 * entry and sleeping 50 ms when it is empty. Each comma-separated profile name is matched against
 * alert filters whose criteria have enable "false" and a matching name, and the first action of a
 * matching filter is run by notify. An empty alarm code uses trap and printer rules; otherwise the
 * alert's alarm code tokens are matched against the filter's ALARM_CODE. notify reads the alert
 * held in the thread's fields, so run sets those fields before calling it.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.util.MailServerHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertFilterAPI;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.eventdb.FilterCommand;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

class NotificationThread extends Thread
{
	/**
	 * Queue filled by sendNotification and drained from the front by run.
	 */
	Vector profiles = new Vector();
	/**
	 * Static and lazily fetched, so every instance shares the same filter and topology APIs.
	 */
	private static AlertFilterAPI alertFilterAPI=null;
	private FilterObject[] fo=null;
	private static TopoAPI topoAPI =null;
	/**
	 * The entry currently being processed; notify reads alert from here.
	 */
	String ac =null;
	String profile =null;
	Alert alert=null;
	private LogUser notificationLogs = LogMgr.getLogUser("NOTIFLOGS");
	
	

	public NotificationThread()
	{
			
			topoAPI = getTopoAPI();
			alertFilterAPI=getAlertFilterAPI();
	}

	public void sendNotification(String profileName,String alarmCode,Alert a)
	{
		NotificationObject no = new NotificationObject();
		no.setAlert(a);
		no.setAlarmCode(alarmCode);
		no.setProfileName(profileName);
		profiles.addElement(no);
	}

	class NotificationObject
	{
		String profileName = null;
		String ac =null;
		Alert alert=null;
		
		public void setAlert(Alert a)
		{
			alert=a;
		}
		public void setAlarmCode(String alarmcode)
		{	
			ac=alarmcode;
		}
		public void setProfileName(String profilename)
		{
			profileName=profilename;
		}
		public Alert getAlert() 
		{	
			return alert;
		}
		public String getAlarmCode() 
		{
			return ac;
		}
		public String getProfileName() 
		{	
			return profileName;
		}
	}
	
	
	public void run()
	{
		while(true)
		{
			if(profiles.size() > 0)
			{
				NotificationObject no = (NotificationObject)profiles.elementAt(0);
				ac = no.getAlarmCode();
				profile = no.getProfileName();
				alert = no.getAlert();
				profiles.remove(0);
  				// Entries with an empty profile are dropped. Entries with a profile but an empty
  				// alarm code take the branch below, and both cases then skip the main matching
  				// path.
  				if(profile.toString().trim().equals("") || ac.toString().equals(""))
 				{
					if(!(profile.toString().trim().equals("")) && ac.toString().equals(""))
					{
						try
						{
							fo=alertFilterAPI.getCompleteList();
						}
						catch(Exception ee)
						{
							OpManagerLogger.printErr(2,"Exception in alertListener while getting filter object list ",ee);
							continue;
						}
						int alertsize = fo.length;
						StringTokenizer tokens = new StringTokenizer(profile,",");
						while(tokens.hasMoreElements())
						{
							String val = tokens.nextToken();
							for(int i =0; i<alertsize;i++)
							{ 
								Properties temp = fo[i].criteria;
								String status = (String)temp.get("enable");
								String compval = (String)temp.get("name");
								// A filter matches when its enable criterion is "false" and its
								// name equals this profile token.
								if("false".equalsIgnoreCase(status) && (val.equals(compval)))
								{
									temp = fo[i].criteria;
									String alarmcode =(String) temp.get("ALARM_CODE");
									FilterAction[] fa = fo[i].actions;
									// Trap alerts notify on clear severity when ALARM_CODE
									// contains "trap=up", or on severity below clear when it
									// contains "trap=down". Otherwise scanning continues through
									// the remaining filters.
									if((alert.getEntity()).endsWith("trap") && alarmcode.length()>1)
									{
										boolean sendNotification=false;
										if((alert.getSeverity()==SeverityInfo.getInstance().getClear()) && (alarmcode.indexOf("trap=up")!=-1))
										{
											sendNotification=true;
										}	
										else if((alert.getSeverity() < SeverityInfo.getInstance().getClear()) && (alarmcode.indexOf("trap=down")!=-1))
										{	
											sendNotification=true;
										}
										if(sendNotification) 
										{	
											notify(fa[0]);
											break;
										}	
									}
									else 
									{
										// A printer alert with a non-empty ALARM_CODE stops the
										// scan without notifying; any other alert notifies through
										// the first matching filter.
										if((alert.getCategory()).equalsIgnoreCase("Printer") && !(alarmcode.equals("")))
										{
											break;
										}
										else
										{	
											notify(fa[0]);
											break;
										}	
									}	
								}
							}
						}
					}
					// The main path below runs only when both the profile and the alarm code are
					// non-empty.
					continue;	
				}
				try
				{	
					fo=alertFilterAPI.getCompleteList();
        				}
        				catch(Exception ex)
        				{
                			OpManagerLogger.printErr(1,"Exception in alertListener while getting filter object list ",ex);
                			continue;
        				}
        			int size = fo.length;
        			StringTokenizer token = new StringTokenizer(profile,",");;
					while(token.hasMoreElements())
        				{
        					String val = token.nextToken();
						for(int i =0; i<size;i++)
        					{
        						boolean flag = false;
        						Properties criteria = fo[i].criteria;
        						String c = (String) criteria.get("enable");
        						String compval = (String)criteria.get("name");
        						if("false".equalsIgnoreCase(c) && (val.equals(compval)))
        						{	
							
        							String alarmCod = (String) criteria.get("ALARM_CODE");
        							FilterAction fac[] = fo[i].actions;
        							StringTokenizer stringToken = new StringTokenizer(ac,",");
								
								// An empty ALARM_CODE always notifies and ends the scan for this
								// profile token.
								if(alarmCod.equals(""))
        							{	
									notify(fo[i].actions[0]);
									break;
    		    				}
		            		// A "CLEAR" filter notifies only for clear alerts and ends the scan
		            		// only when it does; otherwise later filters are still checked.
		            		if(alarmCod.equals("CLEAR"))
        							{
								if((alert.getSeverity() == SeverityInfo.getInstance().getClear()))
        							{
									notify(fo[i].actions[0]);
									break;
    	        	    				}
                	    		}
                	    		else
                	    		{
								while(stringToken.hasMoreTokens())
                    	    			{
                        					// Matching is by substring: for alarm code "2,5", a
                        					// filter ALARM_CODE of "15" matches on "5".
                        					if(alarmCod.indexOf(stringToken.nextToken()) != -1)
											{
	                            				flag = true;
    	                        				break;
        	                 				}
     		           				}
								if(flag)
        							{
									notify(fac[0]);
									// There is no break here, so later filters with the same name
									// can also notify for this token.
									flag = false;
        							}
								}	
        						}
							}
        				}
			}
			else
			{
				try
				{
					// When the queue is empty, the thread sleeps 50 ms between checks.
					Thread.sleep(50L);
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	private void notify(FilterAction fa)
	{
		if(fa instanceof SendEmail)
		{
			SendEmail smail = (SendEmail) fa;
			Properties property = smail.getProperties();
			String server = property.getProperty("server");
			String port = property.getProperty("portNumber");
			String uname = property.getProperty("username");
			String pw = property.getProperty("password");
           
			MailServerHandler mailManager = MailServerHandler.getInstance();
			// If the configured server cannot be reached, the secondary mail server's settings, if
			// any, replace server, port, user name and password before sending.
			boolean connectMailServer = mailManager.checkMailServer(server,port,uname,pw);
			if(connectMailServer == false)
			{
				mailManager = MailServerHandler.getInstance();
				Properties prop = mailManager.getSecondaryMailServer();
				if(prop != null)
				{
					property.setProperty("server",prop.getProperty("mailservername"));
					property.setProperty("portNumber",prop.getProperty("mailserverport"));									
					property.setProperty("username",prop.getProperty("mailusername"));
					property.setProperty("password",prop.getProperty("mailpassword"));
				}			
			}
			notificationLogs.log("Sending Email Notification for "+alert.getSource()+" through "+property.getProperty("server")+" at port "+property.getProperty("portNumber"),1);
			smail.setProperties(property);
			smail.runAction(alert);
		}
		else if(fa instanceof FilterCommand)
		{
			FilterCommand fc = (FilterCommand) fa;
			fc.runAction(alert);		
			// After a command action runs, the alert is passed back to the fault manager as an
			// update.
			FaultMgr faultManager =  EventMgr.getFaultMgr();
			try
			{
				faultManager.updateAlert(alert,"rmiuser",true,false);
			}
			catch(Exception e)
			{
				OpManagerLogger.printErr(2,"Exception while handing alert for changin tooltip",e);
			}
			
		}
	}
	
	public TopoAPI getTopoAPI()
    {
		if(topoAPI == null)
		{
			 topoAPI = (TopoAPI)NmsWrapperUtil.getAPI("TopoAPI");
		}
        return(topoAPI);
    }

    public AlertFilterAPI getAlertFilterAPI()
    {
		if(alertFilterAPI == null)
		{
			alertFilterAPI = (AlertFilterAPI)NmsWrapperUtil.getAPI("AlertFilterAPI");
		}
		return(alertFilterAPI);
    }
}
