/*
 * Builds utilization reports for one polled data name. constructQuery writes SQL in the MySQL or
 * MSSQL dialect, filtered by device category and by the agents of the user or business view. The
 * SQL keeps placeholders such as $tableName and goes to ReportingAPI along with the start and end
 * times. getValues removes rows whose first column is null and truncates the average. The rows are
 * then wrapped in a Jasper table model or returned with a localized header row. getHTMLReports
 * separately returns the five agents with the highest average from STATSDATA_HTML.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
* 
* This Class is used to populate the Data Source for utilization reports of a
* Polled Data Name.
* It provides a method to get report as a Vector 
* In addition it has the getHTMLReports method of JRDataSourceProvider.
* @see JRDataSourceProvider
* @see #getJRDataSource
* @see #getResultVector
*/
public class UtilizationReportDataSource implements JRDataSourceProvider{
	
	TopoAPI tapi;
	/**
	 * Read once per instance. Only "MYSQL" and "MSSQL" produce a query, and the value also decides
	 * whether escapeLiteral doubles backslashes.
	 */
	String dbType=PureServerUtils.getDatabaseName();
	
	/**
	 * Header labels for the rows returned by getResultVector, in the order name, min, max,
	 * average.
	 */
	private String[] localisedColumnNames = {
												    NmsUtil.GetString("opmanager.reports.column.header.utilization.devicename"),
													NmsUtil.GetString("opmanager.reports.column.header.utilization.minvalue"),
													NmsUtil.GetString("opmanager.reports.column.header.utilization.maxvalue"),
													NmsUtil.GetString("opmanager.reports.column.header.utilization.averagevalue")
										   };
	/**
	 * Column names for the Jasper table model, so they are the field names a report template
	 * refers to.
	 */
	private String[] columnNames={ "Name","Min","Max","Avg"};

	public UtilizationReportDataSource(){
		OpManagerLogger.printLog(4,"UtilizationReportDataSource");
		tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	}
	
	/*
	*	This method returns the report data as a JRDataSource
	*/
	public JRDataSource getJRDataSource(Properties reqProps){
			
		Vector resvect = getValues(reqProps);
		// No header row is inserted here because the column names go to the model separately.
		DefaultTableModel tableModel = new DefaultTableModel(resvect,ReportUtil.getVector(columnNames));
		return new JRTableModelDataSource(tableModel);
	}
	
	/*
	* 	This method is used to get Reports as a Vector
	*/
	public Vector getResultVector(Properties reqProps){
		Vector returnValue = getValues(reqProps);
		if(returnValue!=null && returnValue.size()>0){
			// The header goes in only when rows exist, so an empty result comes back with no
			// header at all.
			returnValue.add(0, Arrays.asList(localisedColumnNames));
		}
		return returnValue;
	}
	
