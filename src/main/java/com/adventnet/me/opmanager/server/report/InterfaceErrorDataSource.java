/*
 * Supplies interface error report data, as a JasperReports data source, as a result vector or as
 * rows for HTML links. getJRDataSource and getResultVector both turn the StartDate and EndDate
 * lists in params into a time window, build SQL with constructQuery and pass both to ReportingAPI.
 * getResultVector then rewrites the three numeric columns as "N packets" text and puts a header
 * row first. getHTMLReports builds its own top-five query on STATSDATA_HTML. Every query depends
 * on dbType: only "MSSQL" and "MYSQL" produce SQL, and any other value leaves the query null.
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

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class InterfaceErrorDataSource implements JRDataSourceProvider {
    /**
     * Read once per instance; every query branch compares it with "MSSQL" or "MYSQL".
     */
    String dbType = PureServerUtils.getDatabaseName();
    TopoAPI tapi;

    /**
     * Constructor
     */
    public InterfaceErrorDataSource() {
        OpManagerLogger.printLog(4, "InterfaceErrorDataSource");
        tapi = ((TopoAPI) NmsUtil.getAPI("TopoAPI"));
    }

    /**
     * Get JRDatasource
     * @param params
     * @return JRDataSource
     */
    public JRDataSource getJRDataSource(Properties params) {
        ArrayList startTimeList = (ArrayList) params.get("StartDate");
        ArrayList endTimeList = (ArrayList) params.get("EndDate");

        // The boolean is false for the start bound and true for the end bound; both bounds go to
        // ReportingAPI together with the query.
        long stTime = ReportUtil.getTime(startTimeList, false);
        long enTime = ReportUtil.getTime(endTimeList, true);

        // Names the first five selected columns in select order (display name, interface
        // description, min, max, avg); AGENT, the sixth column, gets no name here.
        Object[] arr = {"NAME", "IFNAME", "Min", "Max", "Avg"};

        String query = constructQuery(params);
        DefaultTableModel dtm = ReportingAPI.getInstance().getTableModelForQuery(query, arr, stTime, enTime);
        return new JRTableModelDataSource(dtm);
    }

    /**
     * Get result vector
     * @return Vector result
     */
    public Vector getResultVector(Properties params) {
        Vector vc = new Vector();
        ResultSet rs = null;
        try {
            ArrayList startTimeList = (ArrayList) params.get("StartDate");
            ArrayList endTimeList = (ArrayList) params.get("EndDate");

            long stTime = ReportUtil.getTime(startTimeList, false);
            long enTime = ReportUtil.getTime(endTimeList, true);

            String query = constructQuery(params);
            vc = ReportingAPI.getInstance().getResultVector(query, stTime, enTime);

            // A null or empty result is returned as is, with no header row.
            if (vc != null && vc.size() > 0) {
                // Conversion must run before the header is inserted, because
                // Float.parseFloat("Min") on a header row would throw.
                convertToCustomDatas(vc);
                Vector v = new Vector();
                v.add("NAME");
                v.add("IFNAME");
                v.add("Min");
                v.add("Max");
                v.add("Avg");
                vc.add(0, v);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (rs != null) {
                    rs.close();

                    rs = null;
                }
            } catch (Exception ex) {
            }

        }

        return vc;
    }

    /**
     * This method is used by ME to get the Reports details for each HTML link
     *
     * @param params request parameters
     * @return Vector with report data.
     */
    public Vector getHTMLReports(Properties params) {
        ResultSet trxSet = null;

        String name = params.getProperty("PolledDataName");
        String cat = params.getProperty("Category");
        String st = params.getProperty("StartDate");
        String ed = params.getProperty("EndDate");

        String query = null;
        long startTime = -1;
        long endTime = -1;
        // A missing date stays -1; a non-numeric one throws NumberFormatException out of this
        // method.
        if (st != null) {
            startTime = Long.parseLong(st);
        }
        if (ed != null) {
            endTime = Long.parseLong(ed);
        }
        // Both dialects keep the five rows with the highest averaged AVG: MSSQL through TOP 5,
        // MySQL through "limit 0, 5". MySQL groups by AGENT and INSTANCE only.
        if (dbType.equals("MSSQL")) {
            query = new StringBuffer()
                    .append("SELECT TOP 5 AGENT,DISPLAYNAME,INSTANCE,AVG(AVG) as VAL FROM  STATSDATA_HTML WHERE\t NAME  = '")
                    .append(escapeLiteral(name, '\'')).append("' AND\tCATEGORY  = '")
                    .append(escapeLiteral(cat, '\'')).append("' GROUP BY AGENT,DISPLAYNAME,INSTANCE ORDER BY VAL DESC")
                    .toString();
        }
        else if (dbType.equals("MYSQL")) {
          query = new StringBuffer()
                    .append("select AGENT, DISPLAYNAME, INSTANCE, avg(AVG) as VAL from STATSDATA_HTML where NAME ='")
                    .append(escapeLiteral(name, '\'')).append("' and CATEGORY = '")
                    .append(escapeLiteral(cat, '\'')).append("' group by AGENT, INSTANCE order by VAL desc limit 0, 5").toString();
        
        }

        // If dbType matched neither dialect, query is still null here.
        Vector vc = ReportingAPI.getInstance().getResultVector(query, startTime, endTime);
        if (vc == null || vc.size() == 0) {
            return vc;
        }

        // Iterates over a copy so that removing rows from vc does not disturb the enumeration.
        Enumeration vectElements = new Vector(vc).elements();
        while (vectElements.hasMoreElements()) {
            Vector innerVc = (Vector) vectElements.nextElement();

            // Drops null rows and rows whose first column is null.
            if (innerVc == null || innerVc.elementAt(0) == null) {
                vc.remove(innerVc);
                continue;
            }
        }
        return vc;
    }

    /**
     * This method is used to convert number to displayable format.
     *
     * @param vc Result vector
     */
    private void convertToCustomDatas(Vector vc) {
        // Iterates over a copy so that rows can be removed from vc while looping.
        Enumeration vectElements = new Vector(vc).elements();
        while (vectElements.hasMoreElements()) {
            Vector innerVc = (Vector) vectElements.nextElement();
            if (innerVc == null || innerVc.elementAt(0) == null) {
                vc.remove(innerVc);
                continue;
            }

            // Indexes 2, 3 and 4 hold min, max and avg. Each value is removed and re-added at the
            // same index, so column order is kept. For example, "12.7" parses to 12.7f, the cast
            // truncates it to 12, and the cell becomes "12 packets". A null cell becomes "null",
            // and parsing it throws.
            Object val1 = innerVc.remove(2);
            int intVal2 = (int) Float.parseFloat(val1 + "");
            innerVc.add(2, intVal2 + " packets");

            Object val = innerVc.remove(3);
            int intVal = (int) Float.parseFloat(val + "");
            innerVc.add(3, intVal + " packets");

            Object avg = innerVc.remove(4);
            int intVal1 = (int) Float.parseFloat(avg + "");
            innerVc.add(4, intVal1 + " packets");
        }
    }

    /**
     * This method is used to convert number to displayable format.
     *
     * @param vc Result vector
     */
    private void setValue(Vector vc, int indx) {
        // Expects a String at indx. A decimal string such as "12.5" makes Integer.parseInt throw.
        // The rounded value replaces the cell at the same index, followed by " packets".
        String str = (String) vc.get(indx);
        if (str == null) {
            return;
        }
        vc.remove(indx);
        int roundValue = 0;
        int val1 = Integer.parseInt(str);
        roundValue = OpManagerServerUtil.roundOff(val1);
        str = String.valueOf(roundValue) + " packets";
        vc.add(indx, str);
    }

    /**
     * Builds the MSSQL "Top n" clause from a range filter such as "Top_10" or "Bottom_10".
     */
    private String getTopClause(String rangeFilter) {
        // "Top_10" and "Bottom_10" both give "Top 10", so only the count is encoded, not the
        // direction. Anything other than exactly two tokens, such as "Top_10_x", gives "".
        StringTokenizer st = new StringTokenizer(rangeFilter, "_");
        if (st.countTokens() != 2) {
            return "";
        }
        String direction = st.nextToken();
        if (!direction.equals("Top") && !direction.equals("Bottom")) {
            return "";
        }
        try {
            return "Top " + Integer.parseInt(st.nextToken());
        } catch (NumberFormatException ex) {
            return "";
        }
    }

    /**
     * Escapes a value for use inside a quoted SQL literal.
     */
    private String escapeLiteral(String value, char quoteChar) {
        // Null comes back as null, and StringBuffer.append then writes it as the text "null".
        if (value == null) {
            return null;
        }
        String escaped = value;
        // Backslashes are doubled before quotes, so for MySQL O'Brien\ becomes O'Brien\\ and then
        // O''Brien\\. Other databases only get the quote doubled.
        if (dbType.equals("MYSQL")) {
            escaped = escaped.replace("\\", "\\\\");
        }
        // quoteChar must match the delimiter around the literal: '"' for the MySQL p.name value,
        // '\'' everywhere else.
        String quote = String.valueOf(quoteChar);
        return escaped.replace(quote, quote + quote);
    }

    /**
     * This method is used to construct the query based on the filter parameters.
     *
     * @param params request parameters
     * @return String query to get result.
     */
    private String constructQuery(Properties params) {
        ArrayList st = (ArrayList) params.get("StartDate");
        ArrayList ed = (ArrayList) params.get("EndDate");

        String category = params.getProperty("Category");
        String rangeFilter = params.getProperty("Range");
        String pdName = params.getProperty("PolledDataName");
        String sortColumn = params.getProperty("SortByColumn");

        String userName = params.getProperty("userName");
        String bviewName = params.getProperty("bview");
        String agents = null;

        String query = null;

        // Used only by the MSSQL queries; MySQL takes its row limit from topOrBottom.
        String top = "";
        if (rangeFilter != null) {
            top = getTopClause(rangeFilter);
        }

        if (userName != null) {
            agents = ReportQueryUtil.getAgentsForUser(userName);
        }

        // A business view other than blank or "All" replaces any agent list taken from userName.
        if (bviewName != null && !bviewName.equals("") && !bviewName.equals("All")) {
            agents = ReportQueryUtil.getAgentsForBusinessView(bviewName);
        }

        String topOrBottom = "";

        String categoryquery = "";
        // "Other" excludes Switch and Server. A missing or blank category excludes only Switch.
        // Any other value must match ob.category exactly.
        if (category != null && !category.trim().equals("")) {
            if (category.trim().equals("Other")) {

                categoryquery = " and ob.category!='Switch' and ob.category!='Server' ";
            } else {

                categoryquery = new StringBuffer()
                        .append(" and ob.category='")
                        .append(escapeLiteral(category, '\'')).append("' ")
                        .toString();
            }
        } else {
            categoryquery = " and ob.category!='Switch' ";
        }

        // Calls ReportUtil.getRangeQuery, not this class's getRangeQuery; rangeFilter may still be
        // null here.
        topOrBottom = ReportUtil.getRangeQuery(rangeFilter);

        // Without an agent list the query has no "agent in (...)" filter; otherwise the agents
        // text is placed inside the parentheses as returned. The dialects differ in how they build
        // the instance string (concat versus '.' + CAST), in MSSQL also grouping by DISPLAYNAME,
        // and in MySQL double-quoting the polled data name.
        if (agents == null) {
            if (dbType.equals("MYSQL")) {
                query = new StringBuffer()
                        .append("select DISPLAYNAME, ifDescr,  min($minColumn), max($maxColumn), avg($avgColumn) as val, AGENT from $tableName, PolledData p, OpManagerObject ob, ManagedObject mo, IpAddress i, SnmpInterface s where mo.NAME = ob.NAME and id=pollid and s.name=i.name and ob.name=agent ")
                        .append(categoryquery).append(" and instance = concat('.', ifindex) and i.parentnode=agent and p.name=\"")
                        .append(escapeLiteral(pdName, '"')).append("\" and ").append(ReportUtil.getTimeQuery(st, ed))
                        .append(" group by agent, instance order by val ").append(topOrBottom)
                        .toString();
            } else if (dbType.equals("MSSQL")) {
                query = new StringBuffer()
                        .append("select ").append(top).append(" DISPLAYNAME, ifDescr,  min(").append("$minColumn").append("), max(").append("$maxColumn").append("), avg(")
                        .append("$avgColumn").append(") as val, AGENT from ").append("$tableName").append(", PolledData p, OpManagerObject ob, ManagedObject mo, IpAddress i, SnmpInterface s where mo.NAME = ob.NAME and id=pollid and s.name=i.name and ob.name=agent ")
                        .append(categoryquery).append(" and instance = '.' + CAST(ifindex AS VARCHAR) and i.parentnode=agent and p.name='")
                        .append(escapeLiteral(pdName, '\'')).append("' and ").append(ReportUtil.getTimeQuery(st, ed))
                        .append(" group by DISPLAYNAME, agent, instance order by val ").append(topOrBottom)
                        .toString();
            }

        } else {

            if (dbType.equals("MYSQL")) {
                query = new StringBuffer()
                        .append("select DISPLAYNAME, ifDescr,  min($minColumn), max($maxColumn), avg($avgColumn) as val, AGENT from $tableName, PolledData p, OpManagerObject ob, ManagedObject mo, IpAddress i, SnmpInterface s where ob.NAME = mo.NAME and id=pollid and s.name=i.name and ob.name=agent and agent in (")
                        .append(agents).append(") ").append(categoryquery)
                        .append(" and instance = concat('.', ifindex) and i.parentnode=agent and p.name=\"")
                        .append(escapeLiteral(pdName, '"')).append("\" and ").append(ReportUtil.getTimeQuery(st, ed))
                        .append(" group by agent, instance order by val ").append(topOrBottom)
                        .toString();
            } else if (dbType.equals("MSSQL")) {
                query = new StringBuffer()
                        .append("select ").append(top).append(" DISPLAYNAME, ifDescr,  min(").append("$minColumn").append("), max(").append("$maxColumn").append("), avg(")
                        .append("$avgColumn").append(") as val, AGENT from ").append("$tableName").append(", PolledData p, OpManagerObject ob, ManagedObject mo, IpAddress i, SnmpInterface s where ob.NAME = mo.NAME and id=pollid and s.name=i.name and ob.name=agent and agent in (")
                        .append(agents).append(") ").append(categoryquery)
                        .append(" and instance = '.' + CAST(ifindex AS VARCHAR) and i.parentnode=agent and p.name='")
                        .append(escapeLiteral(pdName, '\'')).append("' and ").append(ReportUtil.getTimeQuery(st, ed))
                        .append(" group by DISPLAYNAME, agent, instance order by val ").append(topOrBottom)
                        .toString();
            }
        }

        NmsLogMgr.REPORTS.log(new StringBuffer("InterfaceErrorDataSource Query :").append(query).toString(), 4);

        return query;
    }

    /**
     * Turns a range such as "Top_5" into an ordering suffix: for MySQL "desc limit 0, 5", for
     * MSSQL just "desc". "Bottom_5" gives " limit 0, 5" or "". An unknown direction such as
     * "Foo_3" is kept as is, giving "Foo limit 0, 3". A null rangeFilter throws
     * NullPointerException from the StringTokenizer constructor.
     */
    public String getRangeQuery(String rangeFilter) {
        StringTokenizer st = new StringTokenizer(rangeFilter, "_");
        String topOrBottom = "Top";
        int range = 10;
        // Missing or unparsable tokens keep the defaults Top and 10. If only the first token is
        // read, topOrBottom changes and range stays 10.
        try {
            topOrBottom = st.nextToken();
            range = Integer.parseInt(st.nextToken());
        } catch (Exception ex) {
        }

        if (topOrBottom.equals("Top")) {
            topOrBottom = "desc";
        } else if (topOrBottom.equals("Bottom")) {
            topOrBottom = "";
        }

        String range_str = "";
        if (dbType.equals("MYSQL")) {
            range_str = new StringBuffer()
                    .append(topOrBottom).append(" limit 0, ")
                    .append(range)
                    .toString();
        } else if (dbType.equals("MSSQL")) {
            // MSSQL gets only the direction; its row count comes from the TOP clause built
            // elsewhere.
            range_str = topOrBottom;
        }

        return range_str;

    }

}
