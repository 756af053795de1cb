/*
 * Builds the response-time report for a date range. constructQuery assembles MySQL or MSSQL text
 * that gives each device's minimum, maximum and average, optionally narrowed by instance,
 * category, a user's agents or a business view, and ReportingAPI runs it between the start and end
 * times. getValues feeds both getJRDataSource, which wraps the rows in a Swing table model for
 * JasperReports, and getResultVector, which puts a localised header row first. getHTMLReports runs
 * its own top-ten average query on STATSDATA_HTML. Both paths drop rows with no first value and
 * cut the average column to a whole number.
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
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * This is to generate Response Time Report
 */

public class ResponseTimeDataSource implements JRDataSourceProvider{
    TopoAPI tapi;
    /**
     * Read once per instance; it picks the SQL dialect in both query builders and the backslash
     * escaping in quoteValue, and any value other than "MYSQL" or "MSSQL" leaves those builders'
     * query text null.
     */
    String dbType = PureServerUtils.getDatabaseName();
    /**
     * Translated labels for the header row that getResultVector puts first; getJRDataSource uses
     * the fixed names below instead.
     */
    private String[]  localisedColumnNames = 
		    {
			NmsUtil.GetString("opmanager.reports.column.header.response_time.devicename"), 
			NmsUtil.GetString("opmanager.reports.column.header.response_time.minvalue"),
			NmsUtil.GetString("opmanager.reports.column.header.response_time.maxvalue"), 
			NmsUtil.GetString("opmanager.reports.column.header.response_time.averagevalue")
		    };
    /**
     * Fixed column names for the table model built in getJRDataSource.
     */
    private String[] columnNames = {"Name", "Min", "Max", "Avg"};

	public ResponseTimeDataSource(){
		OpManagerLogger.printLog(4, "ResponseTimeDataSource");
		tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
	}

	/**
	 * Rows come from getValues, so their average is already a whole-number string.
	 */
	public JRDataSource getJRDataSource(Properties props){
	    	Vector dataVector = getValues(props);
	    	DefaultTableModel tableModel = new DefaultTableModel(dataVector,ReportUtil.getVector(columnNames));
	    	return new JRTableModelDataSource(tableModel);
	}

    	/**
    	 * The header is added only when there are rows, so an empty or null result is returned
    	 * unchanged and carries no header.
    	 */
    	public Vector getResultVector(Properties props) {
	    	Vector dataVector = getValues(props);
	    	if ( dataVector != null && dataVector.size() > 0 ) {
				dataVector.add(0,Arrays.asList(localisedColumnNames));
		}
	    	return dataVector;
        }
	
	/**
	 * StartDate and EndDate are read here as ArrayLists for ReportUtil.getTime, unlike
	 * getHTMLReports, which parses them as long strings.
	 */
	private Vector getValues(Properties props) {
		ArrayList startTimeDate = (ArrayList) props.get("StartDate");
		ArrayList endTimeDate = (ArrayList) props.get("EndDate");        
		long startTime = ReportUtil.getTime(startTimeDate,false);
		long endTime = ReportUtil.getTime(endTimeDate,true);
		String query = null;
		Vector dataVector = new Vector();
		try{
		    query = constructQuery(props);
		    dataVector =ReportingAPI.getInstance().getResultVector(query, startTime, endTime); 
		    if (dataVector != null && dataVector.size() > 0) {
			convertToCustomDatas(dataVector);
		    }
		}catch(Exception e){
		    e.printStackTrace();
		}
		return dataVector;
	}
	
