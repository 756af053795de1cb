/*
 * Computes device and interface availability over time windows from outage records in
 * availability_statistics. Each record has a DOWNTIME start and an UPTIME end, which is 0 while
 * the outage is open. Queries are built as SQL strings with window bounds and agent lists inlined.
 * Agent, instance and category are bound through setQueryParameters in the same order the query
 * builder adds their placeholders. calculateDownTime clips each outage to a window; the public
 * methods sum those spans and derive up time, MTTR, MTBF and percentages, with durations formatted
 * by getCorrectFormat. The all-devices report groups rows by agent and instance, then merges them
 * into rows for the listed devices or router interfaces, filling 100 percent rows for those with
 * no outages.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class AvailabilityStatistics{
   
	/**
	 * Single shared instance, created on the first call to getInstance.
	 */
	private static AvailabilityStatistics instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static AvailabilityStatistics getInstance(){
		if(instance == null){
			instance = new AvailabilityStatistics();
		}
		return instance;
	}
   /**
    * Passing -1 for both bounds makes the overload below use the start of today through now.
    */
   public Properties getAvailability(String agent, String device){
      return getAvailability(agent,device,-1,-1);
   }

   /**
    * Sums the clipped down time of every outage row for the agent and instance that overlaps
    * [stTime, enTime] and derives the statistics from it. The device argument is used as the
    * INSTANCE filter, and a null agent or device leaves that filter out. Example: a 1 hour window
    * with outages of 4 and 6 minutes and a 300 s poll interval gives 10 min down, 50 min up, 12
    * total polls, 10 up polls, 2 down polls, MTTR 5 min and MTBF 50/3 min.
    */
   public Properties getAvailability(String agent, String device, long stTime, long enTime){

      Date date= new Date();
      Date dateEnd= new Date();
      // Only hours, minutes and seconds are zeroed, so the default start is today's midnight plus
      // the current millisecond fraction.
      date.setHours(00);
      date.setMinutes(00);
      date.setSeconds(00);
		
		if(stTime == -1){
			stTime = date.getTime();
		}
		if(enTime == -1){
			enTime = dateEnd.getTime();
		}

      // Both filters become AGENT and INSTANCE placeholders; no category or agent list applies
      // here.
      String availQuery = getAvailabilityReportQuery(agent, device, stTime, enTime,null,null);

      long downTime = 0;
      int downCounts = 0;
      String displayName = "0";
      String downTimeRep = "0";
      // Used when no outage row matches, so the poll interval defaults to 300 seconds.
      String pollInterval = "300";
		
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		try{
         pStmt= NmsUtil.relapi.getPreparedStatement(availQuery);
         setQueryParameters(pStmt, agent, device, null);
         rSet = NmsUtil.relapi.executeQuery(pStmt);
         // Each row is one outage; agent and pollInterval end up holding the last row's AGENT and
         // PERIOD, and downCounts counts the rows.
         while(rSet.next()){
            agent = rSet.getString(1);
            displayName = rSet.getString(2);
            pollInterval = rSet.getString(3);
            long upTime = rSet.getLong("UPTIME");
            long downTimeLong = rSet.getLong("DOWNTIME");
            downTime = downTime + calculateDownTime(stTime, enTime, upTime, downTimeLong);
            downCounts ++;
         }
	      // With no rows, downCounts becomes 1 so the MTTR and MTBF divisions below have a
	      // non-zero divisor; the catch block does the same after a failed query.
	      if(downCounts == 0 ){
            downCounts = 1;
         }
      }catch(Exception e){
         e.printStackTrace();
         if(downCounts == 0 ){
            downCounts = 1;
         }
      }
		finally{
			try{
				if(rSet != null){
					rSet.close();
				}
			}catch(SQLException sqe){
				sqe.printStackTrace();
			}
			try{
				if(pStmt != null){
					pStmt.close();
				}
			}catch(SQLException sqe){
				sqe.printStackTrace();
			}
		}
      long timeLine = enTime - stTime;
      // Up time is the part of the window that the summed outages do not cover.
      long upTime = timeLine - downTime;

      double upPercentage = (upTime*100.0)/timeLine;
      double downPercentage = 100 - upPercentage;

      // PERIOD is read as seconds; polls are counted in whole intervals, dropping any remainder.
      int pollIntervalsMillis = Integer.parseInt(pollInterval) * 1000;
      int totalPolls = (int)(timeLine/pollIntervalsMillis) ;
      int upPolls = (int)(upTime/pollIntervalsMillis) ;
      int downPolls = totalPolls - upPolls;
      long MTTR = downTime/downCounts;
      long MTBF = 0;
      // With no down time, MTBF is the up time over downCounts, which is the whole window when
      // there were no rows; otherwise n outages split the up time into n + 1 stretches.
      if (downTime == 0){
         MTBF = upTime/downCounts;
      }
      else{
         MTBF = upTime/(downCounts + 1);
      }
      // Raw millisecond values are stored alongside the formatted ones; percentages are rounded to
      // 3 places by OpManagerServerUtil.roundOff.
      Properties values = new Properties();
      values.setProperty("DeviceName", agent);
      values.setProperty("PollInterval", pollInterval);
      values.setProperty("DownPolls", downPolls + "");
      values.setProperty("UpPolls", upPolls + "");
      values.setProperty("DownTimeInMillis",downTime+"");
      values.setProperty("UpTimeInMillis", upTime+"");
      values.setProperty("DownTime", getCorrectFormat(downTime));
      values.setProperty("UpTime", getCorrectFormat(upTime));
      values.setProperty("DownPercentage", OpManagerServerUtil.roundOff(downPercentage,3)+ "");
      values.setProperty("UpPercentage", OpManagerServerUtil.roundOff(upPercentage,3)+ "");
      values.setProperty("MTTR", getCorrectFormat(MTTR));
      values.setProperty("MTBF", getCorrectFormat(MTBF));
      return values;
   }
   /**
    * Returns one table row per outage of the agent and instance that overlaps the window, with its
    * start and end clipped to the window. Bounds of -1 default as in getAvailability.
    */
   public DefaultTableModel getAvailabilityStatistics(String deviceName, String instance, long stTime, long enTime){
      Date date= new Date();
      Date dateEnd= new Date();
      date.setHours(00);
      date.setMinutes(00);
      date.setSeconds(00);
		
		if(stTime == -1){
			stTime = date.getTime();
		}
		if(enTime == -1){
			enTime = dateEnd.getTime();
		}
      String[] header = new String[]{"Down Time", "Up Time", "Total Down Time"};

		// Window bounds are inlined into the SQL. An open outage (UPTIME 0) is treated as ending
		// just after enTime, so it is clipped to enTime. Example for a window from 10:00 to 11:00:
		// an outage from 09:30 to 10:15 yields 10:00, 10:15 and 15 minutes, and an open outage
		// from 10:40 yields 10:40, 11:00 and 20 minutes. The where clause keeps only outages that
		// overlap the window.
		String query = "select" +
						   " case when DOWNTIME < "+stTime+" and (case when UPTIME=0 then "+(enTime+1)+" else UPTIME end) > "+stTime+" then "+stTime+" else DOWNTIME end as DownTime," +
						   " case when DOWNTIME < "+enTime+" and (case when UPTIME=0 then "+(enTime+1)+" else UPTIME end) > "+enTime+" then "+enTime+" else case when UPTIME = 0 then "+enTime+" else UPTIME end end as UpTime," +
						   " case when DOWNTIME < "+enTime+" and (case when UPTIME=0 then "+enTime+"+1 else UPTIME end) > "+enTime+" then "+enTime+" else case when UPTIME = 0 then "+enTime+" else UPTIME end end - case when DOWNTIME < "+stTime+" and (case when UPTIME=0 then "+(enTime+1)+" else UPTIME end) > "+stTime+" then "+stTime+" else DOWNTIME end as TotalDownTime "+
						   "from availability_statistics ava, PolledData pd " +
						   "where pd.ID = ava.POLLID and AGENT=? and INSTANCE=? "+
						   "and ("+stTime+" < DOWNTIME or "+stTime+" < (case when UPTIME=0 then "+(enTime+1)+" else UPTIME end)) "+
						   "and ("+enTime+" > DOWNTIME or "+enTime+" > (case when UPTIME=0 then "+(enTime+1)+" else UPTIME end))";
		OpManagerLogger.printLog(4,"Availability Statistics query executed is "+query);
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
      DefaultTableModel newTableModel = null;

		try {
         pStmt = NmsUtil.relapi.getPreparedStatement(query);
         // Agent and instance are the only two placeholders, both in the where clause.
         pStmt.setString(1, deviceName);
         pStmt.setString(2, instance);
         rSet = NmsUtil.relapi.executeQuery(pStmt);
         // Columns 0 and 1 hold epoch milliseconds and become Date objects; column 2 is a
         // millisecond duration rendered by getCorrectFormat.
         newTableModel = ReportUtil.getResultSetsAsTableModel(rSet, header, new DataConverter(){
            public Object covertData(Object data, int row, int col){
               if (col == 0 || col == 1) {
                  long val = Long.parseLong(data+"");
                  return new java.util.Date(val);
               }else if (col == 2) {
                  return getCorrectFormat(Long.parseLong(""+data+""));
               }
               return data;
            }
         });
      }catch (Exception e){
         e.printStackTrace();
         // A failure yields an empty model rather than null.
         return new DefaultTableModel();
     }
	  finally {
			try {
				if(rSet != null)
					rSet.close();
				}
			catch(SQLException sqe){
					sqe.printStackTrace();
         }
		try {
					if(pStmt != null)
						pStmt.close();
				}
			catch(SQLException sqe){
				sqe.printStackTrace();
         }
      }
		return newTableModel;
   }

     /**
      * Builds the availability table over one or more periods, given as parallel lists of
      * millisecond strings of equal length. Returns a Vector of row Vectors from
      * append100PercentageAvailDevices, or an empty Vector on failure.
      */
     public Vector getAvailabilityForAllDevices(String instance, String category,ArrayList stTimeList,
			 ArrayList enTimeList,String userName, String businessUser){

      java.text.NumberFormat format = java.text.NumberFormat.getInstance();
      // Up-time percentages show at most two decimal places.
      format.setMaximumFractionDigits(2);
      String[] columns = new String[]{"Device Name","Instance","Period","Total Down Time","Down Counts","MTTR","MTBF","Up Time Percentage","Name"};
      Properties availabilityData = new Properties();


		String agents = null;
		
		// agents is text placed inside an IN clause. A business view other than empty or "All"
		// replaces the user's agent list.
		if(userName != null){
			agents = ReportQueryUtil.getAgentsForUser(userName);
		}
		
		if(businessUser != null && !businessUser.equals("") && !businessUser.equals("All")){
			agents = ReportQueryUtil.getAgentsForBusinessView(businessUser);
		}
			
      // No device filter is applied; instance and category, when given, are bound by
      // setQueryParameters in that order.
      String availQuery = getAvailabilityReportQuery(null,instance,stTimeList, enTimeList,category,agents);
		
		PreparedStatement pStmt = null;
		ResultSet rSet = null;

		Vector tableData = null;

		try{
         String prevAgent = null;
         String prevDisplayName = null;
         String prevInstance = null;
         long prevPollInterval = 0;
         long downTime = 0;
			// Up time for each group is derived from this single total, which
			// ReportUtil.getTotalTime computes from the period lists.
			long totalTime = ReportUtil.getTotalTime(stTimeList,enTimeList);
         int downCounts = 0;

         pStmt = NmsUtil.relapi.getPreparedStatement(availQuery);
         setQueryParameters(pStmt, null, instance, category);
         rSet = NmsUtil.relapi.executeQuery(pStmt);

         while(rSet.next()){

            String agent = rSet.getString("AGENT");
            String curInstance = rSet.getString("INSTANCE");

            // Rows arrive ordered by AGENT, INSTANCE then DOWNTIME, so one pass can group them: the
            // totals are flushed when the agent or the instance changes, and each group is stored
            // under agent plus "_" plus instance.
            if ((prevAgent != null) && ((!prevAgent.equals(agent)) || (!prevInstance.equals(curInstance)))) {
               // A group has at least one row here, so downCounts is at least 1 and the divisions
               // are defined. Example: a one-day totalTime with 864000 ms down over 3 outages
               // gives MTTR "4 Mins 48 Secs", MTBF "5 Hrs 56 Mins " and 99 percent up.
               long upTime = totalTime - downTime;
               Vector rowData = new Vector();
               rowData.add(prevDisplayName);
               rowData.add(prevInstance);
               rowData.add(String.valueOf(prevPollInterval));
               rowData.add(getCorrectFormat(downTime));
               rowData.add(String.valueOf(downCounts));
					rowData.add(getCorrectFormat(downTime/downCounts));
					rowData.add(getCorrectFormat(upTime/(downCounts + 1)));
               rowData.add(String.valueOf(format.format((float)(upTime*100L)/totalTime)));
               // Rows are keyed by agent and instance so that append100PercentageAvailDevices can
               // find them.
               availabilityData.put(prevAgent + "_" + prevInstance ,rowData);
               downTime = 0;
               long upAtm = 0;
               downCounts = 0;
            }
            prevAgent = agent;
            prevDisplayName = rSet.getString("displayName");
            prevInstance = rSet.getString("INSTANCE");
            prevPollInterval = rSet.getLong("PERIOD");
            long intDownTime = rSet.getLong("DOWNTIME");
            long intUpTime = rSet.getLong("UPTIME");
            // Each outage row is measured against every period and the overlaps are summed;
            // periods it does not touch add 0.
            for (int k = 0; k < stTimeList.size(); k++) {
               downTime = downTime + calculateDownTime(Long.parseLong((String) stTimeList.get(k)), Long.parseLong((String) enTimeList.get(k)), intUpTime, intDownTime);
            }
            downCounts++;
         }

         // The loop stores a group only when the key changes, so the final group is stored here.
         if(prevAgent != null){
            long upTime = totalTime - downTime;
                Vector rowData = new Vector();
                rowData.add(prevDisplayName);
                rowData.add(prevInstance);
                rowData.add(String.valueOf(prevPollInterval));
                rowData.add(getCorrectFormat(downTime));
               rowData.add(String.valueOf(downCounts));
	         	rowData.add(getCorrectFormat(downTime/downCounts));
					rowData.add(getCorrectFormat(upTime/(downCounts + 1)));
					rowData.add(String.valueOf(format.format(((float)(upTime*100))/(totalTime))));
                availabilityData.put(prevAgent + "_" + prevInstance ,rowData);
         }
         // Only groups that match a device or interface listed there reach the result; listed ones
         // without outage rows get 100 percent rows.
         tableData= append100PercentageAvailDevices(availabilityData,instance,category,totalTime,agents);
      }catch (Exception e) {
         e.printStackTrace();
         tableData= new Vector();
      }
		finally {
			try {
				if(rSet != null)
					rSet.close();
				}
			catch(SQLException sqe){
				sqe.printStackTrace();
         }
		try {
					if(pStmt != null)
						pStmt.close();
				}
			catch(SQLException sqe){
				sqe.printStackTrace();
         }
      }
		return tableData;
   }


   // Down time of one outage within [startTime, endTime]; alarmCleared of 0 means the outage is still open
   private long calculateDownTime(long startTime,long endTime,long alarmCleared,long alarmTriggered){

		long downTime = 0;

		// Cases for the window [1000, 5000]: triggered at 2000 and cleared at 3000 gives 1000;
		// triggered at 2000 and still open gives 3000; triggered at 500 and cleared at 1500 gives
		// 500; triggered at 500 and open or cleared after 5000 gives 4000; an outage wholly
		// outside the window gives 0.
		if((alarmTriggered >= startTime) && (alarmTriggered <= endTime)){

			if((alarmCleared != 0) && (alarmCleared <= endTime)){
				downTime = downTime + (alarmCleared - alarmTriggered);
			}
			else{
				downTime = downTime + (endTime - alarmTriggered);
			}
		}
		else if((alarmCleared >= startTime) && (alarmCleared <= endTime)){
			// Reached only when the outage began outside the window, so the outage is counted from
			// the window start.
			downTime = downTime + (alarmCleared - startTime);
		}
		else if((alarmTriggered < startTime) && ((alarmCleared == 0) || (alarmCleared > endTime))){
			downTime = downTime + (endTime - startTime);
		}
		return downTime;
	}

   /**
    * Wraps a single window as one-element lists of strings, the form that the list overload and
    * getQuery parse.
    */
   private String getAvailabilityReportQuery(String device, String instance, long startTime,long endTime,String category, String agents){
		ArrayList stTimeList = new ArrayList();
		stTimeList.add(String.valueOf(startTime));
		ArrayList enTimeList = new ArrayList();
		enTimeList.add(String.valueOf(endTime));

      return getAvailabilityReportQuery(device, instance, stTimeList, enTimeList, category, agents);
   }

   /**
    * Placeholders are appended in the order AGENT, INSTANCE, CATEGORY, each only when its argument
    * is non-null, and setQueryParameters binds them in the same order.
    */
   private String getAvailabilityReportQuery(String device, String instance,ArrayList startTimeList,ArrayList endTimeList,String category, String agents){

      String deviceInstanceQuery = "";
		String table = "";

      if(device != null){
         deviceInstanceQuery = deviceInstanceQuery + " and AGENT=? ";
      }

      if(instance != null){
         deviceInstanceQuery = deviceInstanceQuery + " and INSTANCE=? ";
      }
      // A category joins OpManagerObject by agent name; without an instance filter, rows whose
      // INSTANCE is 'Device' are left out.
      if (category != null) {
			table = ", OpManagerObject ob ";
			deviceInstanceQuery += " and ob.NAME=AGENT and CATEGORY=? ";
			if(instance == null){
				deviceInstanceQuery += " and INSTANCE!='Device' ";
			}
      }

		if(agents != null) {
			// agents is inserted as text inside the IN list, not bound as a parameter.
			deviceInstanceQuery = deviceInstanceQuery + " and AGENT in ("+agents+")";
		}

		OpManagerLogger.printLog(4,"deviceInstanceQuery "+deviceInstanceQuery);

      // The ordering by AGENT, INSTANCE, DOWNTIME is what lets getAvailabilityForAllDevices group
      // rows in a single pass.
      String query = "select AGENT, INSTANCE, PERIOD, DOWNTIME, UPTIME, mo.DISPLAYNAME as displayName from ManagedObject mo, availability_statistics ava, PolledData pd "+table+" where pd.ID = ava.POLLID "+" and mo.NAME=pd.AGENT"+deviceInstanceQuery+" and ( "+getQuery(startTimeList,endTimeList)+") order by AGENT, INSTANCE, DOWNTIME";
		OpManagerLogger.printLog(4,"Executed query "+query);
		return query;
   }

   // Binds the device, instance and category placeholders of getAvailabilityReportQuery in their query order
   private void setQueryParameters(PreparedStatement pStmt, String device, String instance, String category) throws SQLException{
      // Example: with device null and both instance and category set, instance binds at 1 and
      // category at 2, because index advances only for non-null values.
      int index = 1;
      if(device != null){
         pStmt.setString(index++, device);
      }
      if(instance != null){
         pStmt.setString(index++, instance);
      }
      if(category != null){
         pStmt.setString(index++, category);
      }
   }

   /**
    * Builds one OR-joined clause per period, matching outages that ended inside it, started inside
    * it, or started before it and are still open or ended after it.
    */
   private String getQuery(ArrayList startTimeList,ArrayList endTimeList){
      StringBuffer query = new StringBuffer();
      for (int i = 0; i < startTimeList.size(); i++) {
			long startTime = Long.parseLong((String)startTimeList.get(i));
			long endTime = Long.parseLong((String)endTimeList.get(i));

         if (query.length() > 0) {
            query.append(" or ");
         }

			query.append("( ( UPTIME > ").append(startTime);
			query.append(" and UPTIME < ").append(endTime).append(" ) ");
			query.append("or (DOWNTIME > ").append(startTime);
			query.append(" and DOWNTIME < ").append(endTime).append(" ) ");
			query.append("or (DOWNTIME < ").append(startTime);
			query.append(" and (UPTIME = 0 or UPTIME > ").append(endTime).append(")) )");
      }
      return query.toString();
   }

   /**
    * Maps each router's NAME to its DISPLAYNAME; after a query error the map holds whatever was
    * read before it.
    */
   private Properties getDispNameForRouters(){

		String query = "select mo.NAME, mo.DISPLAYNAME from ManagedObject mo, OpManagerObject ob where mo.NAME=ob.NAME and ob.CATEGORY='Router'";
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		Properties dispNameMap = new Properties();
		try{

			pStmt = NmsUtil.relapi.getPreparedStatement(query);
			rSet = NmsUtil.relapi.executeQuery(pStmt);

			while(rSet.next()){
				dispNameMap.setProperty(rSet.getString(1), rSet.getString(2));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			if(pStmt != null){
				try {
					pStmt.close();
				}
				catch (SQLException ex){
				}
			}
			if(rSet != null){
				try {
					rSet.close();
				}
				catch (SQLException ex1){
				}
			}
		}
		return dispNameMap;
	}

   /**
    * Builds the final row list. For the Router category it lists each interface of each router,
    * optionally limited to agents, and looks up its stored row. Otherwise, only when an instance
    * is given, it lists objects, optionally filtered by agents and category, and looks up their
    * rows under the 'Device' instance. Stored rows that are never looked up are not returned, and
    * when neither condition holds the result is empty. Errors are printed and the rows gathered so
    * far are returned.
    */
   private Vector append100PercentageAvailDevices(Properties availableData, String instance, String category, long totalTime, String agents){

      Vector data1 = new Vector();
      PreparedStatement pStmt = null;
      ResultSet rSet = null;
      Properties dispNameMap = new Properties();
		try{

			if(category != null && category.equals("Router")){
				dispNameMap = getDispNameForRouters();

				String query = null;
				if(agents == null){
					query = "select ob.NAME as DEVICENAME, mo.NAME as INTERFACENAME, mo.DISPLAYNAME as INTERFACEDISPLAYNAME, si.ifDescr from SnmpInterface si, ManagedObject mo, OpManagerObject ob, IpAddress ip where mo.NAME=si.NAME and ip.PARENTNODE=ob.NAME and ob.CATEGORY='Router' and si.NAME=ip.NAME and STATUS!=7 order by ob.NAME, si.ifDescr";
				}
				else{
					query = "select ob.NAME as DEVICENAME, mo.NAME as INTERFACENAME, mo.DISPLAYNAME as INTERFACEDISPLAYNAME, si.ifDescr from SnmpInterface si, ManagedObject mo, OpManagerObject ob, IpAddress ip where mo.NAME=si.NAME and ip.PARENTNODE=ob.NAME and ob.CATEGORY='Router' and ob.NAME in ("+agents+") and si.NAME=ip.NAME and STATUS!=7 order by ob.NAME, si.ifDescr";
				}

            pStmt = NmsUtil.relapi.getPreparedStatement(query);

            rSet = NmsUtil.relapi.executeQuery(pStmt);

            // The columns are device name, interface name, interface display name and ifDescr;
            // ifDescr serves as the instance in the lookup key.
            if((rSet != null) && (rSet.next())){
               do{
						String agentORType = rSet.getString(1);
						String instance1 = rSet.getString(2);
						Vector data = addRouterDatas(availableData,agentORType,dispNameMap,rSet.getString(3),instance1,rSet.getString(4),totalTime);
						data1.add(data);
               }while(rSet.next() );
            }
			}
			else{

				if(instance != null){
					StringBuffer query = new StringBuffer("select ob.NAME, mo.DISPLAYNAME from OpManagerObject ob, ManagedObject mo where ob.NAME=mo.NAME ");
					if(agents != null){
						query.append("and mo.NAME in (").append(agents).append(") ");
					}
					if(category != null){
						query.append("and CATEGORY=? ");
					}					
					query.append("and STATUS!=7 order by DISPLAYNAME");

					pStmt = NmsUtil.relapi.getPreparedStatement(query.toString());
					// The category placeholder is the only bound parameter, so it is always index
					// 1.
					if(category != null){
						pStmt.setString(1, category);
					}
					rSet = NmsUtil.relapi.executeQuery(pStmt);

					if((rSet != null) && (rSet.next())){
						do{
							String agentORType = rSet.getString(1);
							Vector data = addIfDataNotPresent(availableData,agentORType,rSet.getString(2),"Device",totalTime);
							data1.add(data);
						}while(rSet.next());
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(pStmt != null){
				try{
					pStmt.close();
				}catch (SQLException ex){}
			}
			if(rSet != null){
				try{
					rSet.close();
				}catch (SQLException ex1){}
			}
		}
      return data1;
   }

   /**
    * Returns an 11-element row: interface display name, then the interface name for a default row
    * or the stored instance otherwise, ifDescr, period, down time, down count, MTTR, MTBF, up
    * percentage, device name and device display name. With no stored row it fills in defaults: a
    * 300 s period, no down time, and the whole totalTime as MTBF at 100 percent.
    */
   private Vector addRouterDatas(Properties dataProps, String deviceName, Properties dispNameMap, String dispName,String interfaceName,String interfaceType, long totalTime){
      String data= "";
      Vector data1 = (Vector)dataProps.get(deviceName + "_" + interfaceType);
      if(data1 == null){
         data1 = new Vector();
         data1.addElement(dispName);
         data1.addElement(interfaceName);
         data1.addElement(interfaceType);
         data1.addElement("300");
         data1.addElement("0 Mins");
         data1.addElement("0");
         data1.addElement("0 Mins");
			data1.addElement(getCorrectFormat(totalTime));
         data1.addElement("100");
      }
      else{
         // A stored row is changed in place: ifDescr goes in at index 2 and the first element is
         // replaced with the interface display name, giving it the default row's layout.
         data1.add(2,interfaceType);
         data1.remove(0);
         data1.add(0,dispName);
      }
      data = deviceName;
      data1.addElement(data);
		// Falls back to the device name when the router has no display name in the map.
		String deviceDispName = dispNameMap.getProperty(deviceName);
		if(deviceDispName == null){
			data1.addElement(deviceName);
		}
		else{
			data1.addElement(deviceDispName);
		}
      return data1;
   }

   /**
    * Returns the stored row for deviceName and instance, or else an 8-element default row with a
    * 300 s period, no outages, and the whole totalTime as MTBF at 100 percent. It then appends
    * deviceName as the ninth element, changing a stored row in place.
    */
   private Vector addIfDataNotPresent(Properties dataProps, String deviceName, String dispName, String instance,long totalTime){
      String data= "";
      Vector data1 = (Vector)dataProps.get(deviceName + "_" + instance);
      if(data1 == null){
         data1 = new Vector();
         data1.addElement(dispName);
         data1.addElement(instance);
         data1.addElement("300");
         data1.addElement("0 Mins");
         data1.addElement("0");
         data1.addElement("0 Mins");
			data1.addElement(getCorrectFormat(totalTime));
         data1.addElement("100");
      }
      data = deviceName;
      data1.addElement(data);
      return data1;
   }

   /**
    * Formats milliseconds with truncation: 125000 gives "2 Mins 5 Secs", while 3725000 gives "1
    * Hrs 2 Mins ", since seconds are dropped once there is an hour and a trailing space remains.
    */
   private String getCorrectFormat(long totalTime){

      String timeRep = "";
      long totalSeconds = totalTime / 1000;
      long minutes = totalSeconds / 60;
      long seconds = totalSeconds % 60;
      long hours = minutes / 60;
      minutes = minutes % 60;
      String minutesText = minutes + " Mins ";
      if (hours == 0) {
         timeRep = minutesText + seconds + " Secs";
      } else {
         timeRep = hours + " Hrs ";
         timeRep += minutesText;
      }
      return timeRep;
   }

	/**
	 * Converts availability columns and keeps state between calls. Columns 5 to 7 use the down
	 * time and count stored when columns 3 and 4 of the same row were converted, so each row's
	 * cells must be converted in column order.
	 */
	class AvailDataConverter implements DataConverter{

		private long lastDownTime = 0;
		private long lastDownCounts = 0;
		private long lastUpTime = 0;
		private long totalTime = 0;

		AvailDataConverter(long stTime, long enTime) {
			totalTime = enTime - stTime;
		}

		public Object covertData(Object data, int rowIndex, int colIndex){
			// Any parse or arithmetic exception, such as a zero count reaching column 5, is
			// printed and the unconverted value is returned.
			try{
				if (colIndex == 3) {
					lastDownTime = Long.parseLong(""+data+"");
					lastUpTime = totalTime - lastDownTime;
					return getCorrectFormat(lastDownTime);
				}else if(colIndex == 4){
					lastDownCounts = Integer.parseInt(""+data+"");
					return data;
				}
				else if(colIndex == 5){
					long MTTR = lastDownTime/lastDownCounts;
					return getCorrectFormat(MTTR);
				}
				else if(colIndex == 6){
					long MTBF = lastUpTime/(lastDownCounts + 1);
					return getCorrectFormat(MTBF);
				}
				else if(colIndex == 7){
					// Integer percentage, truncated: 1800000 ms up out of 3600000 gives "50".
					long upPer = (lastUpTime*100)/totalTime;
					return (upPer + "");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return data;
       }
	}
}
