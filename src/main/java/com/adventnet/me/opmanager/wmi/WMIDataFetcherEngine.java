/*
 * Starts an RMI server that binds a new WMIDataFetcherEngine under //host/WMIDataFetcherInterface
 * and answers each remote getWMIDataAsTableModel call through its wrapped WMIDataFetcher. main
 * fills in the policy, codebase and hostname system properties only where the JVM was started
 * without them, so values given on the command line win.
 */
package com.adventnet.me.opmanager.wmi;

import java.io.File;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

public class WMIDataFetcherEngine
    extends UnicastRemoteObject implements WMIDataFetcherInterface {

    WMIDataFetcher dataFetcher = new WMIDataFetcher(
        "conf/application/scripts/wmiget.vbs");

    public WMIDataFetcherEngine() throws RemoteException {
        System.out.println("Starting WMIDataFetcherEngine...");
    }

    public DefaultTableModel getWMIDataAsTableModel(Properties props) throws
        WMIDataException {
        return dataFetcher.getWMIDataAsTableModel(props);
    }
    

    
    public static void main(String args[]) {
        try {
            String hostName = InetAddress.getLocalHost().getHostName();

            // The codebase is a file URL built from the absolute path of the server classes jar
            // under the working directory, using a Windows-style separator.
            String codeBase = "file:/"+
                               new File(
                "classes\\OpManagerServerClasses.jar").getAbsolutePath();
            String remotePolicy = "conf/remotewmi.policy";

            // When args[0] is given, it replaces the local host name in the binding name and in
            // the default java.rmi.server.hostname.
            if (args.length > 0) {
                hostName = args[0];
            }

            if (System.getProperty("java.security.policy") == null) {
                System.setProperty("java.security.policy", remotePolicy);
            }

            if (System.getProperty("java.rmi.server.codebase") == null) {
                System.setProperty("java.rmi.server.codebase", codeBase);
            }

            if (System.getProperty("java.rmi.server.hostname") == null) {
                System.setProperty("java.rmi.server.hostname", hostName);
            }

            String name = "//" + hostName + "/WMIDataFetcherInterface";

            // RMI loads classes from the codebase only when a security manager is installed.
            if (System.getSecurityManager() == null) {
                System.setSecurityManager(new RMISecurityManager());
            }
            Naming.rebind(name, new WMIDataFetcherEngine());
            System.out.println("WMIDataFetcherEngine bound.");

        }
        catch (Exception e) {
            System.err.println("WMIDataFetcherEngine exception: " +
                               e.getMessage());
            e.printStackTrace();
        }

    }

}
