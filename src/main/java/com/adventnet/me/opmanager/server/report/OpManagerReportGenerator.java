package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * The rows of a report by its name (ReportName): row 0 is the header, then one Vector of String
 * cells a row, as the PDF layouts of the scheduled reports take them. The report's time window is
 * StartDate/EndDate (lists of epoch milliseconds), its instance InstanceName or PolledDataName,
 * its category Category (none for all devices) and its business view bview.
 */
public class OpManagerReportGenerator
{
	private static OpManagerReportGenerator generator = new OpManagerReportGenerator();

	public static OpManagerReportGenerator getInstance()
	{
		return generator;
	}

	public Vector getResultVector(Properties props)
	{
		String reportName = props.getProperty("ReportName", "");
		// the traffic and error reports select their polled data by PolledDataName
		if(props.getProperty("PolledDataName") == null && props.getProperty("InstanceName") != null)
		{
			props.setProperty("PolledDataName", props.getProperty("InstanceName"));
		}
		if(props.get("ReportParams") == null)
		{
			// utilization is shown in percent, traffic in bps, kbps or Mbps
			Properties params = new Properties();
			if(reportName.indexOf("Utilization") >= 0)
			{
				params.setProperty("Unit", "%");
			}
			else if(props.getProperty("KPBSNEEDED") == null)
			{
				props.setProperty("KPBSNEEDED", "true");
			}
			props.put("ReportParams", params);
		}
		if(reportName.endsWith("_Availability_Report"))
		{
			return getAvailability(props, reportName.startsWith("Server") ? "Server" : props.getProperty("Category"));
		}
		if(reportName.endsWith("_Nodes_Report") || reportName.equals("Down_Interfaces_Report"))
		{
			return getNodes(reportName, props.getProperty("Category"));
		}
		JRDataSourceProvider source = getDataSource(reportName);
		if(source == null)
		{
			OpManagerLogger.printLog(2, "No report named " + reportName);
			return new Vector();
		}
		Vector rows = source.getResultVector(props);
		return rows == null ? new Vector() : rows;
	}

	/**
	 * The data source of a report name, or null for none.
	 */
	public JRDataSourceProvider getDataSource(String reportName)
	{
		if(reportName.equals("Utilization_Report"))
		{
			return new UtilizationReportDataSource();
		}
		if(reportName.startsWith("Interface_"))
		{
			return reportName.indexOf("Error") >= 0 ? (JRDataSourceProvider)new InterfaceErrorDataSource() : new InterfaceTrafficDataSource();
		}
		if(reportName.startsWith("SwitchPorts_"))
		{
			return reportName.indexOf("Error") >= 0 ? (JRDataSourceProvider)new SwitchPortErrorDataSource() : new SwitchPortTrafficDataSource();
		}
		if(reportName.indexOf("Inventory") >= 0)
		{
			return new InventoryReportDataSource();
		}
		if(reportName.equals("ResponseTime_Report"))
		{
			return new ResponseTimeDataSource();
		}
		if(reportName.equals("Disk_Usage_Report"))
		{
			return new DiskSpaceReportDataSource();
		}
		if(reportName.equals("Outage_Report"))
		{
			return new OutageReportDataSource();
		}
		return null;
	}

	/**
	 * The availability of the devices of a category (all for none) over the report's window.
	 */
	private Vector getAvailability(Properties props, String category)
	{
		String instance = props.getProperty("InstanceName", "Device");
		Vector rows = AvailabilityStatistics.getInstance().getAvailabilityForAllDevices(instance, category,
			(ArrayList)props.get("StartDate"), (ArrayList)props.get("EndDate"), props.getProperty("userName"), props.getProperty("bview"));
		if(rows == null)
		{
			rows = new Vector();
		}
		rows.add(0, ReportUtil.getVector(new String[] {"Device Name", "Instance", "Period", "Total Down Time", "Down Counts", "MTTR", "MTBF", "Up Time Percentage", "Name"}));
		return rows;
	}

	/**
	 * Name, IP address and category of the down, managed or unmanaged devices, or of the down
	 * interfaces.
	 */
	private Vector getNodes(String reportName, String category)
	{
		Vector rows = new Vector();
		rows.add(ReportUtil.getVector(new String[] {"Device Name", "IP Address", "Category"}));
		String query = "select mo.DISPLAYNAME, t.IPADDRESS, ob.CATEGORY from ManagedObject mo join TopoObject t on t.NAME = mo.NAME ";
		if(reportName.equals("Down_Interfaces_Report"))
		{
			query += "join IpAddress i on i.NAME = mo.NAME left join OpManagerObject ob on ob.NAME = i.PARENTNODE where mo.STATUS = 1";
		}
		else
		{
			query += "join OpManagerObject ob on ob.NAME = mo.NAME where " + (reportName.equals("Down_Nodes_Report") ? "mo.STATUS = 1" : "mo.MANAGED = ?");
		}
		query += (category == null ? "" : " and ob.CATEGORY = ?") + " order by mo.DISPLAYNAME";
		PreparedStatement ps = null;
		try
		{
			ps = NmsUtil.relapi.getPreparedStatement(query);
			int index = 1;
			if(query.indexOf("MANAGED = ?") > 0)
			{
				ps.setString(index++, String.valueOf(reportName.equals("Managed_Nodes_Report")));
			}
			if(category != null)
			{
				ps.setString(index, category);
			}
			ResultSet rs = NmsUtil.relapi.executeQuery(ps);
			while(rs.next())
			{
				rows.add(ReportUtil.getVector(new String[] {rs.getString(1), rs.getString(2), rs.getString(3)}));
			}
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while reading the devices of " + reportName, e);
		}
		finally
		{
			// closing the statement closes its result set too
			try
			{
				if(ps != null)
				{
					ps.close();
				}
			}
			catch(Exception e)
			{
			}
		}
		return rows;
	}
}
