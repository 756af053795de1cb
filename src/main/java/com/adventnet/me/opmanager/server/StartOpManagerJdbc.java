/*
 * Starts the server process: applies a service override, stops when ports are unavailable, writes
 * the web server port into the login data file, optionally shows a tray icon, opens a UDP shutdown
 * listener, sets RMI properties for WMI access and then calls the JDBC starter with the filtered
 * arguments. Port parameters and the shutdown listener are set up before the starter is called.
 * The static block turns off JVM caching of DNS results.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.launcher.nms.StartNmsJdbc;
import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.nms.util.CheckLicense;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.ProductTrayIcon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.Security;
import java.util.Properties;

import javax.swing.JFrame;

public class StartOpManagerJdbc {
    
    private static JFrame dummyFrame;
    
    static{
        
        // A TTL of 0 stops successful and failed host lookups from being cached, so each lookup
        // resolves afresh.
        Security.setProperty("networkaddress.cache.ttl","0");
        Security.setProperty("networkaddress.cache.negative.ttl","0");
    }
    
    public static void main(String args[]) {
        String url=System.getProperty("com.adventnet.me.opmanager.service");
        if(url!=null){
            NmsMainBE.service=url;
        }
        CheckLicense cl=CheckLicense.getInstance();
        PortChecker portChecker = new PortChecker();
        
        // Exits with status 1 before any thread or file change happens.
        if(!portChecker.canStartServer()){ 
            System.exit(1);
        }
        String startnmsargs[]=portChecker.checkArgs(args);
        // The second argument is passed as the fallback port value.
        NmsUtil.setParameter("NMS_BE_PORT",AutomaticPortChanger.getInstance().getPortStr("NMS_BE_PORT","2000"));
        System.setProperty("tomcatshutdown.port",AutomaticPortChanger.getInstance().getPortStr("TOMCAT_SHUTDOWNPORT","8005"));
        // Relative path, resolved against the working directory.
        String loginData =".".concat(File.separator).concat("conf").concat(File.separator).concat("loginData.properties");
        Properties props=new Properties();
        try{
            // The file is loaded, updated and written back whole; store emits only key/value pairs
            // and a timestamp, so comments in the file are lost. If loading fails, nothing is
            // written and only a message is printed.
            FileInputStream fis=new FileInputStream(new File(loginData));
            try{
                props.load(fis);
            }finally{
                fis.close();
            }
            props.setProperty("portNumber",AutomaticPortChanger.getInstance().getPortStr("WEBSERVER_PORT","80"));
            FileOutputStream fos=new FileOutputStream(new File(loginData));
            try{
                props.store(fos,null);
            }finally{
                fos.close();
            }
        }catch(Exception e){
            System.out.println("Problem in Loading LoginData.Properties file");
        }
        
        String showProgressBar = System.getProperty("com.adventnet.me.opmanager.showprogress");
        // Only the exact value "true" starts the tray icon thread.
        if(showProgressBar!=null && showProgressBar.equals("true"))
        {
            Thread trayIconThread=new Thread("TrayIconThread")
            {                                 
                public void run()
                {                
                    try 
                    {
                        new ProductTrayIcon("conf/opmanager_processinfo.xml").startAndRun() ;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }                 
                }                        
            };            
            trayIconThread.start();
        }
        
        // Started before the starter so a shutdown request is accepted while startup runs.
        listerenForShutDown();
        initWMIRMI();
        StartNmsJdbc.main(startnmsargs);
    }    
    
    /**
     * Server params are read first so getParameter sees them; RMI properties are set only when a
     * remote server is configured, with fixed defaults for the policy file and codebase.
     */
    private static void initWMIRMI(){
        try{
            NmsUtil.readServerParams();
            String wmiRMiServer=NmsUtil.getParameter("WMI_RMI_REMOTE_SERVER"); 
            String wmiRMIPolicyFile=NmsUtil.getParameter("WMI_RMI_POLICY_FILE");
            String wmiRMICodeBase=NmsUtil.getParameter("WMI_RMI_CODEBASE");
            if(wmiRMiServer!=null){
                System.setProperty("java.rmi.server.hostname",wmiRMiServer);
                if(wmiRMIPolicyFile==null){
                    System.setProperty("java.security.policy","conf/exchange_monitoring_client.policy");
                }else{
                    System.setProperty("java.security.policy",wmiRMIPolicyFile);
                }
                if(wmiRMICodeBase==null){
                    // toURL turns the path into an absolute file URL.
                    System.setProperty("java.rmi.server.codebase",new File("classes/OpManagerServerClasses.jar").toURL().toString()); 
                }else{
                    System.setProperty("java.rmi.server.codebase",new File(wmiRMICodeBase).toURL().toString());
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    /**
     * Binds UDP 26837 on localhost only and reads datagrams until one passes isCorrectRequest,
     * then closes the socket and shuts the server down. If binding fails, the error is printed and
     * no listener runs.
     */
    public static void listerenForShutDown(){
        Thread t = new Thread("ShutDown Listener Thread") {
            public void run() {
                DatagramSocket socket  = null;
                try {
                    socket = new DatagramSocket(26837, InetAddress.getByName("localhost"));  
                    while(true){
                        // A new 100-byte buffer per packet; longer datagrams are cut to 100 bytes.
                        byte[] buf = new byte[100];
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet); 
                        String strReq = new String(buf, 0, packet.getLength());
                        System.out.println(strReq);
                        if(isCorrectRequest(strReq)){
                            break;
                        }
                    }
                    socket.close();
                    NmsUtil.shutDownServer();
                }catch(Exception e){
                    System.err.println("Problem while binding to port 26837 or Processing the data");
                    e.printStackTrace();
                }finally {
	                    try{
		                if(socket!=null)
	                            socket.close();
	                    }catch(Exception e) {
		                e.printStackTrace();
	                    }
                        }
            }
        };
        t.start();
    }
    
    /**
     * Exact, case-sensitive match with no trimming, so "ShutDown\n" is rejected.
     */
    private static boolean isCorrectRequest(String request){
        if(request.equals("ShutDown"))
            return true;
        else
            return false;
    }
}
