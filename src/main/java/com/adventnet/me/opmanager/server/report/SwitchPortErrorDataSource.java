/*
 * Builds the switch port error report. constructQuery makes SQL over Switch devices for one polled
 * data name, grouped by agent and instance, and getResultVector runs it between the start and end
 * times, reformats each row and puts a header row at index 0. getJRDataSource calls it without the
 * packets suffix and then takes that header row back out as the table model's column names, so the
 * header must stay first. getHTMLReports returns null for this report.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * This is to generate Switch Port Error Report
 *
 */

public class SwitchPortErrorDataSource implements JRDataSourceProvider{
    TopoAPI tapi;
    String dbType = PureServerUtils.getDatabaseName();
	public SwitchPortErrorDataSource(){
		OpManagerLogger.printLog(4, "SwitchPortErrorDataSource");
		tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
	}

	/**
	 * Row 0 holds the column names whenever there is any data, so removing it leaves only data
	 * rows; with no data the model gets an empty column list.
	 */
	public JRDataSource getJRDataSource(Properties props){
	    Vector dataVector = getResultVector(props,false);       
	    Vector columnNames  = new Vector();
	    if ( dataVector.size()> 0 ) {
		columnNames = (Vector)dataVector.remove(0);
	    }
	    DefaultTableModel tableModel = new DefaultTableModel(dataVector,columnNames);
	    return new JRTableModelDataSource(tableModel);
	}    

	/**
	 * The one-argument form always adds the " packets" suffix, unlike the JasperReports path.
	 */
	public Vector getResultVector(Properties props) {
	    return getResultVector(props,true);
	}
		
