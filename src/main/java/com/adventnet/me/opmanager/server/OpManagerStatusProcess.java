/*
 * Watches the server's own network connectivity and suspends or resumes data polling to match, and
 * also checks the evaluation license on a fixed cycle. callMain reads optional intervals and a
 * retry count, then starts a thread that resolves the local host, fetches the poll API, settles
 * any connectivity alert left from before, and schedules two self-rescheduling tasks on one
 * scheduler. The status task pings the host and acts only when the result differs from
 * currentStatus: loss stops polling and raises a critical event, while recovery restarts polling
 * and raises a clear event. hostName, dnsName, isNameUsed, currentStatus, schedulingInterval and
 * pApi are shared between the starter thread and these tasks.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.exchange.ExchangeMonitoringUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.OpManagerPing;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;

public class OpManagerStatusProcess implements RunProcessInterface{
	
	boolean initialized;
	String hostName;
	boolean isNameUsed = false;
	String dnsName;
	/**
	 * Starts true, so the first failed ping counts as a loss; the status task acts only on a
	 * change between this and the ping result.
	 */
	boolean currentStatus = true;
	private PollAPI pApi = null;
	/**
	 * Delay before the next status check, switched between activeInterval while connected and
	 * passiveInterval while disconnected.
	 */
	long schedulingInterval;

	long licenseCheckInterval = 12 * 60 * 60 * 1000l; //every 12hr
	long activeInterval = 5*60*1000;
	/**
	 * 10 seconds, so a lost connection is rechecked far more often than the 5-minute active
	 * interval while waiting for recovery.
	 */
	long passiveInterval = 10000;
	int retries = 2;
    
	/**
	 * Arguments are key/value pairs whose interval values are in seconds, e.g. "PASSIVE_INTERVAL
	 * 30" gives 30000 ms; a bad number keeps the default. initialized is set once the starter
	 * thread is launched, before it has finished its work.
	 */
	public void callMain(String[] args){
		int len = args.length;
		int i ;
		for(i = 0; i < len; i++){
			if(args[i].equals("ACTIVE_INTERVAL") && i+1 < len){
				i++;
				try{
					activeInterval = (Long.parseLong(args[i]))*1000;
				}catch (Exception e) {
					System.err.println(NmsUtil.GetString("Invalid activeInterval"));
				}
			}
			else if(args[i].equals("PASSIVE_INTERVAL") && i+1 < len){
				i++;
				try{
					passiveInterval = (Long.parseLong(args[i]))*1000;
				}catch (Exception e) {
					System.err.println(NmsUtil.GetString("Invalid passiveInterval"));
				}
			}
			else if(args[i].equals("PING_RETRIES") && i+1 < len){
				i++;
				try{
					retries = Integer.parseInt(args[i]);
				}catch(Exception e){
					System.err.println(NmsUtil.GetString("Invalid retry count"));
				}
			}
			else{
				System.err.println(NmsUtil.GetString("Invalid arguments for OpManagerStatusProcess"));
			}
		}
		startScheduler();
		initialized = true;
	}
	
	private static void enableAddOnLicense() {
		File file = new File(new StringBuffer("classes").append(File.separator).append("AddOn.xml").toString());
		Wield wield = Wield.getInstance();
		System.out.println("licenseObj.getUserType() " + wield.getUserType());
		// Add-on modules are registered only when the user type is not "F" and the add-on file
		// exists.
		if (!wield.getUserType().equalsIgnoreCase("F")) {
			if (file.exists()) {
				System.out.println("Registering Add-On modules.");
				Validation.getInstance().doValidation(".", "AddOn User", file.toString(), false);
			}
		}
		// remove the add on xml file whether or not it was registered.
		if (file.exists()) {
			file.delete();
		}
	}

	private void startScheduler(){
		// The thread starts itself in its constructor, so this returns at once.
		new StartSchduler(this);
	}

	public boolean isInitialized(){
		return initialized;
	}

	public void shutDown(){
	}

	public void generateEvent(int severity, String statusMsg, String deviceName){
		InputEvent ie = new InputEvent();
		Properties prop = new Properties();
		// The entity name, e.g. "host1_OpManager", is the same key clearThePreviousAlert checks
		// out, which links the events to that alert.
		prop.put("entity",deviceName+"_"+"OpManager");
		prop.put("source",deviceName);
		prop.put("severity", Integer.toString(severity));
		prop.put("category","OpManager");
		prop.put("text",statusMsg);
		prop.put("time",System.currentTimeMillis()+"");
		ie.setProperties(prop);
		EventAPI api = (EventAPI)NmsWrapperUtil.getAPI("EventAPI");
		try{
			api.addEvent(ie);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	class StatusChecker implements Runnable {

		private Scheduler scheduler = null;

		public StatusChecker(Scheduler schedule){
			this.scheduler = schedule;
		}

		public void run(){
			// On Windows a loopback address leaves hostName null; the check retries resolution and
			// reschedules without pinging.
			if(hostName == null){
				updateHostName();
				if(hostName == null){
					scheduler.scheduleTask(this,System.currentTimeMillis()+schedulingInterval);
					return ;
				}
			}
			boolean currStatus = OpManagerPing.ping(hostName, retries);
			if( currStatus && !currentStatus){
				boolean started = false;
				try{
					started = pApi.startDataPoll();
				}catch(Exception e){
					e.printStackTrace();
				}
				// If startDataPoll returns false or throws, currentStatus stays false and the
				// passive interval is kept, so the next run tries again.
				if(started){
					currentStatus = true;
					// isNameUsed is set when startup raised the loss event under dnsName, so
					// recovery clears under that name and re-runs the alert check.
					if(isNameUsed){
						generateEvent(NmsWrapperUtil.getSeverityInfo().getClear(), NmsUtil.GetString("Network connectivity reestablished. Restarting Network monitoring services...."), dnsName);
						clearThePreviousAlert();
					}else{
						generateEvent(NmsWrapperUtil.getSeverityInfo().getClear(), NmsUtil.GetString("Network connectivity reestablished. Restarting Network monitoring services...."), hostName);
					}
					schedulingInterval = activeInterval;
				}
			}else if(!currStatus && currentStatus){
				int fails = 0;
					try{
						pApi.stopDataPoll();
					}catch(Exception e){
						e.printStackTrace();
					}
					// Marked down even if stopDataPoll threw, so the loss event is raised only
					// once.
					currentStatus = false;
					generateEvent(NmsWrapperUtil.getSeverityInfo().getValue("Critical"), NmsUtil.GetString("OpManager has detected that it has lost network connectivity and has suspended all monitoring. Monitoring will be automatically resumed once connectivity is established."),hostName);
					schedulingInterval = passiveInterval;
			}

			// Each task run is one-shot; without this reschedule the checks stop.
			scheduler.scheduleTask(this, System.currentTimeMillis() + schedulingInterval);
		}
	}
	
	/**
	 * With no resolvable host it treats the network as lost and raises the event under dnsName.
	 * Otherwise it checks out the alert for "hostName_OpManager": a non-clear alert is cleared if
	 * the host answers, or polling is stopped and the passive interval set if it does not.
	 */
	private void clearThePreviousAlert(){
		if(hostName == null){
			// Wait for the WebNMS modules to start, then retry resolving the host name.
			NmsWrapperUtil.waitTillWebNMSModulesAreStarted();
			updateHostName();
		}
		if(hostName == null){
			try{
				pApi.stopDataPoll();
			}catch(Exception e){
				e.printStackTrace();
			}
			currentStatus = false;
			schedulingInterval = passiveInterval;
			isNameUsed = true;
			generateEvent(NmsWrapperUtil.getSeverityInfo().getValue("Critical"), NmsUtil.GetString("OpManager has detected that it has lost network connectivity and has suspended all monitoring. Monitoring will be automatically resumed once connectivity is established."),dnsName);
			return;
		}
		boolean status = OpManagerPing.ping(hostName, retries);
		Alert alert = null;
		AlertAPI api = null;
		try{
			api = (AlertAPI)NmsWrapperUtil.getAPI("AlertAPI");
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		try{
			alert = api.checkOutIfAvailable(hostName+"_OpManager");
		}catch(Exception ex){
			ex.printStackTrace();
			return;
		}
		if(alert == null){
			return;
		}
		try{
			if(!NmsWrapperUtil.getSeverityInfo().isClear(alert.getSeverity())){
				if(!status){
					pApi.stopDataPoll();
					currentStatus = false;
					schedulingInterval = passiveInterval;
				}else{
					api.clearAlert(alert, true);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Unlocking in finally releases the checked-out alert even when stopDataPoll or
			// clearAlert throws.
			try{
				api.unlock(alert);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	static class StartSchduler extends Thread{
		private OpManagerStatusProcess process = null;

		public StartSchduler(OpManagerStatusProcess process){
			this.process = process;
			start();
		}

		public void run(){
			NmsUtil.getParameter("DATA_COLLECTION");
			process.updateHostName();
			// pApi must be set before clearThePreviousAlert, which may call stopDataPoll on it.
			process.pApi = (PollAPI)NmsWrapperUtil.getAPI("PollAPI");
			Scheduler scheduler = Scheduler.createScheduler("Status_Checker",1);
			// Set before clearThePreviousAlert so that method can override it with the passive
			// interval for the first check.
			process.schedulingInterval = process.activeInterval;
			process.clearThePreviousAlert();
			scheduler.start();
			System.out.println("Starting Task - StatusChecker... ");
			scheduler.scheduleTask(process.new StatusChecker(scheduler),System.currentTimeMillis()+process.schedulingInterval);
			
			System.out.println("Starting Task - LicenseChecker... ");
			scheduler.scheduleTask(process.new LicenseExpiryChecker(scheduler),System.currentTimeMillis()+process.licenseCheckInterval);
		}
	}

	private void updateHostName(){
		String osName = System.getProperty("os.name");
		InetAddress address = null;
		try{
			address = InetAddress.getLocalHost();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		if(osName.toLowerCase().indexOf("windows") != -1){
			hostName = address.getHostAddress();
			if(hostName.equals("127.0.0.1")){
				hostName = null;
				if(dnsName == null){
					dnsName = address.getHostName();
				}
			}
		}else{
			hostName = address.getHostName();
		}
	}

	class LicenseExpiryChecker implements Runnable {

		private Scheduler scheduler = null;

		public LicenseExpiryChecker(Scheduler schedule){
			this.scheduler = schedule;
		}

		public void run(){
			long days = LicenseUtil.getInstance().getRemainingEvalDays();
			System.out.println("Checking License - Remaining number of days..... : " +days);
			// An evaluation user with -1 remaining days shuts the server down and the task is not
			// rescheduled; every other case refreshes the Exchange monitor setting and runs again
			// after licenseCheckInterval.
			if(LicenseUtil.getInstance().isEvaluationUser() && (days == -1)) {
				System.out.println("License Expired... Shutting down the server .... ");
				ShutDownServer shutDown = new ShutDownServer();
		    	shutDown.shutDownNMSServer(true,0);
			} else {
				ExchangeMonitoringUtil.readLatestExchangeEnabledValue();
				ExchangeMonitoringUtil.enableExchangeMonitors(ExchangeMonitoringUtil.isExchangeEnabled());
				System.out.println("LicenseCheck next scheduled @ "+new Date(System.currentTimeMillis()+licenseCheckInterval));
				scheduler.scheduleTask(this, System.currentTimeMillis() + licenseCheckInterval);
			}
		}
	}
}
