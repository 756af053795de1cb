/*
 * Keeps one shared ReportUtil, created on first use, that holds data-retention intervals in days
 * and the hourly and daily summary table names, read from the statsDataCleanUp policy and the
 * data-management cleanup list. It uses them to choose which statistics table a report should read
 * for a given start time. refreshIntervals runs again inside getDailyTableName, getHourlyTableName
 * and getMoreGranularTableName, so each of those calls sees the current configuration. The static
 * helpers share no state; they turn JDBC results into Swing table models, build SQL time and limit
 * fragments, and read report settings from XML files. The remaining instance helpers trim tables
 * to a top or bottom N, substitute placeholders, build the PolledData join query and compute min,
 * max and average of collected values.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.beans.table.SortTableModel;
import com.adventnet.management.policydb.NmsPolicyAPI;
import com.adventnet.me.opmanager.server.dataarchiver.DataMgmtXmlParser;
import com.adventnet.me.opmanager.server.policy.SummaryDataCleanup;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedData;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportUtil
{
    /**
     * Returned by getMoreGranularTableName for recent start times, for start times past the daily
     * interval, and whenever choosing a table fails.
     */
    static final String RAW_DATA_TABLE="PollAPI";
    /**
     * 1000*60*60*24 = 86,400,000, which still fits in an int.
     */
    static final int ONE_DAY_IN_MILLI_SECONDS= 1000 * 60 * 60 * 24;
    
    private static final String CLEANUP_HOURLY_DATA_ID = "CLEANUP_HOURLY_DATA";
    private static final String CLEANUP_DAILY_DATA_ID = "CLEANUP_DAILY_DATA";
    
    static final String POLLID_COLUMN = "POLLID";
    static final String INSTANCE_COLUMN = "INSTANCE";
    static final String TIME_COLUMN = "TTIME";
    static final String VALUE_COLUMN = "VAL";
    
    static final String MINVALUE_COLUMN = "MINVALUE";
    static final String MAXVALUE_COLUMN = "MAXVALUE";
    
    /**
     * Defaults that are kept until refreshIntervals reads TABLE_LIST from the cleanup entries.
     */
    private String hourlyTableName="STATSDATA_HOURLY";
    private String dailyTableName="STATSDATA_DAILY";
    
    /**
     * Set by getInstance on its first call and returned on every later call.
     */
    private static ReportUtil rUtil;
    
    private DataMgmtXmlParser dataMgmtParser;
    
    //default intervals in days
    private int statsDataCleanUpInterval=7;
    
    /**
     * Retention limits in days; refreshIntervals overwrites them from the cleanup configuration.
     */
    private int hourlyDataCleanUpInterval=30;
    private int dailyDataCleanUpInterval=365;
    
    
    /**
     * Private so instances come only from getInstance; the intervals are read once here and again
     * before each table lookup.
     */
    private ReportUtil()
    {
        dataMgmtParser=DataMgmtXmlParser.getInstance();
        OpManagerLogger.printLog(4,"dataMgmtParser.getAllCleanupList >> "+dataMgmtParser.getAllCleanupList());
        OpManagerLogger.printLog(4,"dataMgmtParser.getAllArchiveList >> "+dataMgmtParser.getAllArchiveList());
        refreshIntervals();
    }
    
    /**
     * Reads the intervals in a fixed order: policy DeleteAfter, then the hourly entry, then the
     * daily entry. Any failure (missing entry, non-numeric value, unit other than DAYS) is caught
     * and logged. Fields assigned before the failure keep their new values and later ones keep
     * their old values. For example, if the hourly unit is HOURS, the hourly table name and
     * interval are already updated, but the daily entry is not read.
     */
    private void refreshIntervals()
    {
         try
         {
            NmsPolicyAPI policyAPI = (NmsPolicyAPI)NmsUtil.getAPI("NmsPolicyAPI");
            SummaryDataCleanup policy = (SummaryDataCleanup)policyAPI.getPolicy("statsDataCleanUp");
            // With no policy, statsDataCleanUpInterval keeps its previous value, 7 by default.
            if (policy != null)
            {
                statsDataCleanUpInterval = Integer.parseInt(policy.getProperties().getProperty("DeleteAfter"));
            } 
            
           //for hourly cleanup
           Hashtable cleanupList = dataMgmtParser.getAllCleanupList();
           // A missing CLEANUP_HOURLY_DATA entry leaves prop null, and the NullPointerException on
           // the next line ends up in the catch below.
           Properties prop = (Properties)cleanupList.get(CLEANUP_HOURLY_DATA_ID);
           hourlyTableName = prop.getProperty("TABLE_LIST");
           hourlyDataCleanUpInterval = Integer.parseInt(prop.getProperty("CLEANUP_DATA_OLDER_THAN"));
            
           //interval must be given in days
           String unit = prop.getProperty("CLEANUP_DATA_OLDER_THAN_UNIT");
           // A missing unit also throws here, and the catch below logs it.
           if (!unit.equals("DAYS"))
           {
               // Thrown only to jump to the catch block, which logs the message.
               throw new DataFormatException("CLEANUP_DATA_OLDER_THAN_UNIT not in DAYS for "+
                   prop.getProperty("id")+" \""+unit+"\"");
           }

           //for daily cleanup
           prop = (Properties)cleanupList.get(CLEANUP_DAILY_DATA_ID);
           dailyTableName = prop.getProperty("TABLE_LIST");
           dailyDataCleanUpInterval = Integer.parseInt(prop.getProperty("CLEANUP_DATA_OLDER_THAN"));
            
           //interval must be given in days
           unit = prop.getProperty("CLEANUP_DATA_OLDER_THAN_UNIT");
           if (!unit.equals("DAYS"))
           {
               throw new DataFormatException("CLEANUP_DATA_OLDER_THAN_UNIT not in DAYS for "+
                   prop.getProperty("id")+" \""+unit+"\"");
           }
         }
         catch(Exception e)
         {
             OpManagerLogger.printErr(2, "Exception while getting statsData CleanUpInterval from policy API", e);
         }
    }
    
    public static ReportUtil getInstance()
    {
        if (rUtil == null) 
        {
            rUtil = new ReportUtil();
        }
        return rUtil;
    } 
    
    /**
     * Uses the JVM default time zone to decide which day it is.
     */
    public String getTodayRawTableName()
    {
        long currentTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(currentTime));
        return getRawTableName(cal);
    }
    
    /** The raw data table of the day. */
    static String getRawTableName(Calendar cal)
    {
        // Calendar.MONTH is zero-based, hence +1; parts are not zero-padded, so MONTH 2 and day 5
        // give STATSDATA3_5_ followed by the year.
        String dateStr = (cal.get(Calendar.MONTH)+1)+"_"+cal.get(Calendar.DAY_OF_MONTH)+"_"+cal.get(Calendar.YEAR);
        return "STATSDATA"+dateStr;
    }
    
    /**
     * Re-reads the configuration so a changed TABLE_LIST is picked up without a restart.
     */
    String getDailyTableName()
    {
        refreshIntervals();
        return dailyTableName;
    }
    
    String getHourlyTableName()
    {
        refreshIntervals();
        return hourlyTableName;
    }
    
    
    
    /**
     * The converter returns every cell unchanged, so the model holds the raw strings from
     * rs.getString.
     */
    public static DefaultTableModel getResultSetsAsTableModel(ResultSet rs, Object[] columnNames)
    {
        return getResultSetsAsTableModel(rs, columnNames, new DataConverter() {
            public Object covertData(Object data, int row, int column) {
                return data;
            }
        });
    }
    
    /**
     * Builds one row per result-set row with exactly columnNames.length cells, read by position
     * with getString. Positions beyond the result set's width are passed to the converter as null,
     * and a null converter result keeps the raw string. On an exception the rows added so far stay
     * in the model. The result set is closed in every case, including when it is empty.
     */
    public static DefaultTableModel getResultSetsAsTableModel(ResultSet rs, Object[] columnNames, 
                                                                    DataConverter dataConverter)
    {
        
        DefaultTableModel model = new DefaultTableModel(columnNames, 0);
        if (rs == null)
        {
            return model;
        }
        
        // If three names are given and the query returns two columns, the third cell of each row
        // starts as null.
        int givenColumns = columnNames.length;
        try
        {
            int actualColumns = rs.getMetaData().getColumnCount();
            // An empty result set gives a model with headers and no rows; the finally block still
            // closes rs.
            if (!rs.next()) {return model;} //checking whether ResultSet is empty or not
            
            int currentRow = 0;
            while(true)
            {
                Vector record = new Vector();
                for (int col=1; col<=givenColumns; col++)
                {
                    String columnName = null;
                    if (col <= actualColumns) 
                    {
                        columnName = rs.getString(col);
                    }
                    // The converter gets a zero-based column index, while JDBC columns are
                    // one-based.
                    Object dat = dataConverter.covertData(columnName, currentRow, col-1);
                    OpManagerLogger.printLog(4, "Value returned "+dat);
                    if (dat == null) 
                    {
                        record.addElement(columnName);
                    }
                    else
                    {
                        record.addElement(dat);
                    }
                }
                
                model.addRow(record);
                currentRow++;
                
                // The first next() was already consumed by the emptiness check, so advancing
                // happens at the end of each pass.
                if (rs.next()) {continue;} else {break;}
            }
        }
        catch (Exception e)
        {
            OpManagerLogger.printErr(2, "Exception while getting values from result set ",e);
        }
        finally
        {
            try{if(rs!=null)rs.close();}catch(SQLException sqle){sqle.printStackTrace();}
        }
        
        return model;
    }    
    
    
    /**
     * Picks the most detailed table that still holds data for startTime. With intervals 7, 30 and
     * 365, a start 3 days back gives PollAPI, 20 days the hourly table, 100 days the daily table
     * and 400 days PollAPI again. A future start time gives negative days and therefore PollAPI.
     */
    public String getMoreGranularTableName(long startTime)
    {
        try
        {
            //if startTime is CleanUpInterval time ago, then retun StatsData table
            //if startTime is HourlyDataCleanUpInterval time ago, then retun hourly_table
            //if startTime is DailyDataCleanUpInterval time ago, then retun daily_table
            
            refreshIntervals();
            long currentTime = System.currentTimeMillis();
            // Integer division truncates, so 7.9 days counts as 7 and still selects the raw table
            // when the limit is 7.
            int days = (int)((currentTime - startTime)/ONE_DAY_IN_MILLI_SECONDS);
            OpManagerLogger.printLog(4,"Date Difference >> "+days+" statsDataCleanUpInterval "+statsDataCleanUpInterval+
                " hourlyDataCleanUpInterval "+hourlyDataCleanUpInterval+" dailyDataCleanUpInterval "+
                dailyDataCleanUpInterval);
            if ( days <= statsDataCleanUpInterval)
            {
                return RAW_DATA_TABLE;
            }
            else if (days <=  hourlyDataCleanUpInterval)
            {
                return hourlyTableName;
            }
            else if(days > dailyDataCleanUpInterval)
            {
                return RAW_DATA_TABLE;
            }
            else
            {
                return dailyTableName;
            }
        }
        catch (Exception e)
        {
            OpManagerLogger.printErr(2, "Exception while getting correct table value ", e);
        }
        return RAW_DATA_TABLE;
    }
    
    
    /**
     * Parses a range such as Top_5_2 into type Top, limit 5 and sort column 2. Missing or bad
     * tokens keep the defaults, 10 and -1, because the parse errors are swallowed. Types other
     * than Top or Bottom leave the table untouched. In both branches resultTable is then cut to
     * its first maxRange rows.
     */
    void filterRange(DefaultTableModel resultTable, String range)
    {
        OpManagerServerUtil.printLog("ReportUtil", 4, "Report range is "+range);
        if (range == null) {return;}
        //Range format is Range.RangeType_RangeValue_SortColumn
        StringTokenizer st = new StringTokenizer(range,"_");
        String rangeType="";
        int maxRange = 10;
        int sortColumn = -1;
        try
        {
            rangeType = st.nextToken();
            maxRange = Integer.parseInt(st.nextToken());
            sortColumn = Integer.parseInt(st.nextToken());
        }
        catch(Exception e)
        {
            
        }
        
        // A range with no tokens leaves rangeType empty, so neither branch runs.
        rangeType = rangeType.trim();
        if (rangeType.equalsIgnoreCase("Top"))
        {
            Vector columnvector = new Vector();
            int size = resultTable.getColumnCount();
            for (int i=0; i<size; i++)
            {
                columnvector.add(resultTable.getColumnName(i));
            }
            SortTableModel stbmodel = new SortTableModel();
            stbmodel.setDataVector(resultTable.getDataVector(), columnvector);
            // A negative sort column, the default when the third token is missing, skips sorting.
            if (sortColumn >= 0)
                stbmodel.sort(sortColumn, false); //sort in the descending order
            removeJunkRows(resultTable, maxRange);
        }
        else if (rangeType.equalsIgnoreCase("Bottom"))
        {
            Vector columnvector = new Vector();
            int size = resultTable.getColumnCount();
            for (int i=0; i<size; i++)
            {
                columnvector.add(resultTable.getColumnName(i));
            }
            SortTableModel stbmodel = new SortTableModel();
            stbmodel.setDataVector(resultTable.getDataVector(), columnvector);
            if (sortColumn >= 0)
                stbmodel.sort(sortColumn, true); //sort in the ascending order.
            removeJunkRows(resultTable, maxRange);
        }
    }
    
    /**
     * Always removes the row at index maxRange, since each removal shifts the next row into that
     * slot. With 15 rows and maxRange 10 it runs five times and leaves rows 0 to 9. When there are
     * no more rows than maxRange, the loop does not run.
     */
    private void removeJunkRows(DefaultTableModel resultTable, int maxRange)
    {
        int row = resultTable.getRowCount();
        for (int i=maxRange; i<row; i++)
        {
            resultTable.removeRow(maxRange);
        }
    }
    
    /**
     * Replaces every occurrence of each key with its value, searching from the start again after
     * each replacement. For example, "Hello $N" with $N=5 becomes "Hello 5". Keys are taken in the
     * Properties enumeration order, so when one key contains another the result depends on that
     * order.
     */
    String replaceKeysByValues(String unReplacedString, Properties keyValuePair)
    {
        OpManagerLogger.printLog(4,"unReplacedString "+unReplacedString+" keyValuePair "+keyValuePair);
        StringBuffer stBuff = new StringBuffer(unReplacedString);
        int index = 0;
        Enumeration keys = keyValuePair.keys();
        
        while(keys.hasMoreElements())
        {
            String searchString = keys.nextElement().toString();
            String replaceString = keyValuePair.getProperty(searchString);
            index = stBuff.indexOf(searchString);
            while(index != -1)
            {
                stBuff.replace(index, index+searchString.length(), replaceString);
                index = stBuff.indexOf(searchString);
            }
        }
        return stBuff.toString();
    }
    
    /**
     * Returns true as soon as the count query executes and never reads the count; any exception,
     * not only a missing table, gives false.
     */
    boolean isTableExist(String tableName)
    {
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try
      {
        String query = "select count(*) from "+tableName;
        pstmt = NmsUtil.relapi.getPreparedStatement(query);
        rs = NmsUtil.relapi.executeQuery(pstmt);
        return true;
      }
      catch (Exception e) 
      {
          System.err.println("Table "+tableName+" does not Exist  ::: "+e.getMessage());  
      }
      finally 
      {
          try
          {
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
          }
          catch (SQLException e) 
          {
              e.printStackTrace();
          }
      }
      return false;
    } 
    
    
    
    /**
     * Joins tableName with PolledData on id=POLLID, with both time bounds inclusive. Each text
     * filter is added only when its argument is non-null, so nulls widen the query. For example,
     * agent a'b becomes agent='a''b'. Rows come back in TTIME order; tableName and the times are
     * inserted as given.
     */
    String getQueryString(String poll, String agent, String oid, String instance, 
                                    long startTime, long endTime, String tableName)
    {
        String condition = "id=POLLID and TTIME>= "+startTime+" and "+TIME_COLUMN+" <= "+endTime;
        
        //single quotes are doubled so the values stay inside their SQL literals
        if (agent != null)
            condition += " and agent='"+agent.replace("'", "''")+"'";
        if (poll != null)
            condition += " and name='"+poll.replace("'", "''")+"'";
        if (oid != null)
            condition += " and oid='"+oid.replace("'", "''")+"'";
        if (instance != null)
            condition += (" and "+INSTANCE_COLUMN+"='"+instance.replace("'", "''")+"'");
            
        OpManagerLogger.printLog(4,"Condition >> "+condition);
            
        String query="select POLLID, INSTANCE, TTIME, VAL, MINVALUE, MAXVALUE from "+
                     tableName+", PolledData where "+condition+" order by "+TIME_COLUMN;
        OpManagerLogger.printLog(4,"Query >> "+query);
        
        return query;
    }
    
    /**
     * Needs at least seven arguments; args[3] is skipped and instance is passed as null, and the
     * built query is only logged.
     */
    public static void main(String[] args)
    {
        getInstance().getQueryString(args[0],args[1], args[2],null,Long.parseLong(args[4]),Long.parseLong(args[5]),args[6]);
    }
    
    /**
     * topSet is a bit mask: 1 for minimum, 2 for maximum, 4 for average. topSet 5 appends the
     * minimum and then the average. Values are appended in the order min, max, average, and the
     * values must be Longs. An empty values array throws when the minimum or maximum is read.
     */
    boolean addStats(CollectedData collectedData, int topSet, Vector stats)
    {
        if (collectedData == null)
        {
            return false;
        }
        Object values[]= collectedData.getValues();
        boolean needMinimum = ((topSet & 0x01) == 1);
        boolean needMaximum = ((topSet & 0x02) == 0x02);
        boolean needAverage = ((topSet & 0x04) == 0x04);
        boolean sorted = false;
        
        if (needMinimum)
        {
            // Sorting once serves both the minimum at index 0 and the maximum at the last index.
            Arrays.sort(values);
            sorted = true;
            Long mi = (Long)values[0];
            stats.addElement(new Long(mi.longValue()));
        }
        if (needMaximum)
        {
            if (!sorted)
            {
                Arrays.sort(values);
            }
            Long ma = (Long)values[values.length-1];
            stats.addElement(new Long(ma.longValue()));
        }
        if (needAverage)
        {
            Long av = avg((Long[])values);
            stats.addElement(new Long(av.longValue()));
        }
        return true;
    }
    
    /**
     * The sum is divided with integer division, so values 1 and 2 give 1; an empty array divides
     * by zero and throws ArithmeticException.
     */
    private Long avg(Long[] lval)
    {
        long retval = 0;
        for (int i=0; i<lval.length; i++)
        {
            retval += lval[i].longValue();
        }
        return(new Long(retval/lval.length));
    }
    
    
    //If order is Top then the order must be "desc" in the query
    //If order is Bottom then no order keyword is added, so the default ascending order is used
    public static String getRangeQuery(String range)
    {
        // a null range gives the defaults below: the top 10
        StringTokenizer st = new StringTokenizer(range == null ? "" : range,"_");
        // Only an exact, case-sensitive "Top" yields desc, unlike filterRange, which ignores case.
        // On MYSQL, Top_5 gives "desc limit 0, 5" and Bottom_5 gives " limit 0, 5". MSSQL gets
        // only the order keyword, and other databases get an empty string.
        String db = PureServerUtils.getDatabaseName();
        String rangeType="Top";
        int maxRange = 10;
        
        try
        {
            rangeType = st.nextToken();
            maxRange = Integer.parseInt(st.nextToken());
        }
        catch(Exception e)
        {
        }
        if (rangeType.equals("Top"))
        {
            rangeType = "desc";
        }
        else
        {
            rangeType = "";
        }
        String limit = "";
        if (db.equals("MYSQL"))       limit = rangeType+" limit 0, "+maxRange;    
        else if (db.equals("MSSQL"))       limit = rangeType;
        return limit;
    }
    
    /**
     * Keeps the array order; a null or empty array gives an empty Vector.
     */
    public static Vector getVector(String[] array)
    {
        Vector vector = new Vector();
        if (array == null || array.length == 0) return vector;
        for (int i=0; i<array.length; i++)
        {
            vector.add(array[i]);
        }
        return vector;
    }
    
    /**
     * Reads users/<accountName>/HTMLHome.xml under AIM_ROOT and returns NoOfHours from the first
     * Reports element. A missing file, no Reports element, or a missing or non-numeric attribute
     * all give 1.
     */
    public int getReportHours(String accountName)
    {
        int hours=1;
        String path = NmsUtil.AIM_ROOT + File.separator +"users";
        String fname = "HTMLHome.xml";
        Element elem = null;
        try
        {
           elem = XmlUtil.getElement(path+File.separator+accountName+File.separator+fname, false);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        if (elem == null) return hours;
        NodeList windowlist = elem.getElementsByTagName("Reports");
        int hlen = windowlist.getLength();
        for (int i=0; i<hlen; i++)
        {
            Node node = windowlist.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                String htime = ((Element)node).getAttribute("NoOfHours");
                try
                {
                    hours = Integer.parseInt(htime);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    hours=1;
                }
                break;
            }
        }
        return hours;
    }
    
    /**
     * Returns the Value attributes of every TimeWindow element under "list" and their Name
     * attributes under "displayList". The two lists are parallel by index. The entries are
     * ArrayLists rather than Strings, so callers must use get, because Properties.getProperty
     * returns null for non-String values. A missing or unreadable ReportConfig.xml gives two empty
     * lists.
     */
    public static Properties getTimeWindows(String accountName)
    {
        ArrayList list = new ArrayList();
        ArrayList displayList = new ArrayList();
        
        String path = PureUtils.rootDir + File.separator + "conf";
        String fname = "ReportConfig.xml";
        Element elem = null;
        try
        {
            elem = XmlUtil.getElement(path + File.separator + fname, false);
        }
        catch(Exception ex)
        {
           ex.printStackTrace();
        }
        
        NodeList windowlist = (elem == null) ? null : elem.getElementsByTagName("TimeWindow");
        int hlen = (windowlist == null) ? 0 : windowlist.getLength();
        for (int i=0; i<hlen; i++)
        {
            Node node = windowlist.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                String htime = ((Element)node).getAttribute("Value");
                list.add(htime);
                htime = ((Element)node).getAttribute("Name");
                displayList.add(htime);
            }
        }
        
       Properties prop = new Properties();
       prop.put("list", list);
        prop.put("displayList", displayList);
                
        return prop;
    }
    
    
    /**
     * Returns the largest (max) or smallest value of numeric strings, using -1 as "nothing yet";
     * for example, ["30","10","20"] with max false gives 10. An empty list returns -1, and a
     * non-numeric entry throws NumberFormatException.
     */
    public static long getTime(ArrayList list, boolean max)
    {
        long uTime = -1L;
        long temp = 0;
        for (int i=0; i<list.size(); i++)
        {
            temp = Long.parseLong((String)list.get(i));
            if (uTime == -1 || (max && temp > uTime)||( !max && temp < uTime ))
            {
                uTime = temp;
            }
        }
        return uTime;
    }
    
    /**
     * ORs one exclusive time range per index, so [100] and [200] give " ( ( TTIME > 100 AND TTIME
     * < 200) ) ". An empty list gives " ( 1=0 ) ", which matches no rows. eTimes must be at least
     * as long as sTimes, and each value is parsed as a long before it goes into the SQL.
     */
    public static String getTimeQuery(ArrayList sTimes, ArrayList eTimes)
    {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<sTimes.size(); i++)
        {
            if (buf.length() > 0)
            {
                buf.append(" OR ");
            }
            else
            {
                buf.append(" ( ");
            }
            buf.append("( "+TIME_COLUMN+" > "+Long.parseLong(String.valueOf(sTimes.get(i))));
            buf.append(" AND "+TIME_COLUMN+" < "+Long.parseLong(String.valueOf(eTimes.get(i)))+")");
        }
        if (buf.length() == 0)
        {
            buf.append(" ( 1=0");
        }
        buf.append(" ) ");
        
        return buf.toString();
    }
    
    /**
     * Sums eTime minus sTime over paired entries, which must be Strings. [100,300] and [200,450]
     * give 100+150 = 250.
     */
    public static long getTotalTime(ArrayList sTimes, ArrayList eTimes)
    {
        long tot_time = 0L;
        for (int i=0; i<sTimes.size(); i++)
        {
            long sTime = Long.parseLong((String)sTimes.get(i));
            long eTime = Long.parseLong((String)eTimes.get(i));
            tot_time += (eTime - sTime);
        }
        return tot_time;
    }
}
