/*
 * Starts the back-end server and exits early if the port check fails. It then publishes the
 * configured ports as an NMS parameter and as system properties. It rewrites the login data file
 * with the web server port, then passes a four-element argument array to NmsMainBE.main.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.Properties;

/**
 * This is the main class which is invoked once OpManager is started.
 *
 */
public class OpManagerMainBE {
	
	static{
		// Runs before main. Setting both TTLs to zero stops the JVM caching successful and failed
		// DNS lookups, so every lookup resolves again.
		java.security.Security.setProperty("networkaddress.cache.ttl" , "0");
		java.security.Security.setProperty("networkaddress.cache.negative.ttl" , "0");
	}
	public OpManagerMainBE() {
	}
	
	/**
	 * The main method of the class which calls the NmsMainBE.main()
	 * @param args String array which has the arguments
	 */
	public static void main(String[] args) {
	    
		PortChecker pc=new PortChecker();
	    String[] letArgs = PortChecker.checkArgs(args);
        	    
	    // A failed port check ends the process with status 1 before any port is set or any file is
	    // touched.
	    if(!pc.canStartServer()) System.exit(1);
	    
		NmsUtil.setParameter("NMS_BE_PORT",AutomaticPortChanger.getInstance().getPortStr("NMS_BE_PORT","2000"));
	    System.setProperty("tomcatshutdown.port",AutomaticPortChanger.getInstance().getPortStr("TOMCAT_SHUTDOWNPORT","8005"));
	    System.setProperty("webserver.port",AutomaticPortChanger.getInstance().getPortStr("WEBSERVER_PORT","80"));
	    System.setProperty("webcontainer.port",AutomaticPortChanger.getInstance().getPortStr("WEBCONTAINER_PORT","8009"));
	    
	    String loginDataFileName = "."+File.separator+"conf"+File.separator+"loginData.properties";
		Properties loginDataProperties = new Properties();
		try{
		    FileInputStream loginDataIn = new FileInputStream(new File(loginDataFileName));
		    try{ loginDataProperties.load(loginDataIn); }finally{ loginDataIn.close(); }
		    // Uses the same WEBSERVER_PORT lookup that set webserver.port above, so the file and
		    // the system property agree.
		    loginDataProperties.setProperty("portNumber", AutomaticPortChanger.getInstance().getPortStr("WEBSERVER_PORT","80"));
		    FileOutputStream loginDataOut = new FileOutputStream(new File(loginDataFileName));
		    // Load and store each close their stream in finally. Any failure only prints a
		    // message, and startup continues.
		    try{ loginDataProperties.store(loginDataOut, null); }finally{ loginDataOut.close(); }
		}catch(Exception e){
		    System.out.println("Problem in Loading LoginData.Properties file");
		}
		
	    String[] modArgs = new String[4];
	     
	    // When letArgs holds NMS_BE_PORT, modArgs gets the first two original arguments, that key,
	    // and the value after it. Otherwise modArgs stays four nulls.
	    for(int i=0;i<letArgs.length;i++){
	    	if(letArgs[i].equals("NMS_BE_PORT")){
        modArgs[0]=args[0];
        modArgs[1]=args[1];
        modArgs[2]=letArgs[i];
        	    	  modArgs[3]=letArgs[i+1];
	    	}
	    }
	    
		NmsMainBE.main(modArgs);
	}
}
