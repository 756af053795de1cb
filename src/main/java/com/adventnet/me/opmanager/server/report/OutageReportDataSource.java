/*
 * Builds a per-device report from one polled instance. constructQuery produces a grouped SQL query
 * that counts samples and derives a percentage from negative values. getResultVector runs it
 * through ReportingAPI over a start and end time, and convertToCustomDatas reshapes each row into
 * success, failure, total and percentage figures. A header row is then put at index 0, which
 * getJRDataSource removes again to use as the table model's column names.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class OutageReportDataSource implements JRDataSourceProvider {
    TopoAPI tapi;String dbType=PureServerUtils.getDatabaseName();
    public OutageReportDataSource(){
        OpManagerLogger.printLog(4,"OutageReportDataSource");
        tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
    }
    
    /**
     * The header is popped only when rows exist; an empty result gives a model with no columns.
     */
    public JRDataSource getJRDataSource(Properties reportParams){
       Vector finalData = getResultVector(reportParams);
       Vector columns = new Vector();
       if(finalData.size() > 0){
           columns = (Vector)finalData.remove(0);
       }
       DefaultTableModel model = new DefaultTableModel(finalData, columns);
       return new JRTableModelDataSource(model);
    }
    /**
     * Exceptions are only printed, so the caller gets whatever vector was assigned when the
     * failure happened, or the empty vector created first.
     */
    public Vector getResultVector(Properties reportParams){
        Vector data =  new Vector();
        ResultSet rs = null;
        try{
            String kpbs = reportParams.getProperty("KPBSNEEDED");
          
            ArrayList allStartDates = (ArrayList)reportParams.get("StartDate");
            ArrayList allEndDates = (ArrayList)reportParams.get("EndDate");
            
            long startTime = ReportUtil.getTime(allStartDates, false);
            long endTime = ReportUtil.getTime(allEndDates, true);
            boolean isKbpsNeeded = false;
            if(kpbs != null && kpbs.trim().equals("true")){
                isKbpsNeeded = true;
            }
            String query = constructQuery(reportParams);
            data = ReportingAPI.getInstance().getResultVector(query, startTime, endTime);
            if(data != null && data.size() > 0){
                data = convertToCustomDatas(data);
                Vector columns = new Vector();
                columns.add("Name");
                columns.add("Success");
                columns.add("Failure");
                columns.add("Total");
                columns.add("Avg");
                data.add(0, columns);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if(rs != null) rs.close();
            }catch(Exception ex){
                //ignore
            }
        }
        return data;
        
    }
    public Vector getHTMLReports(Properties reportParams){
        return null;
    }
    
    /**
     * Expects rows of display name, count, percentage and agent. The two remove(1) calls take the
     * count and then the percentage, because the first removal shifts the percentage into index 1.
     * With count 200 and "25.0", success is 25 and failure = 200*25/100 = 50, so the row becomes
     * name, "150", "50", "200", "25". The agent column is dropped.
     */
    private Vector convertToCustomDatas(Vector data){
        Vector finalData =  new Vector();
        for (Enumeration e = data.elements(); e.hasMoreElements();)
        {
            Vector v = (Vector) e.nextElement();
            int total = Integer.parseInt(v.remove(1).toString());
            int success = (int)Float.parseFloat(v.remove(1).toString());
            
            int failure =  0;
            // A zero or negative percentage leaves failure at zero, and integer division
            // truncates: 7 samples at 50 give failure 3.
            if(success > 0){
                failure =  (total*success)/100;
            }
            int actualSuccess = (total -failure);
            Vector newVector =  new Vector();
            newVector.addElement(v.elementAt(0));
            newVector.addElement(String.valueOf(actualSuccess));
            newVector.addElement(String.valueOf(failure));
            newVector.addElement(String.valueOf(total));
            newVector.addElement(String.valueOf(success));
            
            finalData.add(newVector);
        }
        return finalData;
    }
    
    /**
     * The agent list comes from the user's agents and is replaced by the business view's agents
     * when bview is set and not "All".
     */
    private String constructQuery(Properties reportParams){
        String rangeValue = reportParams.getProperty("Range");
        String instanceName = escapeLiteral(reportParams.getProperty("InstanceName"));
        
        String username = reportParams.getProperty("userName");
        String bViewName = reportParams.getProperty("bview");
        
        String agentStr = null;
        String returnString = "";
        if(rangeValue != null) {
             returnString = getTopClause(rangeValue);
        }
        
        if(username != null){
            agentStr = ReportQueryUtil.getAgentsForUser(username);
        }
        if(bViewName != null && !bViewName.equals("") && !bViewName.equals("All")){
            agentStr = ReportQueryUtil.getAgentsForBusinessView(bViewName);
        }
        
            
        String rangeQuery = ReportUtil.getRangeQuery(rangeValue);
        String query = null;
        
          if(agentStr == null){
              // val-abs(val) is 0 for non-negative val and 2*val for negative val. Samples -1, 1,
              // 1, 1 therefore average -0.5, halve to -0.25 and negate to a percentage of 25.
              // MYSQL groups by pollid alone; MSSQL also groups by DISPLAYNAME and takes its TOP n
              // from returnString.
              if(dbType.equals("MYSQL"))
                 query = "select DISPLAYNAME, count(*), -(avg(val-abs(val))/2) * 100 as percentage, " +
                      "AGENT from $tableName, PolledData p, OpManagerObject o, ManagedObject mo where " +
                      "mo.NAME = o.NAME and o.name=p.agent and pollid=p.id and instance=\"" +
                      instanceName + "\" group by(pollid) order by percentage "+ rangeQuery;                   
              else if(dbType.equals("MSSQL"))
                   query = "select "+returnString+" DISPLAYNAME, count(*), -(avg(val-abs(val))/2) * 100 as percentage, " +
                      "AGENT from "+"$tableName"+", PolledData p, OpManagerObject o, ManagedObject mo where " +
                      "mo.NAME = o.NAME and o.name=p.agent and pollid=p.id and instance='" +   instanceName + "' group by DISPLAYNAME, pollid order by percentage "+ rangeQuery;                   
                      
          }else{
              // The same queries restricted to the agent list through agent in (...).
              if(dbType.equals("MYSQL"))
            	  query = "select DISPLAYNAME, count(*), -(avg(val-abs(val))/2) * 100 as percentage, " +
              "AGENT from $tableName, PolledData p, OpManagerObject o, ManagedObject mo where " +
              "mo.NAME = o.NAME and o.name=p.agent and pollid=p.id and instance=\"" +
              instanceName + "\" and agent in (" + agentStr + ") group by(pollid) order by percentage "+ rangeQuery;                  
               else if(dbType.equals("MSSQL"))
             	    query = "select "+returnString+" DISPLAYNAME, count(*), -(avg(val-abs(val))/2) * 100 as percentage, " +
                    "AGENT from "+"$tableName"+", PolledData p, OpManagerObject o, ManagedObject mo where " +
                    "mo.NAME = o.NAME and o.name=p.agent and pollid=p.id and instance='" +
                    instanceName + "' and agent in (" + agentStr + ") group by DISPLAYNAME, pollid order by percentage "+ rangeQuery;                  
              
          }
          NmsLogMgr.REPORTS.log("OutageReportDataSource Query:" + query,4);
        return query;
    }
    
    /**
     * Same rule as the traffic report: both "Top_5" and "Bottom_5" give "Top 5", and any other
     * shape gives an empty string.
     */
    private String getTopClause(String rangeValue){
        String[] parts = rangeValue.split("_");
        if(parts.length == 2 && (parts[0].equals("Top") || parts[0].equals("Bottom"))){
            try{
                return "Top " + Integer.parseInt(parts[1].trim());
            }catch(NumberFormatException ex){
                //ignore
            }
        }
        return "";
    }
    
    /**
     * Escapes the InstanceName literal: a backslash before backslashes and both quote kinds on
     * MYSQL, doubled single quotes otherwise.
     */
    private String escapeLiteral(String value){
        if(value == null){
            return null;
        }
        boolean mysql = "MYSQL".equals(dbType);
        StringBuffer sb = new StringBuffer(value.length());
        for(int i = 0; i < value.length(); i++){
            char c = value.charAt(i);
            if(mysql && (c == '\\' || c == '\'' || c == '"')){
                sb.append('\\');
            }else if(!mysql && c == '\''){
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
