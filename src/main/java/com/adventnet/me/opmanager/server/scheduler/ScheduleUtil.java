package com.adventnet.me.opmanager.server.scheduler;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.scheduler.persistence.DataObject;
import com.adventnet.me.opmanager.server.scheduler.persistence.PersistenceUtil;
import com.adventnet.me.opmanager.server.scheduler.persistence.Row;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 *
 * This class contains static methods to calculate the next schedule Time for different schedules,
 * based on their individual schedule parameters.
 *
*/
public class ScheduleUtil {

	private static LogUser out = LogMgr.MISCUSER;
	private static LogUser err = LogMgr.MISCERR;
	private static long scheduleID = -1;

	/**
	 * To set unique schedule ID for each maintenance profiles
	 * @return Long.
	 */
	public static Long getScheduleID()
	{
		// The first call seeds the counter from the largest stored ID, or starts from -1 on a
		// fresh start, so that call returns 0. Later calls return one more than the last ID handed
		// out. If the lookup fails, an unchecked exception is thrown.
		try
		{
			if (scheduleID != -1)
			{
				return new Long(scheduleID += 1); //this sequence is not thread safe .Find Better Fix For This
			}
			else
			{
				if(NmsUtil.isFreshStart()){
					return new Long(scheduleID +=1);
				}
				else{
					scheduleID = PersistenceUtil.getMaxScheduleID();
					scheduleID += 1;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return new Long(scheduleID);
	}
	/**
	 * Method that returns the next occurrance time for the schedule.
	 * @param dtlsDO - data object that contains the schedule parameters .
	 * @param previousTime - the previous occurrance time
	 * @param fromPrevTime - flag that depicts whether to calculate using the previous time
	 * That is the time of previous occurrance or from the current time
	 */

	public static Long calculateNextScheduleTime(DataObject dtlsDO,Long previousTime, boolean fromPrevTime )
	{
		long nextTime = -1;
		long previousExTime = previousTime.longValue();
		Row dtlsRow = null;
		DataObject periodicDO = null;
		Row periodicRow = null;
		DataObject calendarDO = null;
		Row calendarRow = null;
		Row compositeRow = null;
		String name;
		try
		{
			dtlsRow = dtlsDO.getFirstRow("Schedule");
			name = (String) dtlsRow.get("S_SCHEDULENAME");
			out.log("Calculating Schedule with name " + name ,1);
			// The detail tables are checked first. The column checks below cover a single row that
			// already carries the sub-type's columns, as happens with nested schedules.
			if(dtlsDO.containsTable("PeriodicSchedule"))
			{
				periodicRow = dtlsDO.getFirstRow("PeriodicSchedule");
				nextTime = calculateNextPeriodicSchedule(periodicRow, previousExTime, fromPrevTime);
			}
			else if(dtlsDO.containsTable("CalendarSchedule"))
			{
				calendarRow = dtlsDO.getFirstRow("CalendarSchedule");
				nextTime = calculateNextCalendarSchedule(calendarRow);
			}
			else if(dtlsDO.containsTable("CompositeSchedule"))
			{
				compositeRow = dtlsDO.getFirstRow("CompositeSchedule");
				nextTime = calculateNextCompositeSchedule(compositeRow, previousExTime, fromPrevTime);
			}
			//this else if case for next level schedules
			else if (dtlsRow.get("CS_SCHEDULEID") != null)
			{
				nextTime= calculateNextCalendarSchedule(dtlsRow);
			}
			else if (dtlsRow.get("COS_SCHEDULEID") != null)
			{
				nextTime= calculateNextCompositeSchedule(dtlsRow,previousExTime, fromPrevTime);
			}
			else if (dtlsRow.get("PS_SCHEDULEID") != null)
			{
				nextTime= calculateNextPeriodicSchedule(dtlsRow,previousExTime, fromPrevTime);
			}
			
		}
		catch(Exception exc)
		{
			err.logException(exc, 1);
		}
		return new Long(nextTime);
	}

	/**
	 * When fromPrevTime is false, the start date is returned as the next time. An unset start date
	 * becomes "now" and is written back into the row.
	 */
	private static long calculateNextPeriodicSchedule(Row periodicRow, long previousExTime, boolean fromPrevTime)
	{
			long startDate = -1;
			long endDate = -1;
			long timePeriod = -1;
			String unitOfTime = null;
			if (periodicRow != null)
			{
				// if start date , end date are in timestamp.to initialize calender we need time in long
				if (periodicRow.get("PS_STARTDATE") != null)
					startDate = ((Timestamp) periodicRow.get("PS_STARTDATE")).getTime();
				if (periodicRow.get("PS_ENDDATE") != null)
					endDate = ((Timestamp) periodicRow.get("PS_ENDDATE")).getTime();

				timePeriod = (Long) periodicRow.get("PS_TIMEPERIOD");
				unitOfTime = (String) periodicRow.get("PS_UNITOFTIME");
			}

			out.log("Calculating Periodic Schedule for Schedule with Previous Execution Time as "
				+ previousExTime + " StartDate as " + startDate + "  and EndDate as "
				+ endDate, 4);
			long currentTime = new Date(System.currentTimeMillis()).getTime();
			if (startDate == -1)
			{
				startDate = System.currentTimeMillis();
				periodicRow.set("PS_STARTDATE",new Timestamp(startDate));
			}
			// Returns -1 once the current time passes the end date. The computed next time itself
			// is not compared with the end date.
			if (fromPrevTime)
			{
				if (previousExTime == -1)
				{
					previousExTime = startDate;
		    }
		    //To check if current time exceeded the end time and then to exit
		    if (endDate != -1 && currentTime > endDate)
					return -1;
			long earlierExecutionTime = previousExTime;
			long additionalTime = 0;
			// previousExTime + additionalTime < currentTime
			// then make it as currentTime so the new Previous execution time is recalculated .
			// new Previous Execution time = neareast multiplier of additionalTime over previousExTime
			
			//problem here when timeperiod is more than the Difference Time, it adds the additionaltime more than once to the previous time
			//so while finding out that time, it gives more gap. for ex, previous time 12.00 and currenttime is 3.00 & additionaltime is 1.00 (once for the interval)                          
			//so it adds 1 hour 3 times [for 1st run (12.00-1.00) ,for second run (1.01-2.00),for third run(2.01-3) to get the next execution time.
			//So i added a condition.
			if (unitOfTime.equalsIgnoreCase("Seconds"))
			{
					additionalTime = timePeriod * 1000;
					if (additionalTime > 0 && previousExTime + additionalTime < currentTime)
					{
						long diff = (System.currentTimeMillis() - previousExTime) / additionalTime;
						if(diff <= 0){
							previousExTime = System.currentTimeMillis() - previousExTime;
						}else{
							previousExTime = previousExTime + (diff * additionalTime);
						}
					}
			}
			else if (unitOfTime.equalsIgnoreCase("Minutes"))
			{
					additionalTime = (timePeriod * 60) * 1000;
					if (additionalTime > 0 && previousExTime + additionalTime < currentTime)
					{
						long diff = (System.currentTimeMillis() - previousExTime) / additionalTime;
						if(diff <= 0){
							previousExTime = System.currentTimeMillis() - previousExTime;
						}else{
							previousExTime = previousExTime + (diff * additionalTime);
						}						
					}	
			}
			else if (unitOfTime.equalsIgnoreCase("Hours"))
			{
					additionalTime = (timePeriod * 60 * 60) * 1000;
					if (additionalTime > 0 && previousExTime + additionalTime < currentTime)
					{
						long diff = (System.currentTimeMillis() - previousExTime) / additionalTime;
						if(diff <= 0){
							previousExTime = System.currentTimeMillis() - previousExTime;
						}else{
							previousExTime = previousExTime + (diff * additionalTime);
						}
						
					}
			}
			// An unrecognised unit leaves additionalTime at 0, so the previous time is returned
			// unchanged. When no catch-up is needed, the result is simply previous time plus one
			// period.
			earlierExecutionTime = previousExTime + additionalTime;
			out.log("The Execution Time in Periodic Schedule is " + new Date(earlierExecutionTime) + "   in millis " + new Long(earlierExecutionTime) + "  The Previous Execution Time is " + new Long(previousExTime) + ". The Additional Time is  " + new Long(additionalTime), 1);
			return earlierExecutionTime;
		}
		else
			return startDate;
	}

	/**
	 * Any missing numeric field or repeat frequency raises an exception here, which is caught, so
	 * the method returns -1. A result that is still not in the future also returns -1.
	 */
	private static long calculateNextCalendarSchedule(Row calendarRow)
	{
			long executionTime = -1 ;
			Calendar startTime = Calendar.getInstance();
			Date currentDate = new Date(System.currentTimeMillis());
			long currentDateVal = currentDate.getTime();
			startTime.setTime(currentDate);
			String unitOfTime = null;
			int dayOfWeek = -1;
			int dateOfMonth = -1;
			int monthOfYear = -1;
			String repeatFrequency = null;
			int weekOfMonth = -1;
			int yearOfDecade = -1;
			long timeOfDay = -1;
			try
			{
				unitOfTime = (String) calendarRow.get("CS_UNIT_OF_TIME");
				dayOfWeek = ((Integer) calendarRow.get("CS_DAY_OF_WEEK")).intValue();
				dateOfMonth = ((Integer) calendarRow.get("CS_DATE_OF_MONTH")).intValue();
				monthOfYear = ((Integer) calendarRow.get("CS_MONTH_OF_YEAR")).intValue();
				weekOfMonth = ((Integer) calendarRow.get("CS_WEEK_OF_MONTH")).intValue();
				yearOfDecade = ((Integer) calendarRow.get("CS_YEAR_OF_DECADE")).intValue();
				repeatFrequency = (String) calendarRow.get("CS_REPEAT_FREQUENCY");
				timeOfDay = ((Long) calendarRow.get("CS_TIME_OF_DAY")).longValue();
				out.log("Calendar Schedule Parameters UnitOfTime, TimeOfDay, DayOfMonth, WeekOfMonth " + unitOfTime + " " + timeOfDay + " " + dateOfMonth + " " + weekOfMonth  ,1);
				long nextSeconds = 0;
				long nextMinutes = 0;
				long nextHour = 0;
				if (unitOfTime != null && timeOfDay != -1)
				{
					if (unitOfTime.equalsIgnoreCase("Seconds"))
					{
						nextSeconds = timeOfDay;
					}
					else if (unitOfTime.equalsIgnoreCase("Minutes"))
					{
						nextMinutes = timeOfDay;
					}
					else if (unitOfTime.equalsIgnoreCase("Hours"))
					{
						nextHour = timeOfDay;
					}
				}
				// The calendar starts at today and the current time. Each field below overrides
				// only when it is set, and otherwise keeps today's value.
				Calendar nextTime = Calendar.getInstance();
				out.log("The Repeat Frequency is " + repeatFrequency, 4);
				if (dateOfMonth > 0 )
				{
					nextTime.set(Calendar.DATE, dateOfMonth);
				}
				out.log("The Time after filling dayof month at Start is " +
					new Date(nextTime.getTime().getTime()), 4);
				// Calendar.MONTH is zero-based, so 0 (January) must count as set, unlike the other
				// fields.
				if (monthOfYear >= 0)
				{
					nextTime.set(Calendar.MONTH, monthOfYear);
				}
				out.log("The Time after filling month at Start is " +
					new Date(nextTime.getTime().getTime()), 4);
				if (weekOfMonth > 0)
				{
					nextTime.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
				}
				out.log("The Time after filling week of month at Start is " +
					new Date(nextTime.getTime().getTime()), 4);
				if (dayOfWeek > 0 )
				{
					out.log("The day of week is " + dayOfWeek, 4);
					nextTime.set(Calendar.DAY_OF_WEEK, dayOfWeek);
				}
				// The stored value is used directly as the calendar year.
				if( yearOfDecade > 0)
				{
					nextTime.set(Calendar.YEAR, yearOfDecade);
				}
				out.log("The time before filling hours and minutes is  "
					+ new Date(nextTime.getTime().getTime()), 4);
				// The time of day is read in the stored unit. For example, 90 Minutes gives
				// 01:30:00 and 3725 Seconds gives 01:02:05. An Hours value leaves minutes and
				// seconds at 0.
				if (nextHour > 0)
				{
					out.log("The hour and minutes are " + nextHour + " " + nextMinutes, 4);
				}
				else if (nextMinutes > 0)
				{
					nextHour = nextMinutes/60;
					nextMinutes = nextMinutes%60;
					out.log("The hour and minutes are " + nextHour + " " + nextMinutes, 4);
				}
				else if (nextSeconds > 0)
				{
					nextHour = nextSeconds/3600;
					nextMinutes = (nextSeconds%3600)/60;
					nextSeconds = nextSeconds%60;
					out.log("The hour and minutes are " + nextHour + " " + nextMinutes, 4);
				}
				nextTime.set(Calendar.HOUR_OF_DAY, (int) nextHour);
				nextTime.set(Calendar.MINUTE, (int) nextMinutes);
				nextTime.set(Calendar.SECOND, (int) nextSeconds);
				
				out.log("The Time after filling hours and minutes is " +
					new Date(nextTime.getTime().getTime()), 1);

				out.log("Current Time " + new Date(System.currentTimeMillis()) ,1);//No I18N
				
				// when the computed time has already passed, advance it by the repeat frequency
				if (nextTime.getTime().getTime() <= System.currentTimeMillis())
				{
					out.log("Incrementing the Time as the calculated time is less than current time", 1);
					// Daily moves the date to tomorrow in the current month and year. The loop
					// then steps back a day at a time while the result is more than 24 hours
					// ahead.
					if (repeatFrequency.startsWith("Daily"))
					{
						nextTime.set(Calendar.DATE, startTime.get(Calendar.DATE) + 1);
						nextTime.set(Calendar.MONTH, new Date(System.currentTimeMillis()).getMonth() );
						System.out.println("new Date(System.currentTimeMillis()).getMonth() = " + (new Date(System.currentTimeMillis()).getMonth())); //No I18N
						nextTime.set(Calendar.YEAR, ((new Date(System.currentTimeMillis()).getYear())) + 1900 );
						while ((nextTime.getTime().getTime() - System.currentTimeMillis()) > 86400000 && (nextTime.getTime().getTime() - System.currentTimeMillis()) > 0)
						{
						    nextTime.set(Calendar.DATE, nextTime.get(Calendar.DATE) - 1);
						}
						out.log("The Time after filling dayof month is " +
						    new Date(nextTime.getTime().getTime()), 4);
						
					}
					if(repeatFrequency.startsWith("Monthly"))
					{
						// The calendar is lenient, so month 12 rolls over to January of the next
						// year. The same applies to week-of-month overflow below.
						nextTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH) + 1);
						out.log("The Time after filling month is " +
							new Date(nextTime.getTime().getTime()), 4);
					}
					
					if(repeatFrequency.startsWith("Weekly"))
					{
						nextTime.set(Calendar.WEEK_OF_MONTH, startTime.get(Calendar.WEEK_OF_MONTH) + 1);
						out.log("The Time after filling week of month is " +
							new Date(nextTime.getTime().getTime()), 4);
					}
					if(repeatFrequency.startsWith("Yearly"))
					{
						nextTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR) + 1);
					}
				}
				out.log("The Time after filling seconds .. year " +
					new Date(nextTime.getTime().getTime()), 1);
				executionTime = nextTime.getTime().getTime();
				out.log("The Execution Time in Calendar Schedule is " + new Date(executionTime), 1);
				if (executionTime > System.currentTimeMillis())
					return executionTime;
			}
			catch(Exception e)
			{
				err.logException(e, 1);
			}
			return -1;
		}

	/**
	 * Each sub-schedule is loaded by ID and evaluated recursively, so composites may nest. If
	 * either load fails, the result is -1.
	 */
	private static long calculateNextCompositeSchedule(Row compositeRow, long previousExecutionTime, boolean fromPreviousTime) throws Exception,RemoteException
	{
			try
			{
				long time1 = -1;
				long time2 = -1;
				
				String operator;
	
				Long subSchedule1ID = (Long) compositeRow.get("COS_SUB_SCHEDULEID1");
				Long subSchedule2ID = (Long) compositeRow.get("COS_SUB_SCHEDULEID2");
	
				operator = (String) compositeRow.get("COS_OPERATOR");
				
				DataObject subSchedule1DO = null;
				DataObject subSchedule2DO = null;
								
				try
				{
				    subSchedule1DO  = PersistenceUtil.getSchedule(subSchedule1ID, true);
				    out.log("Schedule(SUB1) DO is " + subSchedule1DO,4);
				    subSchedule2DO  = PersistenceUtil.getSchedule(subSchedule2ID, true);
				    out.log("Schedule(SUB2) DO is " + subSchedule2DO,4);
				}
				catch(Exception e)
				{
					return time1;
				}

				// These checks are not exclusive. If a sub-schedule holds several tables, the last
				// match wins: composite over calendar over periodic.
				if (subSchedule1DO.containsTable("PeriodicSchedule"))
				{
					time1 = calculateNextPeriodicSchedule(subSchedule1DO.getFirstRow("PeriodicSchedule"), previousExecutionTime ,fromPreviousTime );
				}
				if (subSchedule1DO.containsTable("CalendarSchedule"))
				{
				    out.log("The Calendar Schedule is " + subSchedule1DO, 4);
					time1 = calculateNextCalendarSchedule(subSchedule1DO.getFirstRow("CalendarSchedule"));
					out.log("The Calendar Schedule 1 time is " + new Date(time1), 1);
					System.out.println("The Calendar Schedule 1 time is " + new Date(time1));
				}
				if (subSchedule1DO.containsTable("CompositeSchedule"))
				{
					time1 = calculateNextCompositeSchedule(subSchedule1DO.getFirstRow("CompositeSchedule"), previousExecutionTime , fromPreviousTime);
				}
				if (subSchedule2DO.containsTable("PeriodicSchedule"))
				{
					time2 = calculateNextPeriodicSchedule(subSchedule2DO.getFirstRow("PeriodicSchedule"),previousExecutionTime , fromPreviousTime);
				}
				if (subSchedule2DO.containsTable("CalendarSchedule"))
				{
					time2 = calculateNextCalendarSchedule(subSchedule2DO.getFirstRow("CalendarSchedule"));
					out.log("The Calendar Schedule 2 time is " + new Date(time2), 4);
				}
				if (subSchedule2DO.containsTable("CompositeSchedule"))
				{
					time2 = calculateNextCompositeSchedule(subSchedule2DO.getFirstRow("CompositeSchedule"), previousExecutionTime , fromPreviousTime);
				}
				
				out.log("The Composite Schedule values are " + new Date(time1) + " "  + new Date(time2) + " " + new Date(System.currentTimeMillis()), 1);
				// Union: when time1 is earlier, time1 is returned if it is still ahead, otherwise
				// time2 if that is ahead. Otherwise time2 is returned if it is ahead, else time1 if
				// that is ahead. Every other case gives -1.
				if (operator.equalsIgnoreCase("Union"))
				{
					if(time1 < time2)
					{
						if(time1 < System.currentTimeMillis())
						{
							if(time2 < System.currentTimeMillis())
							{
								return -1;
							}
							else
							{
								return time2;
							}
						}
						else
						{
							if(time1 > System.currentTimeMillis())
							{
								return time1;
							}
							else
							{
								return -1;
							}
						}
	
					}
					else
					{
						if(time2 > System.currentTimeMillis())
						{
							return time2;
						}
						else if(time1 > System.currentTimeMillis())
						{
							return time1;
						}
						else
						{
							return -1;
						}
					}
				}
				else if(operator.equalsIgnoreCase("Difference"))
				{
					// The unsupported operators throw, and the catch below turns that into -1. Any
					// other operator value also ends at -1.
					throw new Exception("Operator Difference not supported ");
				}
				else if(operator.equalsIgnoreCase("Intersection"))
				{
					throw new Exception("Operator Intersection not supported ");
				}
			}
			catch(Exception e)
			{
				err.logException(e, 1);
				return -1;
			}
			return -1;
		}

		//function to get the list of all schedules.
		public static Vector getAllSchedules()
		{
			Vector schedules = new Vector();
		try {
			String sqlQuery = "select MS_NAME from MaintenanceTask";//No I18N
			DataObject dataObject = PersistenceUtil.constructDO(sqlQuery, "MaintenanceTask");//No I18N
			List rows = dataObject.getRows("MaintenanceTask");//No I18N
			for (int i = 0; i < rows.size(); i++) {
				schedules.add((String) ((Row) rows.get(i)).get("MS_NAME"));//No I18N
			}
			return schedules;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return schedules;
	}
}
