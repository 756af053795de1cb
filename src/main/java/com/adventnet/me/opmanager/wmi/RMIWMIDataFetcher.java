/*
 * Publishes a WMIDataFetcher through RMI. main prepares the RMI system properties, installs a
 * security manager and binds a new instance under //host/WMIDataFetcherInterface. After that, each
 * remote getWMIDataAsTableModel call is passed straight to the wrapped fetcher.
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

/**
 * This class provides RMI access to the WMIDataFetcher class.
 * @see com.adventnet.me.opmanager.wmi.WMIDataFetcher
 */
public class RMIWMIDataFetcher
    extends UnicastRemoteObject implements WMIDataFetcherInterface {

  /**
   * Runs for each instance, before the constructor body. WMIDataFetcher's one-argument constructor
   * delegates to its no-argument form, which fetches the WMIDataClass singleton.
   */
  WMIDataFetcher dataFetcher = new WMIDataFetcher(
    "conf/application/scripts/wmiget.vbs");

  public RMIWMIDataFetcher() throws RemoteException {
    System.out.println("Starting RMIWMIDataFetcher...");
  }

  public DefaultTableModel getWMIDataAsTableModel(Properties props) throws
      WMIDataException {
    System.out.println("RMIWMIDataFetcher getWMIData");
    return dataFetcher.getWMIDataAsTableModel(props);
  }

  public static void main(String args[]) {
    try {
      String hostName = InetAddress.getLocalHost().getHostName();
      System.setProperty("java.rmi.server.hostname", hostName);

      // Optional args[0] names the policy file. The codebase comes from args[1] only when exactly
      // two arguments are given; otherwise the lib directory is used.
      if (args.length >= 1) {
        System.setProperty("java.security.policy", args[0]);
      }
      else {
        System.setProperty("java.security.policy", "conf/exchange_monitoring.policy");
      }

      if (args.length == 2) {
        System.setProperty("java.rmi.server.codebase",
                           (new File(args[1])).toURL().toString());
      }
      else {
        System.setProperty("java.rmi.server.codebase",
                           (new File("lib/")).toURL().toString());
      }

      if (System.getSecurityManager() == null) {
        System.setSecurityManager(new RMISecurityManager());
      }
      String name = "//" + hostName + "/WMIDataFetcherInterface";
      // rebind replaces whatever was bound under this name before.
      Naming.rebind(name, new RMIWMIDataFetcher());
      System.out.println("RMIWMIDataFetcher bound in " + name);
    }
    catch (Exception e) {
      System.err.println("RMIWMIDataFetcher exception: " +
                         e.getMessage());
      e.printStackTrace();
    }
  }
}
