package com.adventnet.me.opmanager.server.ScheduleReports;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The catalogue of the reports that an "All Reports" schedule can hold: the name shown and stored
 * with a schedule (ReportDisplayID), the devices' category (AllDevices for all), the report
 * (ReportName, the name of its layout) and ListID, "<prefix>_<instance>", also the PDF's name.
 */
public class GeneralReportsTable
{
	private static final String[][] REPORTS = {
		{"Response Time of All Devices", "AllDevices", "ResponseTime_Report", "ResponseTime_Device"},
		{"Availability of All Devices", "AllDevices", "AllDevices_Availability_Report", "AllDevicesAvailability_Device"},
		{"Availability of Servers", "Server", "Server_Availability_Report", "ServerAvailability_Device"},
		{"CPU Utilization of All Devices", "AllDevices", "Utilization_Report", "AllDevices_CPU_Utilization"},
		{"Memory Utilization of All Devices", "AllDevices", "Utilization_Report", "AllDevices_Memory_Utilization"},
		{"Disk Utilization of All Devices", "AllDevices", "Utilization_Report", "AllDevices_Disk_Utilization"},
		{"Disk Usage of All Devices", "AllDevices", "Disk_Usage_Report", "DiskUsage_Detailed_Reports"},
		{"Inventory of All Devices", "AllDevices", "Inventory_Report", "Inventory_All"},
		{"Down Devices", "AllDevices", "Down_Nodes_Report", "Down_Nodes"},
		{"Managed Devices", "AllDevices", "Managed_Nodes_Report", "Managed_Nodes"},
		{"Unmanaged Devices", "AllDevices", "UnManaged_Nodes_Report", "UnManaged_Nodes"},
		{"Down Interfaces", "AllDevices", "Down_Interfaces_Report", "Down_Interfaces"},
	};

	public void GenerateReportTable() throws DataAccessException
	{
		DataObject reports = DataAccess.constructDataObject();
		for(int i = 0; i < REPORTS.length; i++)
		{
			Row row = new Row("GeneralReportsTable");
			row.set("ReportDisplayID", REPORTS[i][0]);
			row.set("Category", REPORTS[i][1]);
			row.set("ReportName", REPORTS[i][2]);
			row.set("ListID", REPORTS[i][3]);
			reports.addRow(row);
		}
		DataAccess.add(reports);
	}
}