	/*
	*	This method is used to retrieve data source. 
	*/
	public Vector getValues(Properties reqProps){
		
		Vector returnValue=new Vector();
		// On any exception the stack trace is printed and the vector held at that point is
		// returned: empty if the query had not yet returned, otherwise the fetched rows.
		try{
			ArrayList st = (ArrayList)reqProps.get("StartDate");
			ArrayList et = (ArrayList)reqProps.get("EndDate");
			long startTime = ReportUtil.getTime(st,false);
			long endTime = ReportUtil.getTime(et, true);
			String query = constructQuery(reqProps);
			returnValue = ReportingAPI.getInstance().getResultVector(query, startTime, endTime);
			if(returnValue!=null && returnValue.size()>0){
				convertToCustomDatas(returnValue);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return returnValue;	
	}

	/*
	*	This method loads the top 5 agents by average value from STATSDATA_HTML for the polled data
	*/
	public Vector getHTMLReports(Properties reqProps) {
		Vector elemVector = null;
		String pdName = reqProps.getProperty("PolledDataName");
		String category = reqProps.getProperty("Category");
		String sTime= reqProps.getProperty("StartDate");
		String eTime= reqProps.getProperty("EndDate");
		// -1 stands for a missing bound and is passed to ReportingAPI unchanged.
		long sTime1 = -1;
		long eTime1 = -1;
		if(sTime!=null){
			sTime1 = Long.parseLong(sTime);
		}
		if(eTime!=null){
			eTime1 = Long.parseLong(eTime);
		}
		String query = null;
		// Both dialects keep the five highest averages. MySQL uses limit 0,5, while MSSQL uses TOP
		// 5 and must also group by DISPLAYNAME because that column is selected.
		if(dbType.equals("MYSQL")){
			query="select AGENT, DISPLAYNAME, avg(AVG) as VAL from STATSDATA_HTML where NAME ='"+escapeLiteral(pdName,'\'')+"' and CATEGORY = '"+escapeLiteral(category,'\'')+"' group by AGENT order by VAL desc limit 0,5";
		}else if(dbType.equals("MSSQL")){
			query = "select TOP 5 AGENT, DISPLAYNAME, avg(AVG) as VAL from STATSDATA_HTML where NAME ='"+escapeLiteral(pdName,'\'')+"' and CATEGORY = '"+escapeLiteral(category,'\'')+"' group by DISPLAYNAME, AGENT order by VAL desc";
		}
		elemVector = ReportingAPI.getInstance().getResultVector(query, sTime1, eTime1);
		if(elemVector == null || elemVector.size() ==0){
			return elemVector;
		}
		// After a removal, i-- makes the loop recheck the same index, because the following row
		// has shifted down into it.
		for(int i=0;i<elemVector.size();i++){
			Vector currVector1 = (Vector) elemVector.elementAt(i);
			if(currVector1 == null || currVector1.elementAt(0) == null){
				elemVector.remove(i--);
				continue;
			}
			// Index 2 is VAL. For example, "42.7" becomes 42 and then "42 %" when Unit is "%".
			int val1 = (int)Float.parseFloat(currVector1.remove(2)+"");
			currVector1.add(2,val1 + " " + reqProps.getProperty("Unit"));
		}
		return elemVector;
	}

	/*
	* This method converts the average column to an integer value and drops empty rows
	* @params returnValue - The Vector object that is retrieved from the DB
	*/
	private void convertToCustomDatas(Vector returnValue){
		// Uses the same removal-and-step-back pattern as getHTMLReports, so every row is checked
		// even after one is dropped.
		for(int i=0;i<returnValue.size();i++){
			Vector currValVector = (Vector) returnValue.elementAt(i);
			if(currValVector == null || currValVector.elementAt(0) == null){
				returnValue.remove(i--);
				continue;
			}
			// Index 3 is the avg column, following the select order DISPLAYNAME, min, max, avg,
			// AGENT. "87.9" becomes "87", and min and max are left as returned.
			int val = (int)Float.parseFloat(currValVector.remove(3)+"");
			currValVector.add(3,val + "");
		}
	}
	
	private String constructQuery(Properties reqProps){
		System.out.println("REQ PROPS IN CONS QRY:"+reqProps);
		ArrayList st = (ArrayList) reqProps.get("StartDate");
		ArrayList et = (ArrayList) reqProps.get("EndDate");
		String categProp = reqProps.getProperty("Category");
		String range = reqProps.getProperty("Range");
		String chartValue = reqProps.getProperty("PolledDataName");
		String instanceName = reqProps.getProperty("InstanceName");
		String userName=reqProps.getProperty("userName");
		String bview=reqProps.getProperty("bview");
		String agents=null;
		String categoryPrefix;
		// TOP clause used by the MSSQL queries
		String prefix="";
		// Turns the raw range into the MSSQL TOP clause. "Bottom_10" becomes "Bottom 10" and then
		// "Top 10". Any value not of the form "Top n" or "Top n percent" (case-insensitive) leaves
		// the prefix empty.
		if(range!=null){
			prefix=range.replaceAll("_"," ");
			if(prefix.indexOf("Bottom")!=-1){
				prefix=prefix.replaceAll("Bottom","Top");
			}
			if(!prefix.matches("(?i)top\\s+\\d+(\\s+percent)?")){
				prefix="";
			}
		}
		if(userName != null){
			agents = ReportQueryUtil.getAgentsForUser(userName);
		}
		// A business view other than "" or "All" replaces the agent list taken from the user name.
		if(bview!=null && !bview.equals("") && !bview.equals("All")){
			agents = ReportQueryUtil.getAgentsForBusinessView(bview);
		}
		String prefix1="";
		// "Other" keeps every category except Switch and Server. A blank or missing category adds
		// no filter at all.
		if(categProp != null && !categProp.trim().equals("")){
			if(categProp.trim().equals("Other")){
				categoryPrefix = " and ob.category!='Switch' and ob.category!='Server' ";
			}else{
				categoryPrefix = " and ob.category='" + escapeLiteral(categProp,'\'') + "' ";
			}
		}else {
			categoryPrefix = " ";
		}
		// This must follow the prefix step above, because range is overwritten with the clause
		// that is appended after "order by val".
		range=ReportUtil.getRangeQuery(range);
		String query=null;
		// When agents is null, no agent restriction is applied. Otherwise the agent string is
		// placed unchanged inside "in (...)".
		if(agents==null){
			if(dbType.equals("MYSQL")){
				query="select DISPLAYNAME, min($minColumn), max($maxColumn) , avg($avgColumn) as val, AGENT from $tableName, PolledData p, OpManagerObject ob, ManagedObject mo where mo.NAME=ob.NAME and id=pollid and p.agent=ob.name " + categoryPrefix+" and p.name=\""+escapeLiteral(chartValue,'"')+"\" and "+ ReportUtil.getTimeQuery(st,et)+" group by agent, instance order by val " + range;	
			}
			else if(dbType.equals("MSSQL")){
				// MSSQL adds the TOP prefix and groups by DISPLAYNAME, which it requires for a
				// selected column that is not aggregated.
				query="select "+prefix+" DISPLAYNAME, min("+"$minColumn"+"), max("+"$maxColumn"+") , avg("+"$avgColumn"+") as val, AGENT from "+"$tableName"+", PolledData p, OpManagerObject ob, ManagedObject mo where mo.NAME=ob.NAME and id=pollid and p.agent=ob.name " + categoryPrefix+" and p.name='"+escapeLiteral(chartValue,'\'')+"' and "+ ReportUtil.getTimeQuery(st,et)+" group by DISPLAYNAME, agent, instance order by val "+range;
			}
		}
		else{
			if(dbType.equals("MYSQL")){
				query="select DISPLAYNAME, min($minColumn), max($maxColumn) , avg($avgColumn) as val, AGENT from $tableName, PolledData p, OpManagerObject ob, ManagedObject mo where id=pollid and mo.NAME=ob.NAME and p.agent=ob.name and ob.name in ("+agents+") " + categoryPrefix+" and p.name=\""+escapeLiteral(chartValue,'"')+"\" and "+ ReportUtil.getTimeQuery(st,et)+ " group by agent, instance order by val "+range;
			}
			else if(dbType.equals("MSSQL")){
				System.out.println("========>UtilizationReport.... query====>"+query);
				
				query="select "+prefix+" DISPLAYNAME, min("+"$minColumn"+"), max("+"$maxColumn"+") , avg("+"$avgColumn"+") as val, AGENT from "+"$tableName"+", PolledData p, OpManagerObject ob, ManagedObject mo where id=pollid and mo.NAME=ob.NAME and p.agent=ob.name and ob.name in ("+agents+") " + categoryPrefix+" and p.name='"+escapeLiteral(chartValue,'\'')+"' and "+ ReportUtil.getTimeQuery(st,et)+ " group by DISPLAYNAME, agent, instance order by val " + range;
			}
		}
		
		NmsLogMgr.REPORTS.log("UtilizationReportDataSource Query :"+query,4);
		return query;
	}

	/**
	 * Doubles each occurrence of the given quote character, and on MySQL also doubles each
	 * backslash. For example, O'Hara becomes O''Hara, and a\b becomes a\\b on MySQL. A null input
	 * returns null, which concatenation writes into the SQL as the text "null".
	 */
	private String escapeLiteral(String value, char quote){
		if(value == null){
			return null;
		}
		boolean mysql = dbType.equals("MYSQL");
		StringBuffer buf = new StringBuffer(value.length());
		for(int i=0;i<value.length();i++){
			char c = value.charAt(i);
			if(c == quote){
				buf.append(c);
			}else if(mysql && c == '\\'){
				buf.append('\\');
			}
			buf.append(c);
		}
		return buf.toString();
	}
	
}