	/**
	 * Row columns after conversion are display name, "Port - ..." label, min, max, avg and agent,
	 * under the five-name header added below.
	 */
	public Vector getResultVector(Properties props, boolean packets) {	    
		Vector dataVector = new Vector();
		try{
			ArrayList startTimeDate = (ArrayList) props.get("StartDate");
			ArrayList endTimeDate = (ArrayList) props.get("EndDate");        
			long startTime = ReportUtil.getTime(startTimeDate,false);
			long endTime = ReportUtil.getTime(endTimeDate,true);
			String query = constructQuery(props);
			dataVector =ReportingAPI.getInstance().getResultVector(query,startTime, endTime); 
			// The header is added only after convertToCustomDatas, so the conversion never sees
			// it; an empty or null result gets no header.
			if (dataVector != null && dataVector.size() > 0) {
				convertToCustomDatas(dataVector,packets);
				Vector columnNames = new Vector();
				columnNames.add("NAME");columnNames.add("IFNAME");
				columnNames.add("Min");
				columnNames.add("Max");
				columnNames.add("Avg");
				dataVector.add(0, columnNames);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return dataVector;
	}
    public Vector getHTMLReports(Properties props){
        return null;
    }
	/**
	 * Changes the rows in place. When a row is removed, the index goes back by one so the row that
	 * moves into its slot is still checked.
	 */
	private void convertToCustomDatas(Vector dataVector, boolean packets) {
		for(int i=0;i<dataVector.size();i++)
		{
			Vector value = (Vector)dataVector.elementAt(i);
			if(  value.elementAt(0) == null)
			{
				dataVector.remove(i);
				i--;
				continue;
			}
			
			// The first character of the instance is dropped and the rest labelled, for example
			// instance "a3" becomes "Port - 3".
			String portName = value.remove(1).toString();
			String portval = "Port - "+portName.substring(1,portName.length());
			value.add(1,portval);
			// Each of min, max and avg (columns 2 to 4) is cut to an int and suffixed, for example
			// "17.8" becomes "17 packets"; the remove and add at the same index keep the column
			// order.
			if(packets){
			    int minVal = (int)Float.parseFloat(value.remove(2)+"");
			    value.add(2,minVal+" packets");
			    int maxVal = (int)Float.parseFloat(value.remove(3)+"");
			    value.add(3,maxVal+" packets");
			    int avgVal = (int)Float.parseFloat(value.remove(4)+"");
			    value.add(4,avgVal+" packets");
			}
		}
	}
	
	private void setValue(Vector value, int ind, boolean isCheck, boolean isBps)
	{
		String valState  = (String)value.get(ind);
		if(valState == null){
			return;
		}
		value.remove(ind);
		String valStr1 = "";
		float j1 = Float.parseFloat(valState);            	
		double j=0.0,k=0.0;
		if(isCheck) {
			j=j1/1000;
		} else {
			j=j1;
		}
		if(isCheck && isBps) {
			if( j!=0 || (j1==0) ){
				valStr1 = ""+OpManagerServerUtil.roundOff(j)+" Kbps"; 
			} else { 
				valStr1 = (new StringBuffer()).append(OpManagerServerUtil.roundOff(j1)).append(" bps").toString();
			}
		} else if(isBps) {
			valStr1 = (new StringBuffer()).append(OpManagerServerUtil.roundOff(j)).append(" bps").toString();
		} else{
			valStr1 = OpManagerServerUtil.roundOff(j)+"";
		}
		value.add(ind,valStr1);
	}

	// doubles double quotes so a value cannot end its double-quoted SQL literal; null stays null
	private static String escapeDoubleQuotes(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}

	// escapes a value for a double-quoted literal of the current database; MySQL also treats backslash as an escape
	private String quoteValue(String value) {
		String escaped = escapeDoubleQuotes(value);
		if (escaped != null && "MYSQL".equals(dbType)) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}


    private String constructQuery(Properties props)	{     	 
		ArrayList startTimeDate = (ArrayList) props.get("StartDate");
		ArrayList endTimeDate = (ArrayList) props.get("EndDate");
		String reportType = props.getProperty("Range");
		String polledDataName = props.getProperty("PolledDataName");
		String fieldSortByColumn  = props.getProperty("SortByColumn");

		String kpbsNeed = props.getProperty("KPBSNEEDED");

		String userName = props.getProperty("userName");
		String businessView=props.getProperty("bview");
		String businessViewQuery = null;
		String reportRangeType = "";
		if (reportType != null) {
			reportRangeType = reportType.replaceAll("_", " ");
			if (reportRangeType.indexOf("Bottom") != -1) {
				reportRangeType = reportRangeType.replaceAll("Bottom", "Top");
			}
		}
		String query = null;
		// A business view other than empty or "All" replaces any agent list found for the user.
		if(userName != null){
			businessViewQuery = ReportQueryUtil.getAgentsForUser(userName);
		}
		if(businessView!=null && !businessView.equals("") && !businessView.equals("All")){
			businessViewQuery = ReportQueryUtil.getAgentsForBusinessView(businessView);
		}
		String rangeQuery=ReportUtil.getRangeQuery(reportType);
		// Both branches use the same SQL and differ only in the "agent in (...)" filter; the
		// $tableName and column placeholders are left in the returned text.
		if(businessViewQuery == null) {
		    query = new StringBuffer()
			.append("select DISPLAYNAME, instance, min($minColumn), max($maxColumn), avg($avgColumn) as val, AGENT")
			.append(" from $tableName, PolledData p, OpManagerObject ob , ManagedObject mo where mo.NAME = ob.NAME and id=pollid and mo.name=agent and ob.category=\"Switch\"")		    
			.append(" and p.name=\"")
			.append(quoteValue(polledDataName))
			.append("\" and ")
			.append(ReportUtil.getTimeQuery(startTimeDate, endTimeDate))
			.append(" group by agent, instance order by val ")
			.append(rangeQuery)
			.toString();
		}else{
		    query = new StringBuffer()
			.append("select DISPLAYNAME, instance, min($minColumn), max($maxColumn), avg($avgColumn) as val, AGENT")
			.append(" from $tableName, PolledData p, OpManagerObject ob , ManagedObject mo where mo.NAME = ob.NAME and id=pollid and mo.name=agent and ob.category=\"Switch\"")		    
			.append(" and p.name=\"")
			.append(quoteValue(polledDataName))
			.append("\" and ")
			.append(ReportUtil.getTimeQuery(startTimeDate, endTimeDate))
			.append(" and agent in (")
			.append(businessViewQuery)
			.append(")  group by agent, instance order by val ")
			.append(rangeQuery)
			.toString();
		}

        NmsLogMgr.REPORTS.log("SwitchPortErrorDataSource Query :"+query, 4);
        return query;
    }
}
