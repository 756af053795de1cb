package com.adventnet.me.opmanager.wmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

/**
 * Reads the instances of a WMI class from a Windows host: one column for each property asked for,
 * one row for each instance. Served locally or over RMI (name "WMIDataFetcherInterface").
 */
public interface WMIDataFetcherInterface extends Remote
{
	DefaultTableModel getWMIDataAsTableModel(Properties props) throws WMIDataException, RemoteException;
}
