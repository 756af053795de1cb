/*
 * Builds a report of interface traffic per device and interface: the minimum, maximum and average
 * of one polled-data name. It then turns the rows returned by ReportingAPI into display strings.
 * getJRDataSource and getResultVector build their query through constructQuery, run it over a
 * start and end time, and rewrite the rows in place through convertToCustomDatas, which calls
 * setValue on each numeric cell. getHTMLReports builds its own top-five query and formats one
 * column with setValue. The dbType field is read once per instance and picks MSSQL or MYSQL syntax
 * in each query builder and in escapeLiteral.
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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class InterfaceTrafficDataSource implements JRDataSourceProvider {
    TopoAPI tapi;
    String dbType=PureServerUtils.getDatabaseName();
    public InterfaceTrafficDataSource(){
        OpManagerLogger.printLog(4,"InterfaceTrafficDataSource");
        tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
    }
    
    /**
     * Returns a Jasper data source over the ReportingAPI table model. isWithUnit stays false and
     * no threshold properties are passed, so the three numeric columns are reformatted without
     * unit text and no colour column is added. With KPBSNEEDED "true", 2500 becomes roundOff(2.5);
     * otherwise it is truncated to "2500".
     */
    public JRDataSource getJRDataSource(Properties reportParams){
        String kpbs = reportParams.getProperty("KPBSNEEDED");
        String bps = reportParams.getProperty("BPSNEEDED");
        ArrayList allStartDates = (ArrayList)reportParams.get("StartDate");
        ArrayList allEndDates = (ArrayList)reportParams.get("EndDate");
        
        long startTime = ReportUtil.getTime(allStartDates, false);
        long endTime = ReportUtil.getTime(allEndDates, true);
        boolean isKbpsNeeded = false;
        if(kpbs != null && kpbs.trim().equals("true")){
            isKbpsNeeded = true;
        }
        boolean isbpsNeeded = false;
        if(bps != null && bps.trim().equals("true")){
            isbpsNeeded = true;
        }
        boolean isWithUnit = false;
        
        Object[] columnNames = new Object[] { "NAME", "IFNAME", "Min", "Max", "Avg" };
        
        String query = constructQuery(reportParams);
        
        DefaultTableModel model = ReportingAPI.getInstance().
                                getTableModelForQuery(query, columnNames, startTime, endTime);
                
        // Conversion works on the model's own data vector, so rows are rewritten, and null rows
        // dropped, inside the model handed to JRTableModelDataSource.
        convertToCustomDatas(model.getDataVector(), isKbpsNeeded, isbpsNeeded, isWithUnit, "", null);
        return new JRTableModelDataSource(model);
    }
    
    /**
     * Returns the formatted rows with a header row at index 0, or null when any step throws.
     * Unlike getJRDataSource, values carry a unit. With KPBSNEEDED, setValue picks bps, kbps or
     * Mbps; otherwise the Unit option from the nested ReportParams properties is appended.
     */
    public Vector getResultVector(Properties reportParams){
        Vector finalData = new Vector();
        try{
            Properties extraParams =  new Properties();
            String kpbs = reportParams.getProperty("KPBSNEEDED");
            String bps = reportParams.getProperty("BPSNEEDED");
            // ReportParams is a nested Properties object; if it is absent, the next line throws
            // and the catch returns null.
            Properties reportOptions = (Properties)reportParams.get("ReportParams");
            String unit = reportOptions.getProperty("Unit");
            String criticalValue = reportOptions.getProperty("CriticalValue");
            String atventionValue =  reportOptions.getProperty("AttensionValue");
            
            ArrayList allStartDates = (ArrayList)reportParams.get("StartDate");
            ArrayList allEndDates = (ArrayList)reportParams.get("EndDate");
            
            long startTime = ReportUtil.getTime(allStartDates, false);
            long endTime = ReportUtil.getTime(allEndDates, true);
            boolean isKbpsNeeded = false;
            if(kpbs != null && kpbs.trim().equals("true")){
                isKbpsNeeded = true;
            }
            boolean isbpsNeeded = false;
            if(bps != null && bps.trim().equals("true")){
                isbpsNeeded = true;
            }
            boolean isWithUnit = true;
            // Thresholds are copied only when both are present; otherwise extraParams stays empty
            // and convertToCustomDatas adds no colour column.
            if(criticalValue != null && atventionValue != null){
               
                extraParams.setProperty("CriticalValue" , criticalValue);
                extraParams.setProperty("AttentionValue" , atventionValue);
                
            }
            String query = constructQuery(reportParams);
            finalData = ReportingAPI.getInstance().getResultVector(query, startTime, endTime);
            if(finalData!= null && finalData.size() > 0){
                Vector baseData = new Vector();
                convertToCustomDatas(finalData, isKbpsNeeded, isbpsNeeded, isWithUnit, unit, extraParams);
                //addColumnNames
                baseData.add("NAME");
                baseData.add("IFNAME");
                baseData.add("Min");
                baseData.add("Max");
                baseData.add("Avg");
                // The header is inserted after conversion so its names are never parsed as
                // numbers. It is added only when rows came back, so an empty result has no header.
                finalData.add(0, baseData);
                
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // Any failure, including a non-integer threshold parsed in convertToCustomDatas,
            // yields null instead of a partial vector.
            finalData = null;
        }
        return finalData;        
    }
    /**
     * Lists the five agent and instance pairs with the highest averaged value for one polled-data
     * name and category from STATSDATA_HTML. StartDate and EndDate here are single numeric strings
     * parsed with Long.parseLong, not the ArrayList form used elsewhere; when absent, both times
     * stay -1.
     */
    public Vector getHTMLReports(Properties reportParams){
        Vector result =null;
        String pollname=escapeLiteral(reportParams.getProperty("PolledDataName"));
        String unit=reportParams.getProperty("Unit");
        String category=escapeLiteral(reportParams.getProperty("Category"));
        String startDate=reportParams.getProperty("StartDate");
        String endDate=reportParams.getProperty("EndDate");
        String isKPBS=reportParams.getProperty("KPBSNEEDED");
        boolean isKbpsNeeded = false;
        if(isKPBS!= null && isKPBS.trim().equals("true")){
            isKbpsNeeded = true;
        }
        long starttime=-1;
        long endtime=-1;
        if(startDate!= null) starttime=Long.parseLong(startDate);
        if(endDate!= null) endtime=Long.parseLong(endDate);
        String query=null;
        // MSSQL caps the rows with TOP 5 and MYSQL with limit 0, 5; both sort by the averaged
        // value descending.
        if(dbType.equals("MSSQL"))
            query= "SELECT TOP 5 AGENT,DISPLAYNAME,INSTANCE,AVG(AVG) as VAL " +
                    "FROM  STATSDATA_HTML WHERE\t NAME  = '"+ pollname+"' AND\t" +
                    "CATEGORY  = '"+ category+"' GROUP BY AGENT,DISPLAYNAME,INSTANCE ORDER BY VAL DESC";
            
        else if(dbType.equals("MYSQL"))
            query = "select AGENT, DISPLAYNAME, INSTANCE, avg(AVG) as VAL "+
                    "from STATSDATA_HTML where NAME ='"+pollname+"'"+ 
                    " and CATEGORY = '"+category+"'"+
                    " group by AGENT, INSTANCE order by VAL desc limit 0, 5";
        result = ReportingAPI.getInstance().getResultVector(query,starttime,endtime);
        if(result == null || result.size() == 0){
            return result;
        }
        // Iterates a copy so rows can be removed from result without disturbing the enumeration;
        // rows that are null or have a null first column are dropped.
        for (Enumeration e = new Vector(result).elements(); e.hasMoreElements();)
        {
            Vector tmpResult = (Vector) e.nextElement();
            
            if (tmpResult == null || tmpResult.elementAt(0) == null)
            {
                result.remove(tmpResult);
                continue;
            }
            if(isKbpsNeeded){
                // Only column 3, the averaged VAL, is reformatted, and with isWithUnit true it
                // gains a bps, kbps or Mbps suffix. Without KPBSNEEDED, the rows are returned as
                // the query gave them.
                setValue(tmpResult , 3, isKbpsNeeded, true, "");
            }
            
        }
        return result;
    }
    
    /**
     * Rewrites each row in place: columns 2, 3 and 4 become formatted strings. When threshold
     * properties are supplied, a colour code is inserted at index 5, shifting the AGENT column
     * right. Null rows, or rows whose first column is null, are removed from the caller's vector;
     * the loop enumerates a copy because of that.
     */
    private void convertToCustomDatas(Vector model, boolean isKbpsNeeded, boolean isbpsNeeded, boolean isWithUnit, String unitValue, Properties reportParams){
        Vector dataVector = model;
        long warning=0,critical=0;
        Enumeration e = new Vector(dataVector).elements();
        while(e.hasMoreElements())
        {
            Vector v = (Vector) e.nextElement();
            if (v == null || v.elementAt(0) == null)
            {
                dataVector.remove(v);
                continue;
            }
            // The average is captured before setValue rewrites column 4, since afterwards the cell
            // may carry a unit suffix and could not be parsed.
            Double avgVal =   new Double(v.elementAt(4)+"");
            setValue(v, 2, isKbpsNeeded, isWithUnit, unitValue);
            setValue(v, 3, isKbpsNeeded, isWithUnit, unitValue);
            setValue(v, 4, isKbpsNeeded, isWithUnit, unitValue);
          
            // colour the row by its average against the critical and attention thresholds
            if(reportParams!=null && reportParams.size()>0){
                // Both thresholds are parsed with Long.parseLong on every row, so a decimal such
                // as 80.5 throws NumberFormatException.
                critical = Long.parseLong(reportParams.getProperty("CriticalValue"));
                warning = Long.parseLong(reportParams.getProperty("AttentionValue"));
                 // The comparison uses the truncated average. With critical 80 and attention 60,
                 // an average of 70.9 becomes 70, exceeds only the attention value, and gets
                 // "#ffff00".
                 long value = avgVal.longValue();
               
                 // A zero average gets its own code before either threshold is checked.
                 if(value==0) {
                     v.add(5,"#FFFFFF");
                 }else if(value>critical) {
                     v.add(5,"#ff0000");
                 }else if(value>warning) {
                     v.add(5,"#ffff00");
                 }else {
                     v.add(5,"#00ee00");
                 }
            }
        }
    }
    
    /**
     * Replaces the string at index with its formatted form; removing and re-inserting at the same
     * index keeps column order, and a null cell is left alone. With kbps and units: 500 gives
     * roundOff(500) plus " bps", 1500 gives roundOff(1.5) plus " kbps", and 2500000 gives
     * roundOff(2.5) plus " Mbps". Without kbps, "42.7" becomes "42", and unitValue is appended
     * after a space when isWithUnit is true.
     */
    private void setValue(Vector tmpRow, int index, boolean isKbpsNeeded, boolean isWithUnit, String unitValue){
        String value = (String)tmpRow.get(index);
        if(value == null){
            return ;
        }
        tmpRow.remove(index);
        String unit = "";
        float fval = Float.parseFloat(value);
        double kVal = 0;
         String desc = "";
        if(isKbpsNeeded){
            // Without units, kbps output is always the value divided by 1000, even below 1000, so
            // 500 gives roundOff(0.5).
            desc= String.valueOf(OpManagerServerUtil.roundOff(fval/1000));
        }else{
            desc = (int)fval+"";
        }
        
        if(isKbpsNeeded && isWithUnit){
            if(fval  < 1000){
                desc =  String.valueOf(OpManagerServerUtil.roundOff(fval));
                unit = "bps";
            }else if(fval >= 1000000){
               desc =  String.valueOf(OpManagerServerUtil.roundOff(fval/1000000));
               unit = "Mbps";
            }else{
                desc =  String.valueOf(OpManagerServerUtil.roundOff(fval/1000));
                unit = "kbps";
            }
        }else if(isWithUnit) {
            unit = unitValue;
        }
        if(isWithUnit){
            desc = desc+ " " +unit;
        }
        
        tmpRow.add(index, desc);
    }
    /**
     * Builds the per-agent, per-interface traffic query. The $minColumn, $maxColumn, $avgColumn
     * and $tableName placeholders stay as literal text in the string handed to ReportingAPI. The
     * agent list comes from the user's agents and is replaced by the business view's agents when
     * bview is set and not "All"; a non-null list adds an agent in (...) filter.
     */
    private String constructQuery(Properties reportParams){
        ArrayList allStartDates = (ArrayList)reportParams.get("StartDate");
        ArrayList allEndDates = (ArrayList)reportParams.get("EndDate");           
        String categoryName = escapeLiteral(reportParams.getProperty("Category"));
        String rangeValue = reportParams.getProperty("Range");
        String pollName = escapeLiteral(reportParams.getProperty("PolledDataName"));
        String sortByColumn = reportParams.getProperty("SortByColumn");
        String username = reportParams.getProperty("userName");
        
        String bViewName = reportParams.getProperty("bview");
        
        String agentStr = null;
        String returnString = "";
        // returnString is a TOP n clause used only by the MSSQL variants; the MYSQL variants get
        // their row limit only through rangeQuery.
        if(rangeValue != null) {
             returnString = getTopClause(rangeValue);
        }
        if(username != null){
            agentStr = ReportQueryUtil.getAgentsForUser(username);
        }
        if(bViewName != null && !bViewName.equals("") && !bViewName.equals("All")){
            agentStr = ReportQueryUtil.getAgentsForBusinessView(bViewName);
        }
           
        String filterQuery = "";
        // Category filter: a null or blank name excludes Switch, "Other" excludes Switch and
        // Server, and any other name requires an exact match.
        if(categoryName != null && !categoryName.trim().equals("")){ 
            if(categoryName.trim().equals("Other")){
              
            	filterQuery= filterQuery + " and ob.category!='Switch' and ob.category!='Server' ";
            }else
            filterQuery= filterQuery + " and ob.category='"+categoryName+"' ";
        }else{
            filterQuery = filterQuery + " and ob.category!='Switch' ";
        }    
        String rangeQuery = ReportUtil.getRangeQuery(rangeValue);
        String query = null;
        
       
            
          // MYSQL matches instance to concat('.', ifindex) and quotes the poll name with double
          // quotes. MSSQL builds the same '.'+ifindex string with cast and uses single quotes,
          // which is why escapeLiteral escapes differently per database.
          if(agentStr == null){
              if(dbType.equals("MYSQL"))
                                query = "select DISPLAYNAME, ifDescr, "+ 
                                        " min($minColumn), max($maxColumn), avg($avgColumn) as val, AGENT"+
                                        " from $tableName, PolledData p, OpManagerObject ob, ManagedObject mo,"+
                                        " IpAddress i, SnmpInterface s where mo.NAME = ob.NAME"+
                                        " and id=pollid and s.name=i.name and ob.name=agent " + filterQuery +
                                        " and instance = concat('.', ifindex) and i.parentnode=agent and p.name=\"" + pollName + "\""+
                                        " and "+ ReportUtil.getTimeQuery(allStartDates, allEndDates) +" group by agent, instance"+
                                        " order by val " + rangeQuery;
                     else if(dbType.equals("MSSQL")) 
                                 query = "select  "+returnString+" mo.DISPLAYNAME, si.ifDescr, "+ 
                                        " min("+"$minColumn"+"), max("+"$maxColumn"+"), avg("+"$avgColumn"+") as val, AGENT"+
                                        " from "+"$tableName"+", PolledData p, OpManagerObject ob, ManagedObject mo,"+
                                        " IpAddress i, SnmpInterface si where mo.NAME = ob.NAME"+
                                        " and id=pollid and si.name=i.name and ob.name=agent " + filterQuery +
                                        " and instance = ('.'+ cast(si.ifindex as varchar)) and i.parentnode=agent and p.name='" + pollName + "'"+
                                        " and "+ ReportUtil.getTimeQuery(allStartDates, allEndDates) +" group by agent, instance,DISPLAYNAME,ifDescr"+
                                        " order by val " + rangeQuery;
          }else{
              if(dbType.equals("MYSQL"))
              query = "select DISPLAYNAME, ifDescr, "+ 
              " min($minColumn), max($maxColumn), avg($avgColumn) as val, AGENT"+
              " from $tableName, PolledData p, OpManagerObject ob, ManagedObject mo,"+
              " IpAddress i, SnmpInterface s where ob.NAME = mo.NAME"+
              " and id=pollid and s.name=i.name and ob.name=agent" +
              " and agent in (" + agentStr + ") " + filterQuery +               
              " and instance = concat('.', ifindex) and i.parentnode=agent and p.name=\"" + pollName + "\""+
              " and "+ ReportUtil.getTimeQuery(allStartDates, allEndDates) +" group by agent, instance"+
              " order by val " + rangeQuery;
         else if(dbType.equals("MSSQL")) 
                     query = "select  "+returnString+" DISPLAYNAME, ifDescr, "+ 
                            " min("+"$minColumn"+"), max("+"$maxColumn"+"), avg("+"$avgColumn"+") as val, AGENT"+
                            " from "+"$tableName"+", PolledData p, OpManagerObject ob, ManagedObject mo,"+
                            " IpAddress i, SnmpInterface s where ob.NAME = mo.NAME"+
                            " and id=pollid and s.name=i.name and ob.name=agent" +
                            " and agent in (" + agentStr + ") " + filterQuery +            
                            " and instance = ('.'+ cast(ifindex as varchar)) and i.parentnode=agent and p.name='" + pollName + "'"+
                            "  and "+ ReportUtil.getTimeQuery(allStartDates, allEndDates) +" group by agent, instance,displayname,ifDescr"+
                            "  order by val " + rangeQuery;
            }
         NmsLogMgr.REPORTS.log("InterfaceTrafficDataSource Query :"+query,4);
          return query;
    }
    /**
     * Turns "Top_10" into "Top 10", and "Bottom_5" into "Top 5" as well, because only the row
     * count matters here; the direction comes from the order by text. Any other shape or a
     * non-integer count, as in "Top_x", gives an empty string.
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
     * Escapes a value spliced inside quotes. For MYSQL, each backslash, single quote or double
     * quote gets a leading backslash, so a'b becomes a\'b; otherwise each single quote is doubled,
     * giving a''b. Null passes through.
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
 /**
  * Maps "Top_n" to "desc" and "Bottom_n" to an empty direction, and passes any other first token
  * through unchanged. For MYSQL it appends the limit: "Top_10" gives "desc limit 0, 10" and
  * "Bottom_5" gives " limit 0, 5". MSSQL gets only the direction. A tokenising or parsing failure
  * keeps whatever defaults or tokens were set before it, starting from Top and 10.
  */
 public String getRangeQuery(String rangeValue){
        StringTokenizer st = new StringTokenizer(rangeValue, "_");
        String topBottomVal = "Top";
        int count = 10;
        try{
            topBottomVal = st.nextToken();
            String countValue = st.nextToken();
            count = Integer.parseInt(countValue);
        }catch(Exception ex){
            //ignore
        }
        //calculate Top/Bottom
        if(topBottomVal.equals("Top")){
            topBottomVal = "desc";
        }else if(topBottomVal.equals("Bottom")){
            topBottomVal  = "";
        }
        //check the database type.
        String retStr = "";
        if(dbType.equals("MYSQL"))
            retStr = topBottomVal + " limit 0, " + count;
        else if(dbType.equals("MSSQL"))
            retStr = topBottomVal;
        return retStr;
    }
}
