/*
 * Produces a device inventory report. constructQuery joins ManagedObject, OpManagerObject and
 * TopoObject with optional category, SNMP and agent filters, and getValues runs that query through
 * ReportingAPI with zero start and end times. The two public accessors wrap the rows either in a
 * Jasper table model or with a header row prepended. columnNames, filled once in the constructor,
 * is both the table model's column list and that header row.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtils;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class InventoryReportDataSource implements JRDataSourceProvider {
    Vector columnNames = new Vector();
    public InventoryReportDataSource(){
        OpManagerLogger.printLog(4,"InventoryReportDataSource");
        columnNames.add("NAME");
        columnNames.add("IPADDRESS");
        columnNames.add("OS");
        columnNames.add("RAM");
        columnNames.add("DISC");
    }
    public JRDataSource getJRDataSource(Properties reportParams){
        Vector model = getValues(reportParams);
        DefaultTableModel jasperModel = new DefaultTableModel(model, columnNames);
        return new JRTableModelDataSource(jasperModel);
    }
    
    public Vector getResultVector(Properties reprtParams){
       Vector dataVector = getValues(reprtParams);
       // The field itself is inserted as row 0, so later changes to that row change columnNames
       // for this instance too.
       dataVector.add(0, columnNames);
       return dataVector;
    }
    
    public Vector getHTMLReports(Properties reportParams){
        return null;
    }
    
    private String constructQuery(Properties reportParams){
        String categoryName = escapeLiteral(reportParams.getProperty("Category"));
        String isSnmp = escapeLiteral(reportParams.getProperty("IsSNMP"));
        String username = reportParams.getProperty("userName");
        String bViewName = reportParams.getProperty("bview");
        
        String agentStr = null;
        if(username != null){
            agentStr = ReportQueryUtil.getAgentsForUser(username);
        }
        // A business view other than "All" replaces the user's agent list instead of narrowing it.
        if(bViewName != null && !bViewName.equals("") && !bViewName.equals("All")){
            agentStr = ReportQueryUtil.getAgentsForBusinessView(bViewName);
        }
        
        String filterQuery = "";
        // Each filter is added only for a non-null parameter, so an empty category string still
        // produces category=''.
        if(categoryName != null){
            filterQuery = filterQuery + " and OpManagerObject.category='"+categoryName+"' "; 
        }
        if(isSnmp !=null){
            filterQuery = filterQuery + " and TopoObject.issnmp='"+isSnmp+"' ";
        }
        if(agentStr != null){
            filterQuery = filterQuery + " and OpManagerObject.name in ("+agentStr+") ";
        }
        String query = "select ManagedObject.DISPLAYNAME, IPADDRESS, TYPE as OS, RAMSIZE as RAM, HARDDISKSIZE as DISC, ManagedObject.NAME from ManagedObject, OpManagerObject,TopoObject"+
                        " where OpManagerObject.name=ManagedObject.name and OpManagerObject.name=TopoObject.name"+
                        filterQuery+" order by ManagedObject.DISPLAYNAME";
        NmsLogMgr.REPORTS.log("Query sent to Reporting API is "+ query,4);
        return query;
    }
    
    private String escapeLiteral(String value){
        if(value == null){
            return null;
        }
        boolean mysql = "MYSQL".equals(PureServerUtils.getDatabaseName());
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
    
    private Vector getValues(Properties reportParams){
        Vector dataVector = null;
        String query = constructQuery(reportParams);
        try{
            // Zero start and end times are passed because the inventory query has no time window;
            // an exception is printed and null is returned.
            dataVector = ReportingAPI.getInstance().getResultVector(query, 0L, 0L);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return dataVector;
    }
    
}
