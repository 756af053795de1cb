package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherFS;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.Collector;
import com.adventnet.nms.poll.PolledData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;

/**
 * The host-resource collector of the polls WMIProvider does not read through WMI: script polls, whose oid is a
 * Windows script command (a script of conf/application/scripts and its arguments, e.g.
 * wmiget.vbs root\cimv2 "SELECT LoadPercentage, DeviceID FROM Win32_Processor"), run on the host by
 * WindowsPerformDataCollectionIfcImpl.
 */
public class Monitor
{
	private static Monitor handle = new Monitor();

	public static Monitor getInstance()
	{
		return handle;
	}

	/**
	 * Hands the polls (of one agent) to the Windows script data collection, which runs each command once on
	 * the threads of WMIScheduler and saves the values itself; so nothing is collected here and null returned.
	 */
	public CollectedInfo getCollectedData(Vector polledDatas, HRDetails details)
	{
		if(polledDatas.isEmpty())
		{
			return null;
		}
		Hashtable catVsPDs = new Hashtable();
		Hashtable catIdVsCmd = new Hashtable();
		for(int i = 0; i < polledDatas.size(); i++)
		{
			PolledData pd = (PolledData)polledDatas.elementAt(i);
			if(!catVsPDs.containsKey(pd.getOid()))
			{
				catVsPDs.put(pd.getOid(), new Vector());
				catIdVsCmd.put(pd.getOid(), pd.getOid());
			}
			((Vector)catVsPDs.get(pd.getOid())).addElement(pd);
		}
		Properties agentProps = new Properties();
		agentProps.setProperty("agentName", ((PolledData)polledDatas.firstElement()).getAgent());
		agentProps.setProperty("userName", details.getUserName());
		agentProps.setProperty("passWord", details.getPassWord());
		WindowsPerformDataCollectionIfcImpl collection = new WindowsPerformDataCollectionIfcImpl();
		collection.initialize(agentProps);
		collection.getDataStore().setData(agentProps, System.currentTimeMillis(), catVsPDs, catIdVsCmd);
		if(!collection.doesSupportAsync() || !collection.schedulePoll(collection.getDataStore()))
		{
			OpManagerLogger.printLog(4, "Cannot schedule the script collection of " + agentProps.getProperty("agentName"));
		}
		return null;
	}

	/**
	 * Puts in rsp, for each category, the value of each row of its command's output (as wmiget.vbs prints it):
	 * the first property its query selects, by the second one (the instance) when it selects two, else by the
	 * row's number, or "-1" for a single row.
	 */
	public void processOutput(Hashtable output, ResultProperties rsp, Hashtable catIdVsCmd, String type)
	{
		for(Enumeration e = catIdVsCmd.keys(); e.hasMoreElements();)
		{
			Object category = e.nextElement();
			if(output.get(category) == null)
			{
				continue;
			}
			DefaultTableModel model = new WMIDataFetcherFS().getTableModelFromScriptOutput((String)output.get(category));
			Matcher select = Pattern.compile("SELECT\\s+(.+?)\\s+FROM", Pattern.CASE_INSENSITIVE).matcher((String)catIdVsCmd.get(category));
			String[] names = select.find() ? select.group(1).split(",") : new String[0];
			int valueColumn = names.length > 0 ? model.findColumn(names[0].trim()) : 0;
			int instanceColumn = names.length > 1 ? model.findColumn(names[1].trim()) : -1;
			Properties values = new Properties();
			for(int row = 0; row < model.getRowCount() && valueColumn >= 0; row++)
			{
				String instance = instanceColumn >= 0 ? (String)model.getValueAt(row, instanceColumn) : model.getRowCount() == 1 ? "-1" : String.valueOf(row);
				values.setProperty(instance, (String)model.getValueAt(row, valueColumn));
			}
			rsp.put(category, values);
		}
	}

	/** Saves the values of each category for its polls, as collected at dcTime; a value that is no number is left out. */
	public void saveData(String agent, long dcTime, Hashtable catVsPDs, ResultProperties rsp)
	{
		CollectedInfo collected = new CollectedInfo();
		collected.setAgent(agent);
		collected.setTime(dcTime);
		for(Enumeration e = catVsPDs.keys(); e.hasMoreElements();)
		{
			Object category = e.nextElement();
			Properties values = (Properties)rsp.get(category);
			Vector polls = (Vector)catVsPDs.get(category);
			if(values == null)
			{
				continue;
			}
			for(Enumeration i = values.keys(); i.hasMoreElements();)
			{
				String instance = (String)i.nextElement();
				try
				{
					long value = Math.round(Double.parseDouble(values.getProperty(instance)));
					for(int p = 0; p < polls.size(); p++)
					{
						collected.setValue((PolledData)polls.elementAt(p), value, instance);
					}
				}
				catch(NumberFormatException nfe)
				{
					OpManagerLogger.printLog(4, "Not a number: " + values.getProperty(instance) + " of " + category + " on " + agent);
				}
			}
		}
		Collector.pollmgr.saveData(collected);
	}
}