	/**
	 * Each result row holds AGENT, DISPLAYNAME, INSTANCE and the averaged VAL, and at most ten
	 * rows come back, highest average first.
	 */
	public Vector getHTMLReports(Properties props) {
		Vector value=null;
		String polledDataName = props.getProperty("PolledDataName");
        String category =  props.getProperty("Category");
        String startTime = props.getProperty("StartDate");
        String endTime = props.getProperty("EndDate");

		long sqlStartTime = -1;
        long sqlEndTime = -1;

		String STATSDATA_HTML = "STATSDATA_HTML";

		// A missing start or end time is passed on as -1.
		if (startTime != null) 
            sqlStartTime = Long.parseLong(startTime);
        
        if (endTime != null) 
            sqlEndTime = Long.parseLong(endTime);
		
		String queryString = null;
		if(dbType.equals("MYSQL"))
        {
            queryString = new StringBuffer()
			.append("select AGENT, DISPLAYNAME, INSTANCE, avg(AVG) as VAL from ")
			.append(STATSDATA_HTML)
			.append(" where NAME =")
			.append("'")
			.append(quoteValue(polledDataName))
			.append("' and CATEGORY = ")
			.append("'")
			.append(quoteValue(category))
			.append("' group by AGENT, INSTANCE order by VAL desc limit 0,10")
			.toString();
        }
       
        else if(dbType.equals("MSSQL"))
        {
           // MSSQL has no LIMIT, so TOP 10 takes its place, and every selected non-aggregate column
           // is grouped, so each row holds one AGENT, DISPLAYNAME and INSTANCE average.
           queryString = new StringBuffer()
			.append("SELECT TOP 10 AGENT,DISPLAYNAME,INSTANCE,AVG(AVG) as VAL FROM  ")
			.append(STATSDATA_HTML)
			.append(" WHERE\t NAME  = '")
			.append(quoteValue(polledDataName))
			.append("' AND\tCATEGORY  = '")
			.append(quoteValue(category))
			.append("' GROUP BY AGENT,DISPLAYNAME,INSTANCE ORDER BY VAL DESC")
			.toString();
        }
        Vector  vc1 =ReportingAPI.getInstance().getResultVector(queryString, sqlStartTime,
		sqlEndTime);
			
			
		// A null or empty result goes back as it is, so callers must handle null.
		if(vc1 == null || vc1.size() == 0)
		{
			return vc1;
		}
		for(Iterator hm=vc1.iterator();hm.hasNext();)
		{
			value = (Vector)hm.next();
			if(value == null || value.elementAt(0) == null )
			{
				hm.remove();
			}
			else
			{
				// Column 3 (VAL) becomes a whole number plus the Unit property; for example 45.9
				// with Unit "ms" gives "45 ms".
				int val11 = (int)Float.parseFloat(value.remove(3)+"");
				value.add(3,val11+" "+props.getProperty("Unit"));
			}  
		}
        return vc1;
	}

	
	/**
	 * Changes the rows in place: the iterator's remove drops rows that are null or have a null
	 * first value without disturbing the loop, and a non-null column 3 is cut to an int string, so
	 * "12.7" becomes "12".
	 */
	private void convertToCustomDatas(Vector dataVector) {
		float aTime;
		for(Iterator hm=dataVector.iterator();hm.hasNext();)
		{
			Vector value =(Vector)hm.next();
			if( value == null || value.elementAt(0) == null)
			{
				hm.remove();
				continue;
			}
			Object anOb = value.elementAt(3);
			if ( anOb != null ) {
				aTime =Float.parseFloat(anOb.toString());
				value.remove(3);
				value.add(3,(new StringBuffer()).append((int)aTime).append("").toString());
			}
		}
	}

	// doubles single quotes so a value cannot end its SQL string literal; null stays null
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// escapes a value for a single-quoted literal of the current database; MySQL also treats backslash as an escape
	private String quoteValue(String value) {
		String escaped = escapeQuotes(value);
		if (escaped != null && "MYSQL".equals(dbType)) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}
    
    /**
     * Returns SQL that still holds the $tableName, $minColumn, $maxColumn and $avgColumn
     * placeholders; nothing in this class fills them in.
     */
    private String constructQuery(Properties props)
    {
        ArrayList startTimeDate = (ArrayList) props.get("StartDate");
        ArrayList endTimeDate = (ArrayList) props.get("EndDate");
        String reportType = props.getProperty("Range");
	
	String category = props.getProperty("Category");
	String instanceName = props.getProperty("InstanceName");
	
	String userName = props.getProperty("userName");
	String businessView=props.getProperty("bview");
	String businessViewQuery = null;
        
        String reportRangeType = "";
        // Turns the Range property into an MSSQL row limit, for example "Bottom_10" becomes
        // "Bottom 10" and then "Top 10"; text that is not letters plus an optional space and
        // number is discarded, so only that shape reaches the SELECT.
        if (reportType != null) {
            reportRangeType = reportType.replaceAll("_"," ");
            if (reportRangeType.indexOf("Bottom") != -1) {
                reportRangeType = reportRangeType.replaceAll("Bottom","Top");
            }
            if (!reportRangeType.matches("[A-Za-z]*( [0-9]+)?")) {
                reportRangeType = "";
            }
        }
        String query = null;
	
	String tableName = "$tableName";
	
	// When both are given, the business view's agent list replaces the user's agent list; an empty
	// value or "All" applies no view filter.
	if(userName != null){
	    businessViewQuery = ReportQueryUtil.getAgentsForUser(userName);
	}
	if(businessView!=null && !businessView.equals("") && !businessView.equals("All")){
	    businessViewQuery = ReportQueryUtil.getAgentsForBusinessView(businessView);
	}

		String instanceClause = "";
		// With an instance name, only that instance is matched; without one, rows are limited to
		// polled data named 'stat' and instances other than 'Device'.
		if (instanceName != null && (!instanceName.equals(""))) {
		    instanceClause = (new StringBuffer())
			.append(" and ")
			.append(tableName)
			.append(".INSTANCE = '")
			.append(quoteValue(instanceName))
			.append("' ")
			.toString(); 
		}else{
		    instanceClause = " and p.NAME = 'stat' and "+tableName+".INSTANCE != 'Device' ";
		}

		String categoryClause=" ";
		// "Other" means every category except Switch and Server; a blank category adds no filter.
		if(category!=null && !category.trim().equals("")){
		    if (category.trim().equals("Other")) {
			categoryClause = " and ob.category!='Switch' and ob.category!='Server' ";
		    }else{
			categoryClause=" and ob.category='"+quoteValue(category)+"' ";
		    }
		}

            // The raw Range value, not reportRangeType, goes to ReportUtil.getRangeQuery, whose
            // text is appended after the ordering.
            String rangeQuery=ReportUtil.getRangeQuery(reportType);
            // The four branches differ only in dialect and in whether an "agent in (...)" filter
            // holds the chosen agent list.
            if (businessViewQuery == null) {

            if(dbType.equals("MYSQL"))

            {
			query = new StringBuffer()
		    .append("select DISPLAYNAME,  min($minColumn) as min, max($maxColumn) as max, avg($avgColumn) as avg, AGENT from ")
		    .append(tableName).append(",PolledData p, OpManagerObject ob, ManagedObject mo where mo.NAME = ob.NAME and ob.name=agent ")
		    .append(categoryClause)
		    .append(" and pollid=id ")
		    .append(instanceClause)
			
			    .append(" and val!=-1 ")
			    .append(instanceClause)
		    .append(" and ")
		    .append(ReportUtil.getTimeQuery(startTimeDate, endTimeDate))
		    .append(" group by(id) order by avg ")
		    .append(rangeQuery).toString();

			}

            else if(dbType.equals("MSSQL"))

            {
            // MSSQL puts the row limit from reportRangeType right after SELECT, for example
            // "select Top 10 DISPLAYNAME, ...", and groups by AGENT and DISPLAYNAME as well as id.
            query = new StringBuffer()
		    .append("select ")
		    .append(reportRangeType)
		    .append(" DISPLAYNAME,  min(")
		    .append("$minColumn")
		    .append(") as min, max(")
		    .append("$maxColumn")
		    .append(") as max, avg(")
		    .append("$avgColumn")
		    .append(") as avg, AGENT from ")
		    .append(tableName).append(",PolledData p, OpManagerObject ob, ManagedObject mo where mo.NAME = ob.NAME and ob.name=agent ")
		    .append(categoryClause)
		    .append(" and pollid=id ")
		    .append(instanceClause)
			
			    .append(" and val!=-1 ")
			    .append(instanceClause)
		    .append(" and ")
		    .append(ReportUtil.getTimeQuery(startTimeDate, endTimeDate))
		    .append(" group by AGENT,DISPLAYNAME, (id) order by avg ")
		    .append(rangeQuery).toString();

            }

        }else{
            if(dbType.equals("MYSQL"))

            {
			query = new StringBuffer()
		    .append("select DISPLAYNAME,  min($minColumn) as min, max($maxColumn) as max, avg($avgColumn) as avg, AGENT from ")
		    .append(tableName).append(",PolledData p, OpManagerObject ob, ManagedObject mo where mo.NAME = ob.NAME and ob.name=agent  and agent in (")
		    .append(businessViewQuery)
		    .append(") ")
		    .append(categoryClause)
		    .append(" and pollid=id ")
		    .append(instanceClause)
			
			    .append(" and val!=-1 ")
			    .append(instanceClause)
		    .append(" and ")
		    .append(ReportUtil.getTimeQuery(startTimeDate, endTimeDate))
		    .append(" group by(id) order by avg ")
		    .append(rangeQuery).toString();
            }
            else if(dbType.equals("MSSQL"))

            {
		query = new StringBuffer()
		    .append("select ")
		    .append(reportRangeType)
		    .append(" DISPLAYNAME,  min(")
		    .append("$minColumn")
		    .append(") as min, max(")
		    .append("$maxColumn")
		    .append(") as max, avg(")
		    .append("$avgColumn")
		    .append(") as avg, AGENT from ")
		    .append(tableName).append(",PolledData p, OpManagerObject ob, ManagedObject mo where mo.NAME = ob.NAME and ob.name=agent  and agent in (")
		    .append(businessViewQuery)
		    .append(") ")
		    .append(categoryClause)
		    .append(" and pollid=id ")
		    .append(instanceClause)
			
			    .append(" and val!=-1 ")
			    .append(instanceClause)
		    .append(" and ")
		    .append(ReportUtil.getTimeQuery(startTimeDate, endTimeDate))
		    .append(" group by AGENT,DISPLAYNAME, (id) order by avg ")
		    .append(rangeQuery).toString();

            }


        }
        // The finished query is logged at level 4 to both the reports log and the OpManager log.
        NmsLogMgr.REPORTS.log("ResponseTimeDataSource Query:"+query, 4);
        OpManagerLogger.printLog(4,"ResponseTimeDataSource Query:"+query);
        return query;
    }
}
