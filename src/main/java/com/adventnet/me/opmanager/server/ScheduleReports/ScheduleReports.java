/*
 * Stores report schedules and, when one falls due, builds its PDF reports under the Reports folder
 * and mails or publishes them. update turns form Properties into a ScheduleReports row plus child
 * rows that copy its SCHEDULEID. getScheduleIDs finds ScheduleTime rows due within the next minute
 * and passes them to getTypeFor, which checks the weekday or month and day before calling
 * generateRequiredReport. That method resets the per-run fields, generates each PDF, gives
 * sendType the collected paths and byte total, and moves the stored time a day ahead, with two
 * flags limiting this to one move per schedule.
 */
package com.adventnet.me.opmanager.server.ScheduleReports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.report.AvailabilityStatistics;
import com.adventnet.me.opmanager.server.report.OpManagerReportGenerator;
import com.adventnet.me.opmanager.server.util.RelationalMailServer;
import com.adventnet.nms.smtp.SmtpMailer;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Instances keep per-run state in fields: the output folder, the comma-joined PDF paths, their
 * byte totals and the two time-moved flags. Calls that share an instance therefore see each
 * other's values, and generateRequiredReport clears the paths and totals at the start of each
 * schedule it handles.
 */
public class ScheduleReports {
	    
    /**
     * Output folder of the most recent PDF that was written, set by generatePDFReportFor or
     * getPDFreport and read by sendType through getDirName. It stays null, or keeps an older
     * folder, when the path check makes generation return early.
     */
    String dirName = null;
    /**
     * PDF paths for an All Reports run. Each new path is put in front as "path," so, starting from
     * "", two files a.pdf then b.pdf give "b.pdf,a.pdf," with a trailing comma, which sendType
     * strips.
     */
    String fullfileNameforReports = "";
    /**
     * Device-report counterpart of the list above, built the same way by generatePDFReportFor and
     * handed to sendType by generateReportAccordingly.
     */
    String fullfileNameforDevices = "";
    /**
     * True once the stored time of the current schedule has been moved a day. getTypeFor clears it
     * for each ScheduleTime row, and every place that calls updateScheduleTime during a run checks
     * it first, so the time moves at most once per row.
     */
    boolean updated = false;
    /**
     * Same role as updated, but set in the monthly branch of getTypeFor. The generation paths
     * check and set both flags together.
     */
    boolean updatedmonthly = false;
    /**
     * Sum of File.length over the device PDFs of the current run. sendType compares it with
     * 1,000,000 bytes to choose between sending a link and sending attachments.
     */
    long alldeviceFiles=0L;
    /**
     * Sum of the report-type PDF sizes, used by generateReportsForReportTypes in the same way.
     */
    long allreportFiles=0L;

    /**
     * Builds every row of one schedule in a single DataObject and stores them with one add at the
     * end. altc holds device names or report names, depending on reportType. reportType, sendtype,
     * scheduleFrequency, hours and minutes are read without null checks, as are isBusinessView and
     * DeviceOption in their branches, so a missing key throws before anything is written. Each
     * child row copies whatever SCHEDULEID the new ScheduleReports row holds, so one value links
     * all of them when the add runs.
     */
    public void update(Properties p, ArrayList altc, boolean edit) throws DataAccessException {
        DataObject dobj = DataAccess.constructDataObject();
         String scheduleName = p.getProperty("scheduleName");
        // An edit removes the existing schedule with this name once the new rows are built.
        // Nothing new is written until the add at the end.
        Row srrow = new Row("ScheduleReports");
        srrow.set("SCHEDULENAME",scheduleName);
        // The status comes from the resource-string lookup rather than from a literal, and enable
        // and disable later overwrite it with plain "Enabled" or "Disabled".
        srrow.set("SCHEDULESTATUS", NmsUtil.GetString("webclient.admin.schedulereports.enabled"));
        // This is display text only, for example hours "9" and minutes "30" give "9:30hrs". The
        // time that actually drives runs is computed further down into ScheduleTime.
        String tts = p.getProperty("hours") + ":" + p.getProperty("minutes") + "hrs";
        srrow.set("TIMETOSCHEDULE",tts);
        srrow.set("TYPENAME",p.getProperty("reportType"));
        srrow.set("DESCRIPTION","test");
        dobj.addRow(srrow);
        // A device report stores one ScheduleDeviceNames row per entry of altc, plus one category
        // row and one availability-period row. generatePDFReportFor and
        // getAllValuesForScheduleName read back the first of each.
        if (p.getProperty("reportType").equalsIgnoreCase("Device Availability Reports")) {
            for (int i = 0; i < altc.size(); i++) {
                Row sdnrow = new Row("ScheduleDeviceNames");
                sdnrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
                sdnrow.set("DEVICENAMES", altc.get(i));
                dobj.addRow(sdnrow);
            }
            // The business-view row is added only when isBusinessView is "true" in any letter
            // case; any other value leaves the schedule without one.
            if (p.getProperty("isBusinessView").equalsIgnoreCase("true")) {
                Row sbvrow = new Row("ScheduleBusinessViews");
                sbvrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
                sbvrow.set("BUSINESSVIEWNAME", p.getProperty("BusinessView"));
                dobj.addRow(sbvrow);
            }
            Row sdcrow = new Row("ScheduleDeviceCategory");
            sdcrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
            String option = p.getProperty("DeviceOption");
            // For example, DeviceOption "CATEGORY" with selectedCategory "Router" is stored as
            // "CATEGORY_Router". getAllValuesForScheduleName splits it again at the first "_".
            if (option.equals("CATEGORY")) {
                option += "_" + p.getProperty("selectedCategory");
            }
            sdcrow.set("DeviceNameCategory", option);
            dobj.addRow(sdcrow);
            Row sraprow = new Row("ScheduleAvailPeriod");
            sraprow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
            sraprow.set("AVAILABILITYPERIOD", p.getProperty("availPeriod"));
            dobj.addRow(sraprow);
        }
        // For All Reports, altc holds report display ids. generatePDFReportForReportTypes later
        // matches each one against GeneralReportsTable.ReportDisplayID.
        if (p.getProperty("reportType").equalsIgnoreCase("All Reports")) {
            for (int i = 0; i < altc.size(); i++) {
                Row sdnrow = new Row("ScheduleReportTypes");
                sdnrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
                sdnrow.set("REPORTNAMES", altc.get(i));
                dobj.addRow(sdnrow);
            }
            // One details row carries Range and TimePeriod for all the listed reports. The
            // generator reads only the first row for this schedule.
            Row srtdrow = new Row("ScheduleReportTypeDetails");
            srtdrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
            srtdrow.set("ReportType", p.getProperty("Range"));
            srtdrow.set("TimePeriod", p.getProperty("TimePeriod"));
            dobj.addRow(srtdrow);
            if (p.getProperty("isBusinessView").equalsIgnoreCase("true")) {
                Row sbvrow = new Row("ScheduleBusinessViews");
                sbvrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
                sbvrow.set("BUSINESSVIEWNAME", p.getProperty("BusinessView"));
                dobj.addRow(sbvrow);
            }
        }
        // sendtype is matched case-sensitively, and any value other than "EMAIL" or "PUBLISH"
        // stores no recipients. sendType then finds both tables empty and sends nothing.
        if (p.getProperty("sendtype").equals("EMAIL")) {
            String ids = p.getProperty("emailIDs");
            if (ids != null) {
                String str[] = ids.split(",");
                for (int j = 0; j < str.length; j++) {
                    Row smsrow = new Row("ScheduleMailSettings");
                    smsrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
                    smsrow.set("MailID", str[j]);
                    dobj.addRow(smsrow);
                }
            }
        } else if (p.getProperty("sendtype").equals("PUBLISH")) {
            String ids = p.getProperty("publishIds");
            if (ids != null) {
                String str[] = ids.split(",");
                for (int j = 0; j < str.length; j++) {
                    Row prow = new Row("SchedulePublish");
                    prow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
                    prow.set("PublishMailID", str[j]);
                    dobj.addRow(prow);
                }
            }
        }
        // ScheduleTime holds the next run instant in epoch milliseconds. getScheduleIDs polls this
        // value, and updateScheduleTime and checkScheduleTime move it forward.
        Row strow = new Row("ScheduleTime");
        Date d = new Date();
        Date d1 = new Date();
        strow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
        strow.set("ScheduleFrequency", p.getProperty("scheduleFrequency"));
        String desc = p.getProperty("reportType") + " - " + p.getProperty("scheduleFrequency") + " Schedule";
        srrow.set("DESCRIPTION",desc);
        String hours = p.getProperty("hours");
        String minutes = p.getProperty("minutes");
        // The values are parsed as floats and then truncated, so "9.0" becomes 9. Non-numeric text
        // throws NumberFormatException, and nothing is stored.
        int hour = (int) Float.parseFloat(hours);
        // d1 starts as the current time and is set to today's hour and minute with zero seconds.
        // The sub-second part of the current time remains in the result.
        d1.setHours(hour);
        int minute = (int) Float.parseFloat(minutes);
        d1.setMinutes(minute);
        d1.setSeconds(0);
        long i = d1.getTime();
        // a time already passed today is scheduled for tomorrow
        if (d.getHours() > hour) {
            // For example, at 10:15 a time of 9:40 moves to tomorrow through the hour test, and
            // 10:05 moves through the minute test. 10:15 itself stays today.
            i += 86400000l;
        } else if (d.getHours() == hour && d.getMinutes() > minute) {
            i += 86400000l;
        }
        // The same instant is also copied into ScheduleSettings.NextScheduleat below.
        strow.set("Time", new Long(i));
        dobj.addRow(strow);
        d = new Date();
        // Date.getYear returns the number of years since 1900, and that value is what the weekly
        // and monthly rows store in Year.
        int year = d.getYear();
        // One ScheduleWeekly row is added per comma-separated day. getTypeFor compares these
        // values exactly with English names from "Sunday" to "Saturday", so the form must send
        // those spellings.
        if (p.getProperty("scheduleFrequency").equalsIgnoreCase("Weekly")) {
            String dayOfTheWeek = p.getProperty("dayOfTheWeek");
            String[] days = dayOfTheWeek.split(",");
            int len = days.length;
            desc = p.getProperty("reportType") + " - " + "Weekly Schedule - " + dayOfTheWeek;
            srrow.set("DESCRIPTION",desc);
            for (int k = 0; k < len; k++) {
                Row screrow = new Row("ScheduleWeekly");
                screrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
                screrow.set("DAYOFTHEWEEK", days[k]);
                screrow.set("Year", new Long(year));
                dobj.addRow(screrow);
            }
        }
        if (p.getProperty("scheduleFrequency").equalsIgnoreCase("Monthly")) {
            String dayofthemonth = p.getProperty("dayOfTheMonth");
            String mon = p.getProperty("monthOfTheYear");
            String[] month = mon.split(",");
            int len = month.length;
            // When all twelve months are selected, the description reads "every month." instead of
            // listing them. One row per month is still stored below.
            if (len == 12) {
                mon = "every month.";
            }
            // Worked suffixes: "1", "21" and "31" get "st", "2" and "22" get "nd", "3" and "23"
            // get "rd", and everything else gets "th". For example, "11" becomes "11th" and "12"
            // becomes "12th".
            if (dayofthemonth.equals("1") || dayofthemonth.equals("21") || dayofthemonth.equals("31")) {
                desc = p.getProperty("reportType") + " - " + "Monthly Schedule - " + dayofthemonth + "st of " + mon;
                srrow.set("DESCRIPTION",desc);
            } else if (dayofthemonth.equals("2") || dayofthemonth.equals("22")) {
                desc = p.getProperty("reportType") + " - " + "Monthly Schedule - " + dayofthemonth + "nd of " + mon;
                srrow.set("DESCRIPTION",desc);
            } else if (dayofthemonth.equals("3") || dayofthemonth.equals("23")) {
                desc = p.getProperty("reportType") + " - " + "Monthly Schedule - " + dayofthemonth + "rd of " + mon;
                srrow.set("DESCRIPTION",desc);
            } else {
                desc = p.getProperty("reportType") + " - " + "Monthly Schedule - " + dayofthemonth + "th of " + mon;
                srrow.set("DESCRIPTION",desc);
            }
            // Each month row carries the same Day, parsed with new Long. A day that is not an
            // integer throws here, before the add.
            for (int k = 0; k < len; k++) {
                Row schrow = new Row("ScheduleMonthly");
                schrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
                schrow.set("MONTHOFTHEYEAR", month[k]);
                schrow.set("Day", new Long(p.getProperty("dayOfTheMonth")));
                schrow.set("Year", new Long(year));
                dobj.addRow(schrow);
            }
        }
        Date date = new Date();
        // ReportFormat is what getReportOutputType returns, and its "PDF" or "HTML" prefix picks
        // the generation branch.
        Row srsrow = new Row("ScheduleSettings");
        srsrow.set("SCHEDULEID",srrow.get("SCHEDULEID"));
        srsrow.set("ReportFormat", p.getProperty("reportFormat"));
        srsrow.set("NextScheduleat", strow.get("Time"));
        dobj.addRow(srsrow);
        // The old rows are removed only after every new row has been built without error. The
        // delete and the add are separate calls.
        if (edit) {
            String name = p.getProperty("scheduleName");
            deleteScheduleName(name);
        }
        DataAccess.add(dobj);
    }	

    /**
     * Picks the ScheduleTime rows due within the next minute, waits until the time of whichever
     * row getFirstRow returns, and then handles all picked rows together. For example, if now is T
     * and that row is at T+20000, the thread sleeps 20 seconds. Other rows in the window run at
     * that same moment. An interrupted sleep is printed, and processing goes on.
     */
    public void getScheduleIDs() throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("ScheduleTime"));
        sq.addSelectColumn(new Column("ScheduleTime", "*"));
        Calendar calender = Calendar.getInstance();
        // cl is the current epoch time in milliseconds, and cl1 adds 60,000 ms to it for the end
        // of the window.
        long cl = calender.getTimeInMillis();
        long cl1 = cl + 60000;
        // schedules falling within the next minute
        Criteria time = new Criteria(new Column("ScheduleTime", "Time"), new Long(cl), 5).and(new Column("ScheduleTime", "Time"), new Long(cl1), 6);
        sq.setCriteria(time);
        DataObject stdo = DataAccess.get(sq);
        int count = stdo.size("ScheduleTime");
        if (count > 0) {
            Row r = stdo.getFirstRow("ScheduleTime");
            long ct = (Long) r.getOriginalValue("Time");
            if (ct > cl) {
                try {
                    Thread.sleep(ct - cl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            getTypeFor(stdo);
        }
    }

    /**
     * Dispatches each due ScheduleTime row by its frequency text. Daily always generates, while
     * weekly and monthly generate only when today matches a stored row. The single try encloses
     * the whole loop, so an exception on one row is printed and the rows after it are not handled
     * in this call.
     */
    public void getTypeFor(DataObject stdo) throws DataAccessException {
        try {
                Iterator it = stdo.getRows("ScheduleTime");
                while (it.hasNext()) {
                    // Both flags are cleared for each schedule, so each one can move its time
                    // again even if the previous row already set them.
                    setupdated(false);
                    setupdatedmonthly(false);
                    Row itstr = (Row) it.next();
                    long stTable = (Long) itstr.getOriginalValue("SCHEDULEID");
                    String stTableString = (String) itstr.getOriginalValue("ScheduleFrequency");
                    Calendar calender = Calendar.getInstance();
                    if (stTableString.equalsIgnoreCase("Weekly")) {
                        SelectQuery sqqq = new SelectQueryImpl(new Table("ScheduleWeekly"));
                        sqqq.addSelectColumn(new Column("ScheduleWeekly", "*"));
                        Criteria critSchId = new  Criteria(new Column("ScheduleWeekly", "SCHEDULEID"), new Long(stTable), 0);
                        sqqq.setCriteria(critSchId);
                        DataObject stTDO = DataAccess.get(sqqq);
                        Date d = calender.getTime();
                        // Date.getDay gives 0 for Sunday through 6 for Saturday, which matches the
                        // keys of the map below.
                        int day = d.getDay();
                        Hashtable days = new Hashtable(7);
                        days.put(new Integer(0), new String("Sunday"));
                        days.put(new Integer(1), new String("Monday"));
                        days.put(new Integer(2), new String("Tuesday"));
                        days.put(new Integer(3), new String("Wednesday"));
                        days.put(new Integer(4), new String("Thursday"));
                        days.put(new Integer(5), new String("Friday"));
                        days.put(new Integer(6), new String("Saturday"));
                        Iterator iterator = stTDO.getRows("ScheduleWeekly");
                        // Walks the stored days for this schedule. For example, with Monday and
                        // Friday stored, on a Monday the Monday row generates while the Friday row
                        // moves the time once. Whichever comes first sets updated, so the other
                        // path finds it set and the time is moved only one day.
                        while (iterator.hasNext()) {
                            Row it1 = (Row) iterator.next();
                            String day1 = (String) it1.getOriginalValue("DAYOFTHEWEEK");
                            if (days.get(new Integer(day)).equals(day1)) {
                                generateRequiredReport(stTable);
                            } else {
                                if (!getupdated()) {
                                    updateScheduleTime(stTable);
                                    setupdated(true);
                                }
                            }
                        }
                    }
                    else if (stTableString.equalsIgnoreCase("Daily")) {
                            // A daily schedule runs on every call. generateRequiredReport and its
                            // helpers move the time forward afterwards.
                            generateRequiredReport(stTable);
                    } 
                    else if (stTableString.equalsIgnoreCase("Monthly")) {
                        SelectQuery sqqq = new SelectQueryImpl(new Table("ScheduleMonthly"));
                        sqqq.addSelectColumn(new Column("ScheduleMonthly", "*"));
                        Criteria critSchId = new Criteria(new Column("ScheduleMonthly", "ScheduleID"), new Long(stTable), 0);
                        sqqq.setCriteria(critSchId);
                        DataObject stDataObj = DataAccess.get(sqqq);
                        Date d = calender.getTime();
                        // Date.getMonth is 0-based, like the keys 0 to 11 below, and getDate is
                        // the 1-based day of the month.
                        int monthOf = d.getMonth();
                        int dayOf = d.getDate();
                        Hashtable months = new Hashtable(12);
                        months.put(new Integer(0), "January");
                        months.put(new Integer(1), "February");
                        months.put(new Integer(2), "March");
                        months.put(new Integer(3), "April");
                        months.put(new Integer(4), "May");
                        months.put(new Integer(5), "June");
                        months.put(new Integer(6), "July");
                        months.put(new Integer(7), "August");
                        months.put(new Integer(8), "September");
                        months.put(new Integer(9), "October");
                        months.put(new Integer(10), "November");
                        months.put(new Integer(11), "December");
                        Iterator iterator = stDataObj.getRows("ScheduleMonthly");
                        while (iterator.hasNext()) {
                            Row it1 = (Row) iterator.next();
                            String mon1 = (String) it1.getOriginalValue("MONTHOFTHEYEAR");
                            // Day is stored as a Long. It is narrowed to int and widened back
                            // here, so it compares directly with dayOf.
                            long day = ((Long) it1.getOriginalValue("Day")).intValue();
                            // Both the month name and the day must match. For example, a row with
                            // "March" and 15 generates only on 15 March. Other rows move the time
                            // once, guarded by updatedmonthly.
                            if (months.get(new Integer(monthOf)).equals(mon1) && (dayOf == day)) {
                                generateRequiredReport(stTable);
                            } else {
                                if (!getupdatedmonthly()) {
                                    updateScheduleTime(stTable);
                                    setupdatedmonthly(true);
                                }
                            }
                        }
                    }
                }
        }
		catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Loads the schedule's type and status and clears the per-run paths and totals. It then either
     * generates reports for an enabled schedule or, for any other status, only moves its time
     * forward once. An enabled schedule whose type is neither device nor all reports does nothing
     * here, and its time is not moved.
     */
    public void generateRequiredReport(long uniqueID) throws DataAccessException {
        SelectQuery s = new SelectQueryImpl(new Table("ScheduleReports"));
        s.addSelectColumn(new Column("ScheduleReports", "*"));
        Criteria c = new Criteria(new Column("ScheduleReports", "SCHEDULEID"), new Long(uniqueID), 0);
        s.setCriteria(c);
        DataObject sdo = DataAccess.get(s);
        String t1 = "";
        String s1 = "";
        Row r1 = sdo.getFirstRow("ScheduleReports");
        t1 = (String) r1.getOriginalValue("TYPENAME");
        s1 = (String) r1.getOriginalValue("SCHEDULESTATUS");
        String outputType = getReportOutputType(uniqueID);
        // Cleared so that the lists sendType receives hold only this schedule's files, even when
        // one instance handles several schedules.
        fullfileNameforReports = "";
        fullfileNameforDevices = "";
        // the size totals go with the lists, so one run's size decides between attachments and a link
        alldeviceFiles = 0L;
        allreportFiles = 0L;
        // Status is compared ignoring case, so the text written by enable counts as enabled.
        if (s1.equalsIgnoreCase("Enabled")) {
            if (t1.equalsIgnoreCase("Device Availability Reports")) {
                SelectQuery s2 = new SelectQueryImpl(new Table("ScheduleDeviceNames"));
                s2.addSelectColumn(new Column("ScheduleDeviceNames", "*"));
                Criteria c2 = new Criteria(new Column("ScheduleDeviceNames", "SCHEDULEID"), new Long(uniqueID), 0);
                s2.setCriteria(c2);
                DataObject dO2 = DataAccess.get(s2);
                generateReportAccordingly(dO2, outputType, uniqueID);
            } else if (t1.equalsIgnoreCase("ALL Reports")) {
                SelectQuery s2 = new SelectQueryImpl(new Table("ScheduleReportTypes"));
                s2.addSelectColumn(new Column("ScheduleReportTypes", "*"));
                Criteria c2 = new Criteria(new Column("ScheduleReportTypes", "SCHEDULEID"), new Long(uniqueID), 0);
                s2.setCriteria(c2);
                DataObject dO2 = DataAccess.get(s2);
                generateReportsForReportTypes(dO2, outputType, uniqueID);
            }

        } else {
            // Keeps a disabled schedule's time rolling forward a day at a time without producing
            // output, unless getTypeFor already moved it.
            if (((getupdated()) == false) && ((getupdatedmonthly()) == false)) {
                updateScheduleTime(uniqueID);
                setupdated(true);
                setupdatedmonthly(true);
            }
        }
    }

    /**
     * Returns ReportFormat from the first ScheduleSettings row of the schedule. Callers only test
     * its "PDF" or "HTML" prefix.
     */
    public String getReportOutputType(long id) throws DataAccessException {
        SelectQuery s = new SelectQueryImpl(new Table("ScheduleSettings"));
        s.addSelectColumn(new Column("ScheduleSettings", "*"));
        Criteria c = new Criteria(new Column("ScheduleSettings", "SCHEDULEID"), new Long(id), 0);
        s.setCriteria(c);
        DataObject dO = DataAccess.get(s);
        Row r = dO.getFirstRow("ScheduleSettings");
        return (String) r.getOriginalValue("ReportFormat");
    }

    public void generateReportAccordingly(DataObject dO2, String outputType, long uniqueID) throws DataAccessException {
        // For PDF output, a PDF is written for each device, then sendType is called once with the
        // whole list and byte total, and the time is moved if no one has moved it yet. An empty
        // device list sends nothing and leaves the time unmoved here.
        if (outputType.startsWith("PDF")) {
            if (!dO2.isEmpty()) {
                Iterator it2 = dO2.getRows("ScheduleDeviceNames");
                while (it2.hasNext()) {
                    Row itr2 = (Row) it2.next();
                    String reportDevice = (String) itr2.getOriginalValue("DEVICENAMES");
                    generatePDFReportFor(reportDevice, uniqueID);
                }
                // The folder passed is that of the last PDF written. Since every device PDF of a
                // run shares one dated folder name, it names the whole run.
                sendType(uniqueID, getDirName(), getFullfileNameforDev(),getlengthofDeviceFiles());
                if ( ((getupdatedmonthly()) == false) && ((getupdated()) == false) ) {
                    updateScheduleTime(uniqueID);
                    setupdated(true);
                    setupdatedmonthly(true);
                }
            }
        } else if (outputType.startsWith("HTML")) {
            Iterator it2 = dO2.getRows("ScheduleDeviceNames");
            while (it2.hasNext()) {
                Row itr2 = (Row) it2.next();
                String reportDevice = (String) itr2.getOriginalValue("DEVICENAMES");
            }
        }

    }

    /**
     * Reads the mail server settings stored under index 1. sendType uses their emailid,
     * mailservername and mailserverport keys.
     */
    public Properties getMailServerProperties() {
        Properties mailServerProps = new Properties();
        mailServerProps = (RelationalMailServer.getInstance()).getMailServerSettings(1);
        return mailServerProps;
    } 

    /**
     * Adds exactly one day (86,400,000 ms) to the Time of the first matching row and writes it to
     * every row with that SCHEDULEID. Failures are printed and not thrown, so callers go on to set
     * their flags even when the update did not happen.
     */
    public void updateScheduleTime(long uniqueID) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("ScheduleTime"));
        sq.addSelectColumn(new Column("ScheduleTime", "*"));
        Criteria c = new Criteria(new Column("ScheduleTime", "SCHEDULEID"), new Long(uniqueID), 0);
        sq.setCriteria(c);
        try {
            DataObject dO = DataAccess.get(sq);
            Row r = dO.getFirstRow("ScheduleTime");
            long stm = (Long) r.getOriginalValue("Time");
            stm = stm + 86400000;
            UpdateQuery uq = new UpdateQueryImpl("ScheduleTime");
            uq.setUpdateColumn("Time", new Long(stm));
            Criteria c1 = new Criteria(new Column("ScheduleTime", "SCHEDULEID"), new Long(uniqueID), 0);
            uq.setCriteria(c1);
            DataAccess.update(uq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one device availability PDF into the schedule's dated folder, adds its path to the
     * device list and adds its size to the device total. Schedule and device names go into the
     * path, so the path is checked against the Reports folder before any directory is made.
     */
    public void generatePDFReportFor(String reportDevice, long uniqueID) throws DataAccessException {
        SelectQuery s0 = new SelectQueryImpl(new Table("ScheduleAvailPeriod"));
        s0.addSelectColumn(new Column("ScheduleAvailPeriod", "*"));
        Criteria c = new Criteria(new Column("ScheduleAvailPeriod", "SCHEDULEID"), new Long(uniqueID), 0);
        s0.setCriteria(c);
        DataObject sdo0 = DataAccess.get(s0);
        Row rAV = sdo0.getFirstRow("ScheduleAvailPeriod");
        String availPeriod = (String) rAV.getOriginalValue("AVAILABILITYPERIOD");
        SelectQuery s1 = new SelectQueryImpl(new Table("ScheduleReports"));
        s1.addSelectColumn(new Column("ScheduleReports", "*"));
        Criteria c1 = new Criteria(new Column("ScheduleReports", "SCHEDULEID"), new Long(uniqueID), 0);
        s1.setCriteria(c1);
        DataObject sdo1 = DataAccess.get(s1);
        Row r = sdo1.getFirstRow("ScheduleReports");
        String scheduleName = (String) r.getOriginalValue("SCHEDULENAME");
        String dateString = getProperDateFormat(uniqueID);
        // For example, schedule "Weekly-A" stored at 9:30, run on 5 March, gives the folder
        // Reports/Weekly-A-9_30-March_5_<year>, with the suffix built by getProperDateFormat.
        String filenameString = NmsUtil.AIM_ROOT + "Reports" + File.separator + scheduleName + "-" + dateString;
        // If either the folder or the PDF path resolves outside Reports, for example through "..",
        // the method returns quietly. Nothing is added to the list, and dirName keeps its previous
        // value.
        if (!isInReportsFolder(new File(filenameString)) || !isInReportsFolder(new File(filenameString, reportDevice + ".pdf"))) {
            return;
        }
        setDirName(filenameString);
        File f = new File(filenameString);
        if (!f.exists()) {
            f.mkdirs();
        }
        String fullfileName = NmsUtil.AIM_ROOT + "Reports" + File.separator + scheduleName + "-" + dateString + File.separator + reportDevice + ".pdf";
        String finalName = fullfileName;
        // The new path is put in front of the existing list, so the order is newest first and the
        // list ends with the comma left by the initial "".
        setfullFileNameforDev(fullfileName + "," + getFullfileNameforDev());
        SchedulePDFUtil spu = new SchedulePDFUtil();
        try {
            // The table rows come from getvecValues for this device, and the stored availability
            // period is passed on to the PDF builder with them.
            SchedulePDFUtil.convertXML2PDF(spu.getPDFRootElementForReport("Device_Availability_Report", "Device Availability Report", "\nAvailability Report for " + reportDevice), finalName, getvecValues(reportDevice), reportDevice, availPeriod);
            try {
                File pdfFile = new File(finalName);
                // File.length returns 0 for a missing file, so adding the size before the
                // existence check adds nothing when no PDF was produced.
                setlengthofDeviceFiles(getlengthofDeviceFiles()+(pdfFile.length()));
                if (!pdfFile.exists()) {
                    return;
                }
                InputStream is = new FileInputStream(pdfFile);
                long length = pdfFile.length();
                if (length > Integer.MAX_VALUE) {
                    System.out.println("File is too large to process");
                } else {
                    byte[] bytes = new byte[(int) length];
                    int offset = 0;
                    int numRead = 0;
                    // read may return fewer bytes than asked for, so the loop moves offset forward
                    // until the array is full or read returns -1 at end of stream.
                    while (offset < bytes.length
                            && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                        offset += numRead;
                    }
                    if (offset < bytes.length) {
                        System.out.println("File is too large to process");
                    } else {
                        is.close();
                    }
                }
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Sends one message per recipient, so a failure for one address is printed and the rest are
      * still tried. Publish recipients always get a link. Mail recipients get a link when
      * totalFileSize is over 1,000,000 bytes and an attachment-style message otherwise. The
      * schedule's DESCRIPTION is the subject of every message.
      */
     public void sendType(long uniqueID, String filenameString, String fullfileName,long totalFileSize) throws DataAccessException {
        String body1 = null;
        String body2 = null;
        Properties p = new Properties();
        p = getMailServerProperties();

        SelectQuery s2 = new SelectQueryImpl(new Table("ScheduleMailSettings"));
        s2.addSelectColumn(new Column("ScheduleMailSettings", "*"));
        Criteria c2 = new Criteria(new Column("ScheduleMailSettings", "SCHEDULEID"), new Long(uniqueID), 0);
        s2.setCriteria(c2);
        DataObject dO2 = DataAccess.get(s2);
    
        SelectQuery s3 = new SelectQueryImpl(new Table("SchedulePublish"));
        s3.addSelectColumn(new Column("SchedulePublish", "*"));
        Criteria c3 = new Criteria(new Column("SchedulePublish", "SCHEDULEID"), new Long(uniqueID), 0);
        s3.setCriteria(c3);
        DataObject dO3 = DataAccess.get(s3);

        SelectQuery s4 = new SelectQueryImpl(new Table("ScheduleReports"));
        s4.addSelectColumn(new Column("ScheduleReports", "*"));
        Criteria c4 = new Criteria(new Column("ScheduleReports", "SCHEDULEID"), new Long(uniqueID), 0);
        s4.setCriteria(c4);
        DataObject schedule = DataAccess.get(s4);
        Row r1 = schedule.getFirstRow("ScheduleReports");
        String desc = (String) r1.getOriginalValue("DESCRIPTION");

        // publishing takes precedence over mailing
        if ( !(dO3.isEmpty()) ) {
                Iterator it4 = dO3.getRows("SchedulePublish");
                while (it4.hasNext()) {
                Row itr4 = (Row) it4.next();
                try {
                    String toMailid = (String) itr4.getOriginalValue("PublishMailID");
                    // For example, ".../Reports/Weekly-A-9_30-March_5_<year>" gives foldername
                    // "Reports/Weekly-A-..." and filename "Weekly-A-...", the folder name used as
                    // fileid in the link. A null folder makes this step throw, and that recipient
                    // is skipped by the catch below.
                    String foldername = filenameString.substring(filenameString.indexOf("Reports"),filenameString.length());
                    String filename = foldername.substring(foldername.indexOf(File.separator)+1,foldername.length());
                    // The greeting uses the text before "@". An address without "@" gives index
                    // -1, substring throws, and that recipient gets no message.
                    String name = toMailid.substring(0,toMailid.indexOf("@"));
                    String fromMailid = p.getProperty("emailid");
                    String fromMail = fromMailid.substring(0,fromMailid.indexOf("@"));
                    // The link is built from the local host name and the WEBSERVER_PORT value
                    // returned by getServerPort.
                    String localhostName = InetAddress.getLocalHost().getHostName();
                    String serverport = getServerPort();
                    String url = "http://"+localhostName+":"+serverport+"/admin/showReports.do?requestid=showReports&fileid="+filename;
                    body1 = "Dear " + name + "," + "\n"+"\n"+"Schedule Report details can be found from the below URL.";
                    body1 = body1 +"\n"+ url;
                    body2 = body1 + "\n" + "Regards,"+"\n" + fromMail;
                    SmtpMailer smailer = new SmtpMailer(p.getProperty("mailservername"), p.getProperty("emailid"), toMailid, desc, p.getProperty("mailserverport"));
                    try {
                        smailer.sendMessage(body2);
                    } finally {
                        // The mailer is closed in finally, so it is released even when sendMessage
                        // throws.
                        smailer.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if ( !(dO2.isEmpty()) ) {
            Iterator it2 = dO2.getRows("ScheduleMailSettings");
            while (it2.hasNext()) {
                Row itr2 = (Row) it2.next();
                try {
                    String toMailid = (String) itr2.getOriginalValue("MailID");
                    String toMailids[] = {toMailid};
                    String ccMailid = "";
                    // The comma-joined PDF paths, with the final comma or ",null" part cut off,
                    // are what the attachment-form constructor below receives in its ccMailid
                    // slot. For example, "b.pdf,a.pdf," becomes "b.pdf,a.pdf", and "a.pdf,null"
                    // becomes "a.pdf". A list ending otherwise leaves it empty.
                    if (fullfileName.endsWith(",") || fullfileName.endsWith(",null")) {
                        ccMailid = fullfileName.substring(0, fullfileName.lastIndexOf(","));
                    }
                    File subfolder = new File(filenameString);
                    String foldername = filenameString.substring(filenameString.indexOf("Reports"),filenameString.length());
                    String filename = foldername.substring(foldername.indexOf(File.separator)+1,foldername.length());
                    String name = toMailid.substring(0,toMailid.indexOf("@"));
                    String fromMailid = p.getProperty("emailid");
                    String fromMail = fromMailid.substring(0,fromMailid.indexOf("@"));
                    String localhostName = InetAddress.getLocalHost().getHostName();
                    String serverport = getServerPort();
                    String url = "http://"+localhostName+":"+serverport+"/admin/showReports.do?requestid=showReports&fileid="+filename;
                    // large reports are sent as a link instead of attachments
                    if(totalFileSize > 1000000L){
                        body1 = "Dear " + name + "," + "\n"+"\n"+"Schedule Report details can be found from the below URL.";
                        body1 = body1 +"\n"+ url;
                        body2 = body1 + "\n" + "Regards,"+"\n" + fromMail;
                    SmtpMailer smailer = new SmtpMailer(p.getProperty("mailservername"), p.getProperty("emailid"), toMailid, desc, p.getProperty("mailserverport"));
                    try {
                        smailer.sendMessage(body2);
                    } finally {
                        smailer.close();
                    }
                    }
                    else{
                    // The smaller case uses the constructor form that takes an array of recipients
                    // and the path list. Each array holds just the one address of this iteration.
                    body1 = "Dear " + name + "," + "\n"+"\n"+" Please find the reports attached."+"\n"  ;
                    body2 = body1 + "\n" +"\n"+ "Regards," +"\n"+ fromMail;  
                    SmtpMailer smailer = new SmtpMailer(p.getProperty("mailservername"), p.getProperty("emailid"), toMailids, desc, ccMailid, p.getProperty("mailserverport"));
                    try {
                        smailer.sendMessage(body2);
                    } finally {
                        smailer.close();
                    }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * The getter and setter pairs below carry the per-run fields between the generation and
     * sending steps. The flag pairs also carry state from getTypeFor into the generation methods.
     */
    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }
    
    public String getFullfileNameforRep(){
        return fullfileNameforReports;
    } 
    public void setfullFileNameforRep(String fullfileNameforReports){
        this.fullfileNameforReports = fullfileNameforReports;
    }
    public boolean getupdated(){
        return updated;
    }
    public void setupdated(boolean updated){
        this.updated = updated;
    }
    public boolean getupdatedmonthly(){
        return updatedmonthly;
    }
    public void setupdatedmonthly(boolean updatedmonthly){
        this.updatedmonthly = updatedmonthly;
    }
    public String getFullfileNameforDev(){
        return fullfileNameforDevices;
    }
    public void setfullFileNameforDev(String fullfileNameforDevices){
        this.fullfileNameforDevices = fullfileNameforDevices;
    }
    public long getlengthofDeviceFiles(){
        return alldeviceFiles;
    }
    public void setlengthofDeviceFiles(long alldeviceFiles){
        this.alldeviceFiles = alldeviceFiles;
    }
    public long getlengthofReportFiles(){
        return allreportFiles;
    }
    public void setlengthofReportFiles(long allreportFiles){
        this.allreportFiles = allreportFiles;
    }
    
    /**
     * Formats the current local time as hour-minute-day-month-year without zero padding, with the
     * month counted from 1. For example, 9:05 on 3 April gives "9-5-3-4-<year>".
     */
    public String getDateString() {
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE) + "-" + cal.get(Calendar.DATE) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR);
    }
	
    /**
     * Builds the dated folder suffix. The hour and minute come from the schedule's stored Time,
     * while the day, month and year come from the current date. For example, a stored 09:05 run on
     * 5 March gives "9_5-March_5_<year>". exactMatch relies on this suffix containing exactly two
     * "-".
     */
    public String getProperDateFormat(long scheduleid) throws DataAccessException {
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        Date stD = new Date();
        Date ndate = new Date();
        SelectQuery s = new SelectQueryImpl(new Table("ScheduleTime"));
        s.addSelectColumn(new Column("ScheduleTime", "*"));
        Criteria c = new Criteria(new Column("ScheduleTime", "SCHEDULEID"), new Long(scheduleid), 0);
        s.setCriteria(c);
        DataObject stDO = DataAccess.get(s);
        Row stR = stDO.getFirstRow("ScheduleTime");
        long stT = ((Long) stR.getOriginalValue("Time")).longValue();
        stD.setTime(stT);
        // Values are not zero-padded, so 09:05 gives "9" and "5".
        String scheduledHour = (String.valueOf(stD.getHours()));
        String scheduledMinutes = (String.valueOf(stD.getMinutes()));
        // getMonth is 0-based, so 1 is added to match the keys 1 to 12 of the map below.
        int monthNo = ndate.getMonth() + 1;
        Hashtable months = new Hashtable(12);
        months.put(new Integer(1), "January");
        months.put(new Integer(2), "February");
        months.put(new Integer(3), "March");
        months.put(new Integer(4), "April");
        months.put(new Integer(5), "May");
        months.put(new Integer(6), "June");
        months.put(new Integer(7), "July");
        months.put(new Integer(8), "August");
        months.put(new Integer(9), "September");
        months.put(new Integer(10), "October");
        months.put(new Integer(11), "November");
        months.put(new Integer(12), "December");
        String monthName = months.get(new Integer(monthNo)).toString();
        return scheduledHour + "_" + scheduledMinutes + "-" + monthName + "_" + ndate.getDate() + "_" + cal.get(Calendar.YEAR);
    }

    /**
     * For PDF output, writes one PDF per listed report and then calls sendType with the report
     * list and total. Here sending and moving the time also happen when the list is empty, as long
     * as the format is PDF.
     */
    public void generateReportsForReportTypes(DataObject dO2, String outputType, long uniqueID) throws DataAccessException {
        if (outputType.startsWith("PDF")) {
            if (!dO2.isEmpty()) {
                Iterator it3 = dO2.getRows("ScheduleReportTypes");
                while (it3.hasNext()) {
                    Row itr3 = (Row) it3.next();
                    String reportDevice = (String) itr3.getOriginalValue("REPORTNAMES");
                    generatePDFReportForReportTypes(reportDevice, uniqueID);
                }
            }
            sendType(uniqueID, getDirName(),getFullfileNameforRep(),getlengthofReportFiles());
            if ( ((getupdatedmonthly()) == false) && ((getupdated()) == false) ) {
                updateScheduleTime(uniqueID);
                setupdated(true);
                setupdatedmonthly(true);
            }
        }

    }

    /**
     * Moves every past ScheduleTime forward by whole days until it lies after now. Each step is a
     * separate update. Times already in the future skip both branches and stay unchanged.
     */
    public void checkScheduleTime() throws DataAccessException {
        SelectQuery s = new SelectQueryImpl(new Table("ScheduleTime"));
        s.addSelectColumn(new Column("ScheduleTime", "*"));
        DataObject dO = DataAccess.get(s);
        long currenttime = new Date().getTime();
        
        // move every overdue schedule time forward by whole days past the current time
        Iterator it2 = dO.getRows("ScheduleTime");
        while (it2.hasNext()) {
            Row itr2 = (Row) it2.next();
            Long originaltime = (Long) itr2.getOriginalValue("Time");
            Long schid = (Long) itr2.getOriginalValue("SCHEDULEID");
            long originaltimeL = originaltime.longValue();
            long difference = (currenttime - originaltimeL);
            // A time overdue by up to one day gets exactly one day added. For example, one hour
            // overdue becomes 23 hours ahead.
            if (((currenttime - originaltimeL) <= 86400000) && (currenttime - originaltimeL) > 0) {
                Date date = new Date();
                Date date1 = new Date();
                date.setTime(originaltimeL);
                long originaltimeL_1 = originaltimeL + 86400000;
                UpdateQuery uq = new UpdateQueryImpl("ScheduleTime");
                uq.setUpdateColumn("Time", new Long(originaltimeL_1));
                Criteria cn = new Criteria(new Column("ScheduleTime", "SCHEDULEID"), schid, 0);
                uq.setCriteria(cn);
                DataAccess.update(uq);
            } else {
                long originaltimeL_1 = originaltimeL;
                // For example, 3.5 days overdue: the loop adds one day at a time to reach 2.5, 1.5
                // and then 0.5 days overdue, and the step below adds the final day, leaving the
                // time 0.5 days ahead.
                while ((currenttime - originaltimeL_1) > 86400000) {
                    UpdateQuery uq = new UpdateQueryImpl("ScheduleTime");
                    originaltimeL_1 += 86400000;
                    uq.setUpdateColumn("Time", new Long(originaltimeL_1));
                    Criteria cn = new Criteria(new Column("ScheduleTime", "SCHEDULEID"), schid, 0);
                    uq.setCriteria(cn);
                    DataAccess.update(uq);
                }
                if (((currenttime - originaltimeL_1) < 86400000) && (currenttime - originaltimeL_1) > 0) {
                    Date date = new Date();
                    Date date1 = new Date();
                    date.setTime(originaltimeL_1);
                    long originaltimeL_2 = originaltimeL_1 + 86400000;
                    UpdateQuery uq = new UpdateQueryImpl("ScheduleTime");
                    uq.setUpdateColumn("Time", new Long(originaltimeL_2));
                    Criteria cn = new Criteria(new Column("ScheduleTime", "SCHEDULEID"), schid, 0);
                    uq.setCriteria(cn);
                    DataAccess.update(uq);
                }
            }
        }
    }
    /**
     * Looks up the report in GeneralReportsTable by display id and reads the schedule's business
     * view, range and time period. It turns them into a request Properties for the report
     * generator and passes the resulting vector, with naming details, to getPDFreport.
     */
    public void generatePDFReportForReportTypes(String reportName, long uniqueID) throws DataAccessException {
        Properties p = new Properties();
        SelectQuery se = new SelectQueryImpl(new Table("GeneralReportsTable"));
        se.addSelectColumn(new Column("GeneralReportsTable", "*"));
        DataObject deviceobj = DataAccess.get(se);
        SelectQuery sdd = new SelectQueryImpl(new Table("ScheduleBusinessViews"));
        sdd.addSelectColumn(new Column("ScheduleBusinessViews", "*"));
        Criteria c5 = new Criteria(new Column("ScheduleBusinessViews", "SCHEDULEID"), new Long(uniqueID), 0);
        sdd.setCriteria(c5);
        DataObject dobj = DataAccess.get(sdd);	
        String bname ="";	
        if(dobj.size("ScheduleBusinessViews") > 0){
            Row r = dobj.getFirstRow("ScheduleBusinessViews");
            String bvn = (String) r.getOriginalValue("BUSINESSVIEWNAME");
            // For example, "Core_bview.netmap" gives "Core". A stored name without that suffix
            // gives index -1, and substring throws.
            bname = bvn.substring(0,bvn.indexOf("_bview.netmap"));
        }
        // When GeneralReportsTable has no rows, GeneralReportsTable is asked to generate it before
        // the lookup below reads it.
        if (deviceobj.size("GeneralReportsTable") <= 0) {
            GeneralReportsTable grt = new GeneralReportsTable();
            grt.GenerateReportTable();
        }
        SelectQuery s = new SelectQueryImpl(new Table("GeneralReportsTable"));
        s.addSelectColumn(new Column("GeneralReportsTable", "*"));
        Criteria c = new Criteria(new Column("GeneralReportsTable", "ReportDisplayID"), new String(reportName), 0);
        s.setCriteria(c);
        DataObject dO = DataAccess.get(s);
        Row r = dO.getFirstRow("GeneralReportsTable");
        String reportDisplayID = (String) r.getOriginalValue("ReportDisplayID");
        String category = (String) r.getOriginalValue("Category");
        String reportPolledDataName = (String) r.getOriginalValue("ReportName");
        String listID_1 = (String) r.getOriginalValue("ListID");
        // The instance name is everything after the first "_" of ListID. For example,
        // "12_CPU_Utilization" gives "CPU_Utilization".
        String instanceName = listID_1.substring(listID_1.indexOf("_") + 1);
        SelectQuery sqd = new SelectQueryImpl(new Table("ScheduleReportTypeDetails"));
        sqd.addSelectColumn(new Column("ScheduleReportTypeDetails", "*"));
        Criteria d = new Criteria(new Column("ScheduleReportTypeDetails", "SCHEDULEID"), new Long(uniqueID), 0);
        sqd.setCriteria(d);
        DataObject dobj1 = DataAccess.get(sqd);
        Row r1 = dobj1.getFirstRow("ScheduleReportTypeDetails");
        String listID1 = (String) r1.getOriginalValue("ReportType");
        String timePeriod = (String) r1.getOriginalValue("TimePeriod");
        try {
            InetAddress.getByName("localhost").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Display text is mapped to the range key, for example "Top 25" becomes "Top_25". Any
        // other value leaves Range unset.
        if (listID1.equals("Top 10")) {
            p.put("Range", "Top_10");
        } else if (listID1.equals("Top 25")) {
            p.put("Range", "Top_25");
        } else if (listID1.equals("Top 50")) {
            p.put("Range", "Top_50");
        } else if (listID1.equals("Top 100")) {
            p.put("Range", "Top_100");
        }
        // getTitle adds StartDate, EndDate and ShowValue for the stored period, and a title when
        // it knows the period.
        p = getTitle(timePeriod, p);
        p.put("ReportName", reportPolledDataName);
        // "AllDevices" adds no Category, so the request is not filtered by category.
        if (!category.equals("AllDevices")) {
            p.put("Category", category);
        }
        // This must run after Category is set, because fillUtilizationProps reads it to choose the
        // router-specific polled data name.
        if (reportPolledDataName.equals("Utilization_Report")) {
            p = fillUtilizationProps(instanceName, p);
        } else {
            p.put("InstanceName", instanceName);
        }
        p.put("ShowValue", "");
        p.setProperty("bview", bname);
        Vector pdfReportVec = (OpManagerReportGenerator.getInstance()).getResultVector(p);
        getPDFreport(pdfReportVec, uniqueID, listID_1, p.getProperty("title"), reportPolledDataName, reportDisplayID, listID1);

    }
    /**
     * Writes one report-type PDF from vec into the schedule's dated folder, named after listid. It
     * adds the path to the report list and the size to the report total, as generatePDFReportFor
     * does for devices.
     */
    public void getPDFreport(Vector vec, long uniqueID, String listid, String title, String reportPolledDataName, String reportdisId, String reporttype) throws DataAccessException {
        SelectQuery s = new SelectQueryImpl(new Table("ScheduleReports"));
        s.addSelectColumn(new Column("ScheduleReports", "*"));
        Criteria c = new Criteria(new Column("ScheduleReports", "SCHEDULEID"), new Long(uniqueID), 0);
        s.setCriteria(c);
        DataObject dO = DataAccess.get(s);
        Row r = dO.getFirstRow("ScheduleReports");
        String scheduleName = (String) r.getOriginalValue("SCHEDULENAME");
        String dateString = getProperDateFormat(uniqueID);
        String dirName = NmsUtil.AIM_ROOT + "Reports" + File.separator + scheduleName + "-" + dateString;
        // Both the folder and listid + ".pdf" must resolve inside Reports. Otherwise the method
        // returns with nothing recorded, and dirName stays as it was.
        if (!isInReportsFolder(new File(dirName)) || !isInReportsFolder(new File(dirName, listid + ".pdf"))) {
            return;
        }
        setDirName(dirName);
        File f = new File(dirName);
        if (!f.exists()) {
            f.mkdirs();
        }
        String fullfileName = NmsUtil.AIM_ROOT + "Reports" + File.separator + scheduleName + "-" + getProperDateFormat(uniqueID) + File.separator + listid + ".pdf";

        // The path is put in front of the existing list, newest first with a trailing comma. The
        // setter on the next line writes the same value again.
        fullfileNameforReports = fullfileName + "," + getFullfileNameforRep();
        setfullFileNameforRep(fullfileNameforReports);
        SchedulePDFUtil spu = new SchedulePDFUtil();
        try {
            // For example, title "Last 7 Days (...)", reporttype "Top 10" and display id X give
            // the heading "Last 7 Days (...) Report for Top 10 X".
            SchedulePDFUtil.convertXML2PDF(spu.getPDFRootElementForReport(reportPolledDataName, title, title + " Report for " + reporttype + " " + reportdisId), fullfileName, vec, "reports", "not related");
            try {
                File pdfFile = new File(fullfileName);
                // As with devices, a PDF that was not produced has length 0 and adds nothing to
                // the total.
                setlengthofReportFiles(getlengthofReportFiles()+(pdfFile.length()));
                if (!pdfFile.exists()) {
                    return;
                }
                InputStream is = new FileInputStream(pdfFile);
                long length = pdfFile.length();
                if (length > Integer.MAX_VALUE) {
                    System.out.println("File is too large to process");
                } else {
                    byte[] bytes = new byte[(int) length];
                    int offset = 0;
                    int numRead = 0;
                    while (offset < bytes.length
                            && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                        offset += numRead;
                    }
                    if (offset < bytes.length) {
                        System.out.println("File is too large to process");
                    } else {
                        is.close();
                    }
                }
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three arrays are parallel, and index i links one utilization instance to its polled data
     * name and instance name. For example, "Memory_Utilization" at index 1 gives PolledDataName
     * "MemoryUtilization" and InstanceName "RAMUSAGE". Under Category "Router" only PolledDataName
     * is set. An unknown instance returns prop unchanged.
     */
    private Properties fillUtilizationProps(String instanceName, Properties prop) {
        String[] utilizationInstances = {"CPU_Utilization", "Memory_Utilization", "Disk_Utilization"};
        String[] polledDataName = {"CPUUtilization", "MemoryUtilization", "DiskUtilization"};
        String[] rpolledDataName = {"RouterCPUUtilization", "MemoryUtilization", "DiskUtilization"};
        String[] instanceNames = {"CPUUSAGE", "RAMUSAGE", "DISKUSAGE"};
        for (int i = 0; i < utilizationInstances.length; i++) {
            if (instanceName.equals(utilizationInstances[i])) {
                if (prop.getProperty("Category") != null && prop.getProperty("Category").equals("Router")) {
                    prop.put("PolledDataName", rpolledDataName[i]);
                } else {
                    prop.put("PolledDataName", polledDataName[i]);
                    prop.put("InstanceName", instanceNames[i]);
                }
                return prop;
            }
        }
        return prop;
    }

    /**
     * Computes the start and end in epoch milliseconds and a display title for a named period,
     * with dates formatted like "Mon, 5 Mar <year>". d2 starts as now and is the end for every
     * period except Yesterday and Last Month. An unknown scheme leaves both start and end at now.
     */
    public Properties getTitle(String scheme, Properties p) {
        String title = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, d MMM yyyy");
        Date d1 = new Date();
        Date d2 = new Date();
        if (scheme.equalsIgnoreCase("Yesterday")) {
            int i = d1.getDate();
            // On the 1st of a month, i - 1 is 0, and Date rolls that back to the last day of the
            // previous month.
            d1.setDate(i - 1);
            d1 = setZero(d1);
            d2.setDate(i - 1);
            d2 = setDate(d2, 23, 59, 59);
            title = "Yesterday (" + sdf1.format(d1) + ")";
        } else if (scheme.equalsIgnoreCase("Last 7 Days")) {
            long l1 = d2.getTime();
            // The 7L makes the multiplication long. For 30 days, 30 * 24 * 3600 * 1000 =
            // 2,592,000,000 is above the int maximum of 2,147,483,647, so the long literal is
            // needed there. The start is now minus N days, not a midnight.
            long l2 = l1 - 7L * 24 * 3600 * 1000;
            d1 = new Date(l2);
            title = "Last 7 Days (" + sdf1.format(d1) + " to " + sdf1.format(d2) + ")";
        } else if (scheme.equalsIgnoreCase("Last 30 Days")) {
            long l1 = d2.getTime();
            long l2 = l1 - 30L * 24 * 3600 * 1000;
            d1 = new Date(l2);
            title = "Last 30 Days (" + sdf1.format(d1) + " to " + sdf1.format(d2) + ")";
        } else if (scheme.equalsIgnoreCase("Last 60 Days")) {
            long l1 = d2.getTime();
            long l2 = l1 - 60L * 24 * 3600 * 1000;
            d1 = new Date(l2);
            title = "Last 60 Days (" + sdf1.format(d1) + " to " + sdf1.format(d2) + ")";
        } else if (scheme.equalsIgnoreCase("Last 90 Days")) {
            long l1 = d2.getTime();
            long l2 = l1 - 90L * 24 * 3600 * 1000;
            d1 = new Date(l2);
            title = "Last 90 Days (" + sdf1.format(d1) + " to " + sdf1.format(d2) + ")";
        } else if (scheme.equalsIgnoreCase("Today")) {
            d1 = setZero(d1);
            title = "Today (" + sdf1.format(d1) + ")";
        } else if (scheme.equalsIgnoreCase("This WEEK")) {
            int i = d1.getDay();
            // getDay counts days since Sunday, so on a Wednesday (3) this is 259,200,000 ms, and
            // setZero then moves to Sunday midnight. At most 6 days is 518,400,000, which still
            // fits the int arithmetic.
            long l1 = i * 24 * 3600 * 1000;
            long l2 = d2.getTime();
            d1 = setZero(new Date(l2 - l1));
            title = "This Week (" + sdf1.format(d1) + " to " + sdf1.format(d2) + ")";
        } else if (scheme.equalsIgnoreCase("This Month")) {
            // This Month runs from midnight on the 1st until now.
            d1.setDate(1);
            d1 = setZero(d1);
            title = "This Month (" + sdf1.format(d1) + " to " + sdf1.format(d2) + ")";
        } else if (scheme.equalsIgnoreCase("Last Month")) {
            int month = d1.getMonth();
            // the day is set to the 1st before the month changes, so the 31st does not roll over
            d1.setDate(1);
            // In January, month - 1 is -1, which Date rolls to December of the previous year.
            d1.setMonth(month - 1);
            d1 = setZero(d1);
            // day 0 of this month is the last day of the previous one, whatever its length
            d2.setDate(0);
            d2 = setDate(d2, 23, 59, 59);
            title = "Last Month (" + sdf1.format(d1) + " to " + sdf1.format(d2) + ")";
        }
        // Each bound goes in as a one-element list holding the millisecond value as a decimal
        // string.
        long l1 = d1.getTime();
        long l2 = d2.getTime();
        ArrayList startDate = new ArrayList();
        ArrayList endDate = new ArrayList();
        startDate.add(String.valueOf(l1));
        endDate.add(String.valueOf(l2));
        p.put("StartDate", startDate);
        p.put("EndDate", endDate);
        p.put("ShowValue", "");
        // an unknown scheme leaves the title unset (Properties takes no null)
        if (title != null) {
            p.put("title", title);
        }
        return p;
    }

    /**
     * Both helpers change the given Date in place and return the same object. Its sub-second part
     * is left as it was.
     */
    private Date setZero(Date d) {
        return setDate(d, 0, 0, 0);
    }

    private Date setDate(Date d, int h, int m, int s) {
        d.setHours(h);
        d.setMinutes(m);
        d.setSeconds(s);
        return d;
    }

    /**
     * Builds the availability table for one device: a header row, then Today, Yesterday, Last 7
     * Days, Last 30 Days and This Month. Each row holds DownTime, MTTR, MTBF and UpPercentage from
     * AvailabilityStatistics for its interval.
     */
    public Vector getvecValues(String option) {
        Vector vecvalues = new Vector();
        Date date1 = new Date();

        // date1 becomes today's midnight. Today runs from it to now, and Yesterday covers the
        // 86,400,000 ms before it.
        date1.setHours(0);
        date1.setMinutes(0);
        date1.setSeconds(0);
        Date date2 = new Date();
        long start = -1;
        long end = -1;
        Vector vec2 = new Vector();
        vec2.addElement("Options");
        vec2.addElement("Total Down Time");
        vec2.addElement("MTTR");
        vec2.addElement("MTBF");
        vec2.addElement("Up Time Percentage");
        vecvalues.addElement(vec2);
        AvailabilityStatistics aStats = AvailabilityStatistics.getInstance();
        long d1 = date1.getTime();
        long d2 = date2.getTime();
        Properties prop2 = aStats.getAvailability(option, "Device", d1, d2);
        Vector vec3 = new Vector();
        vec3.addElement("Today");
        vec3.addElement(prop2.getProperty("DownTime"));
        vec3.addElement(prop2.getProperty("MTTR"));
        vec3.addElement(prop2.getProperty("MTBF"));
        vec3.addElement(prop2.getProperty("UpPercentage"));
        vecvalues.addElement(vec3);
        Properties prop3 = aStats.getAvailability(option, "Device", d1 - 86400000L, d1);
        Vector vec4 = new Vector();
        vec4.addElement("Yesterday");
        vec4.addElement(prop3.getProperty("DownTime"));
        vec4.addElement(prop3.getProperty("MTTR"));
        vec4.addElement(prop3.getProperty("MTBF"));
        vec4.addElement(prop3.getProperty("UpPercentage"));
        vecvalues.addElement(vec4);
        // 604,800,000 ms is 7 × 86,400,000, and 2,592,000,000 below is 30 days. Both intervals end
        // at now.
        Properties prop4 = aStats.getAvailability(option, "Device", d2 - 604800000L, d2);
        Vector vec5 = new Vector();
        vec5.addElement("Last 7 Days");
        vec5.addElement(prop4.getProperty("DownTime"));
        vec5.addElement(prop4.getProperty("MTTR"));
        vec5.addElement(prop4.getProperty("MTBF"));
        vec5.addElement(prop4.getProperty("UpPercentage"));
        vecvalues.addElement(vec5);
        Properties prop5 = aStats.getAvailability(option, "Device", d2 - 2592000000L, d2);
        Vector vec6 = new Vector();
        vec6.addElement("Last 30 Days");
        vec6.addElement(prop5.getProperty("DownTime"));
        vec6.addElement(prop5.getProperty("MTTR"));
        vec6.addElement(prop5.getProperty("MTBF"));
        vec6.addElement(prop5.getProperty("UpPercentage"));
        vecvalues.addElement(vec6);
        // date1 is reused after the earlier rows, moved to the 1st of the month at midnight for
        // This Month.
        date1.setDate(1);
        d1 = date1.getTime();
        Properties prop6 = aStats.getAvailability(option, "Device", d1, date2.getTime());
        Vector vec7 = new Vector();
        vec7.addElement("This Month");
        vec7.addElement(prop6.getProperty("DownTime"));
        vec7.addElement(prop6.getProperty("MTTR"));
        vec7.addElement(prop6.getProperty("MTBF"));
        vec7.addElement(prop6.getProperty("UpPercentage"));
        vecvalues.addElement(vec7);
        return vecvalues;
    }

    /**
     * Returns one Properties per stored schedule with its name, description, status and display
     * time. Properties rejects null values, so a row with any of these columns null throws.
     */
    public Vector getScheduleReportTable() throws DataAccessException {
        Vector vServerName = new Vector();
        SelectQuery s = null;
        s = new SelectQueryImpl(new Table("ScheduleReports"));
        s.addSelectColumn(new Column("ScheduleReports", "*"));
        Iterator iteratorOndDemandReportsRow = ((DataObject) DataAccess.get(s)).getRows("ScheduleReports");
        while (iteratorOndDemandReportsRow.hasNext()) {
            Properties sservername = new Properties();

            Row row = (Row) iteratorOndDemandReportsRow.next();
            String sname = (String) row.getOriginalValue("SCHEDULENAME");
            String sdesc = (String) row.getOriginalValue("DESCRIPTION");
            String ststatus = (String) row.getOriginalValue("SCHEDULESTATUS");
            String sttime = (String) row.getOriginalValue("TIMETOSCHEDULE");
            sservername.setProperty("ScheduleName", sname);
            sservername.setProperty("Description", sdesc);
            sservername.setProperty("Status", ststatus);
            sservername.setProperty("Time", sttime);
            vServerName.addElement(sservername);
        }
        return vServerName;
    }

    /**
     * Deletes ScheduleReports rows by exact name, one criteria delete per entry. An entry equal to
     * the literal below also deletes the schedule whose name is empty before the normal delete for
     * that entry.
     */
    public void delete(String names[]) throws DataAccessException {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase("</td")) {
                DataAccess.delete(new Criteria(new Column("ScheduleReports", "SCHEDULENAME"), new String(""), 0));
            }
            DataAccess.delete(new Criteria(new Column("ScheduleReports", "SCHEDULENAME"), new String(names[i]), 0));
        }

    }

    /**
     * Marks each named schedule "Disabled". generateRequiredReport then only moves its time
     * forward. Unlike enable, a null array is not checked here.
     */
    public void disable(String names[]) throws DataAccessException {
        for (int i = 0; i < names.length; i++) {
            UpdateQuery uq = new UpdateQueryImpl("ScheduleReports");
            uq.setUpdateColumn("SCHEDULESTATUS", "Disabled");
            Criteria cn = new Criteria(new Column("ScheduleReports", "SCHEDULENAME"), new String(names[i]), 0);
            uq.setCriteria(cn);
            DataAccess.update(uq);
        }
    }

    /**
     * A null array is ignored. Each name is set to "Enabled", which generateRequiredReport accepts
     * in any case.
     */
    public void enable(String names[]) throws DataAccessException {

        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                UpdateQuery uq = new UpdateQueryImpl("ScheduleReports");
                uq.setUpdateColumn("SCHEDULESTATUS", "Enabled");
                Criteria cn = new Criteria(new Column("ScheduleReports", "SCHEDULENAME"), new String(names[i]), 0);
                uq.setCriteria(cn);
                DataAccess.update(uq);
            }

        }
    }

    /**
     * Reads a stored schedule back into Properties for editing. The keys it sets, such as
     * frequency, weekdays, dayString, months, mails and publishmails, are not the ones update
     * reads. Device schedules add the availability period and device option details, All Reports
     * adds range, period and business view, and every schedule gets its time, frequency and
     * recipients.
     */
    public Properties getAllValuesForScheduleName(String schName) throws DataAccessException {
        Properties sTable = new Properties();
        SelectQuery s = new SelectQueryImpl(new Table("ScheduleReports"));
        s.addSelectColumn(new Column("ScheduleReports", "*"));
        Criteria c = new Criteria(new Column("ScheduleReports", "SCHEDULENAME"), new String(schName), 0);
        s.setCriteria(c);
        DataObject dO = DataAccess.get(s);
        Row r = dO.getFirstRow("ScheduleReports");
        Long l1 = (Long) r.getOriginalValue("SCHEDULEID");
        String reportType = (String) r.getOriginalValue("TYPENAME");
        if (reportType.equals("Device Availability Reports")) {
            SelectQuery sra = new SelectQueryImpl(new Table("ScheduleAvailPeriod"));
            sra.addSelectColumn(new Column("ScheduleAvailPeriod", "*"));
            Criteria ca = new Criteria(new Column("ScheduleAvailPeriod", "SCHEDULEID"), l1, 0);
            sra.setCriteria(ca);
            DataObject dOa = DataAccess.get(sra);
            Row ra = dOa.getFirstRow("ScheduleAvailPeriod");
            String raS = (String) ra.getOriginalValue("AVAILABILITYPERIOD");
            sTable.setProperty("availPeriod", raS);

            SelectQuery s1 = new SelectQueryImpl(new Table("ScheduleDeviceNames"));
            s1.addSelectColumn(new Column("ScheduleDeviceNames", "*"));
            Criteria c1 = new Criteria(new Column("ScheduleDeviceNames", "SCHEDULEID"), l1, 0);
            s1.setCriteria(c1);
            DataObject dO1 = DataAccess.get(s1);
            int i = 0;
            ArrayList al = new ArrayList();
            Iterator itr1 = dO1.getRows("ScheduleDeviceNames");
            while (itr1.hasNext()) {
                Row r1 = (Row) itr1.next();
                String s2 = (String) r1.getOriginalValue("DEVICENAMES");
                al.add(i, s2);
                i++;
            }

            SelectQuery sdc = new SelectQueryImpl(new Table("ScheduleDeviceCategory"));
            sdc.addSelectColumn(new Column("ScheduleDeviceCategory", "*"));
            Criteria cc = new Criteria(new Column("ScheduleDeviceCategory", "SCHEDULEID"), l1, 0);
            sdc.setCriteria(cc);
            DataObject dOdc = DataAccess.get(sdc);
            Row rdc = dOdc.getFirstRow("ScheduleDeviceCategory");
            String devicetocheck = (String) rdc.getOriginalValue("DeviceNameCategory");
            sTable.setProperty("deviceOption", devicetocheck);
            if (devicetocheck.startsWith("CATEGORY")) {
                // For example, "CATEGORY_Router" gives categoryToSet "Router" and deviceOption
                // "CATEGORY". The split is at the first "_", so a category containing "_" stays
                // whole.
                String add = devicetocheck.substring(devicetocheck.indexOf("_") + 1, devicetocheck.length());
                String dbvid = devicetocheck.substring(0, devicetocheck.indexOf("_"));
                sTable.setProperty("categoryToSet", add);
                sTable.setProperty("deviceOption", dbvid);
            } else if (devicetocheck.startsWith("BVIEW")) {
                SelectQuery sbv = new SelectQueryImpl(new Table("ScheduleBusinessViews"));
                sbv.addSelectColumn(new Column("ScheduleBusinessViews", "*"));
                Criteria cbv = new Criteria(new Column("ScheduleBusinessViews", "SCHEDULEID"), l1, 0);
                sbv.setCriteria(cbv);
                DataObject dObbv = DataAccess.get(sbv);
                Row rr = dObbv.getFirstRow("ScheduleBusinessViews");
                String bname = (String) rr.getOriginalValue("BUSINESSVIEWNAME");
                // The name is cut at its first "_" and upper-cased. For example,
                // "core_bview.netmap" gives "CORE".
                bname = bname.substring(0, bname.indexOf("_")).toUpperCase();
                sTable.setProperty("businessView", bname);
            } else if (devicetocheck.startsWith("MANUAL")) {
                String str = null;
                String add = "";
                Iterator columnData = dO1.getRows("ScheduleDeviceNames");
                while (columnData.hasNext()) {
                    Row row = (Row) columnData.next();
                    str = (String) row.getOriginalValue("DEVICENAMES");
                    // Each name is put in front, so rows a, b, c give "c,b,a," and, after the
                    // trailing comma is removed, "c,b,a".
                    add = str + "," + add;
                }
                if (add.endsWith(",")) {
                    add = add.substring(0, add.lastIndexOf(","));
                }
                sTable.setProperty("manualDevices", add);
            }
        } else if (reportType.equals("All Reports")) {
            SelectQuery s4 = new SelectQueryImpl(new Table("ScheduleReportTypes"));
            s4.addSelectColumn(new Column("ScheduleReportTypes", "*"));
            Criteria c4 = new Criteria(new Column("ScheduleReportTypes", "SCHEDULEID"), l1, 0);
            s4.setCriteria(c4);
            DataObject dO4 = DataAccess.get(s4);
            int i1 = 0;
            ArrayList al1 = new ArrayList();
            Iterator itr4 = dO4.getRows("ScheduleDeviceNames");
            while (itr4.hasNext()) {
                Row r1 = (Row) itr4.next();
                String s2 = (String) r1.getOriginalValue("DEVICENAMES");
                al1.add(i1, s2);
                i1++;
            }
            SelectQuery s5 = new SelectQueryImpl(new Table("ScheduleBusinessViews"));
            s5.addSelectColumn(new Column("ScheduleBusinessViews", "*"));
            Criteria c5 = new Criteria(new Column("ScheduleBusinessViews", "SCHEDULEID"), l1, 0);
            s5.setCriteria(c5);
            DataObject dO5 = DataAccess.get(s5);
            // Defaults to "" so the key is always present for All Reports, even without a
            // business-view row.
            sTable.setProperty("businessView", "");
            if (!dO5.isEmpty()) {
                Row r3 = dO5.getFirstRow("ScheduleBusinessViews");
                String bvname = (String) r3.getOriginalValue("BUSINESSVIEWNAME");
                bvname = bvname.substring(0, bvname.indexOf("_")).toUpperCase();
                sTable.setProperty("businessView", bvname);
            }
            SelectQuery s6 = new SelectQueryImpl(new Table("ScheduleReportTypeDetails"));
            s6.addSelectColumn(new Column("ScheduleReportTypeDetails", "*"));
            Criteria c6 = new Criteria(new Column("ScheduleReportTypeDetails", "SCHEDULEID"), l1, 0);
            s6.setCriteria(c6);
            DataObject dO6 = DataAccess.get(s6);
            Row r4 = dO6.getFirstRow("ScheduleReportTypeDetails");
            String reportTypeScheduled = (String) r4.getOriginalValue("ReportType");
            String reportTimePeriod = (String) r4.getOriginalValue("TimePeriod");
            sTable.setProperty("reportRange", reportTypeScheduled);
            sTable.setProperty("timePeriod", reportTimePeriod);
        }
        SelectQuery s2 = new SelectQueryImpl(new Table("ScheduleTime"));
        s2.addSelectColumn(new Column("ScheduleTime", "*"));
        Criteria c2 = new Criteria(new Column("ScheduleTime", "SCHEDULEID"), l1, 0);
        s2.setCriteria(c2);
        DataObject dO2 = DataAccess.get(s2);
        Row r2 = dO2.getFirstRow("ScheduleTime");
        String schFreq = (String) r2.getOriginalValue("ScheduleFrequency");
        // Hours and minutes come from the stored next-run instant in local time, not from the
        // TIMETOSCHEDULE text.
        Long sct = (Long) r2.getOriginalValue("Time");
        Date d = new Date();
        d.setTime(sct);
        int schHours = d.getHours();
        int schMinutes = d.getMinutes();
        String schHrs = Integer.toString(schHours);
        String schMins = Integer.toString(schMinutes);
        sTable.setProperty("hours", schHrs);
        sTable.setProperty("minutes", schMins);
        sTable.setProperty("frequency", schFreq);

        if (schFreq.equals("Weekly")) {
            SelectQuery s3 = new SelectQueryImpl(new Table("ScheduleWeekly"));
            s3.addSelectColumn(new Column("ScheduleWeekly", "*"));
            Criteria c3 = new Criteria(new Column("ScheduleWeekly", "SCHEDULEID"), l1, 0);
            s3.setCriteria(c3);
            DataObject dO3 = DataAccess.get(s3);
            String str = null;
            String add = "";
            Iterator columnData = dO3.getRows("ScheduleWeekly");
            while (columnData.hasNext()) {
                Row row = (Row) columnData.next();
                str = (String) row.getOriginalValue("DAYOFTHEWEEK");
                add = str + "," + add;
            }
            String weekdays = "";
            if (add.endsWith(",")) {
                weekdays = add.substring(0, add.lastIndexOf(","));
            }
            sTable.setProperty("weekdays", weekdays);

        }
        if (schFreq.equals("Monthly")) {
            SelectQuery s4 = new SelectQueryImpl(new Table("ScheduleMonthly"));
            s4.addSelectColumn(new Column("ScheduleMonthly", "*"));
            Criteria c4 = new Criteria(new Column("ScheduleMonthly", "SCHEDULEID"), l1, 0);
            s4.setCriteria(c4);
            DataObject dO4 = DataAccess.get(s4);
            String str = null;
            long days;
            String add = "";
            Iterator columnData = dO4.getRows("ScheduleMonthly");
            while (columnData.hasNext()) {
                Row row = (Row) columnData.next();
                str = (String) row.getOriginalValue("MONTHOFTHEYEAR");
                add = str + "," + add;
                // Every month row carries the same Day from update, so overwriting dayString on
                // each row leaves that one value.
                days = (Long) row.getOriginalValue("Day");
                sTable.setProperty("dayString", Long.toString(days));
            }
            String months = "";
            if (add.endsWith(",")) {
                months = add.substring(0, add.lastIndexOf(","));
            }
            sTable.setProperty("months", months);

        }
        SelectQuery s5 = new SelectQueryImpl(new Table("ScheduleMailSettings"));
        s5.addSelectColumn(new Column("ScheduleMailSettings", "*"));
        Criteria c5 = new Criteria(new Column("ScheduleMailSettings", "SCHEDULEID"), l1, 0);
        s5.setCriteria(c5);
        DataObject dO5 = DataAccess.get(s5);
        
        SelectQuery sp = new SelectQueryImpl(new Table("SchedulePublish"));
        sp.addSelectColumn(new Column("SchedulePublish", "*"));
        Criteria cp1 = new Criteria(new Column("SchedulePublish", "SCHEDULEID"), l1, 0);
        sp.setCriteria(cp1);
        DataObject spo = DataAccess.get(sp);

		// Mail recipients are checked before publish recipients here, the reverse of sendType.
		// update stores only one of the two kinds.
		if(dO5.size("ScheduleMailSettings") > 0){
			sTable.setProperty("sendType","Email");
			String str = null;
			String add = "";
			Iterator columnData = dO5.getRows("ScheduleMailSettings");
			while (columnData.hasNext()) {
				Row row = (Row) columnData.next();
				str = (String) row.getOriginalValue("MailID");
				add = str + "," + add;
			}
			String mails = "";
			if (add.endsWith(",")) {
				mails = add.substring(0, add.lastIndexOf(","));
			}
			sTable.setProperty("mails", mails);
        }
		else if(spo.size("SchedulePublish") > 0){
			sTable.setProperty("sendType","Publish");
			// The value is read as Object, and string concatenation turns a null into the text
			// "null".
			Object str = null;
			String add = "";
			Iterator columnData = spo.getRows("SchedulePublish");
			while (columnData.hasNext()) {
				Row row = (Row) columnData.next();
				str = row.getOriginalValue("PublishMailID");
				add = str + "," + add;
			}
			String mails = "";
			if (add.endsWith(",")) {
				mails = add.substring(0, add.lastIndexOf(","));
			}
			sTable.setProperty("publishmails", mails);
		}

        sTable.setProperty("ScheduleName", schName);
        sTable.setProperty("scheduleType", reportType);
        return sTable;
    }

    /**
     * Removes schedules by exact name. update calls it when editing, after building the new rows.
     */
    public void deleteScheduleName(String sname) throws DataAccessException {
        DataAccess.delete(new Criteria(new Column("ScheduleReports", "SCHEDULENAME"), new String(sname), 0));
    }

    /**
     * Returns the REPORTNAMES of the named schedule in row iteration order. The first pass counts
     * the rows so the array can be sized, and the second pass fills it in the same order.
     */
    public String[] getReportNames(String scheduleNames) throws DataAccessException {
        SelectQuery s = new SelectQueryImpl(new Table("ScheduleReports"));
        s.addSelectColumn(new Column("ScheduleReports", "*"));
        Criteria c = new Criteria(new Column("ScheduleReports", "SCHEDULENAME"), new String(scheduleNames), 0);
        s.setCriteria(c);
        DataObject dO = DataAccess.get(s);
        Row r = dO.getFirstRow("ScheduleReports");
        Long l1 = (Long) r.getOriginalValue("SCHEDULEID");
        SelectQuery s1 = new SelectQueryImpl(new Table("ScheduleReportTypes"));
        s1.addSelectColumn(new Column("ScheduleReportTypes", "*"));
        Criteria c1 = new Criteria(new Column("ScheduleReportTypes", "SCHEDULEID"), l1, 0);
        s1.setCriteria(c1);
        DataObject dO1 = DataAccess.get(s1);
        int i = 0;
        ArrayList al = new ArrayList();
        Iterator itr1 = dO1.getRows("ScheduleReportTypes");
        while (itr1.hasNext()) {
            Row r1 = (Row) itr1.next();
            String s2 = (String) r1.getOriginalValue("REPORTNAMES");
            al.add(i, s2);
            i++;
        }
        String reportnames[] = new String[al.size()];
        int j = 0;
        Iterator itr2 = dO1.getRows("ScheduleReportTypes");
        while (itr2.hasNext()) {
            Row r2 = (Row) itr2.next();
            String s3 = (String) r2.getOriginalValue("REPORTNAMES");
            reportnames[j] = s3;
            j = j + 1;
        }
        return reportnames;
    }

    /**
     * True when at least one ScheduleReports row has exactly this name.
     */
    public boolean checkForName(String scheduleName) throws DataAccessException {
        boolean valueToreturn = false;
        int i = 0;
        SelectQuery sqk = new SelectQueryImpl(new Table("ScheduleReports"));
        sqk.addSelectColumn(new Column("ScheduleReports", "*"));
        Criteria cck = new Criteria(new Column("ScheduleReports", "SCHEDULENAME"), scheduleName, 0);
        sqk.setCriteria(cck);
        DataObject dOk = DataAccess.get(sqk);
        if (dOk.isEmpty()) {
            valueToreturn = false;
        } else {
            valueToreturn = true;
        }
        return valueToreturn;
    }

    /**
     * Lists the run folders of one schedule, each with its files and a web link per file. The
     * entries of Reports are walked from the last returned by File.list back to the first. If the
     * Reports folder is missing, list returns null, the exception is printed, and an empty vector
     * is returned.
     */
    public Vector getFilelistPage(String pname) {
        Vector compvect = new Vector();
        String lhostname = null;
        try {
            lhostname = InetAddress.getLocalHost().getHostName();
            Properties props = new Properties();
            props.setProperty("parent", pname);
            String dname = NmsUtil.AIM_ROOT + "Reports";
            File dir = null;
            dir = new File(dname);
            String[] children = dir.list();
            Properties childprop = null;
            int cvalue = 0;
            boolean areMatched = false;
            Vector childvect = new Vector();
            for (int i = children.length - 1; i >= 0; i--) {
                childprop = new Properties();
                areMatched = exactMatch(children[i], pname);
                // A folder is kept only when exactMatch says its name, minus the two dated parts,
                // equals pname. This stops "Weekly" from picking up the folders of "Weekly-A".
                if (children[i].startsWith(pname) && areMatched) {
                    childprop.setProperty("childnode", children[i]);
                    String cname = NmsUtil.AIM_ROOT + "Reports" + File.separator + children[i];
                    File parentfile = new File(cname);
                    String[] childi = parentfile.list();
                    Vector subchild = new Vector();
                    Properties subchivect = null;
                    for (int j = 0; j < childi.length; j++) {
                        subchivect = new Properties();
                        subchivect.setProperty("subchildnode", childi[j]);
                        subchild.addElement(subchivect);
                        subchivect.setProperty("link","http://"+lhostname+":"+getServerPort() +"/"+"Reports"+"/"+ children[i]+"/"+ childi[j]);
                    }
                    childprop.put("sublist", subchild);
                    childvect.addElement(childprop);
                }
            }
            props.put("list", childvect);
            compvect.addElement(props);
            return compvect;
        } catch (Exception ef) {
            ef.printStackTrace();
        }
        return compvect;
    }

    /**
     * This matches when the folder name less its two last "-" parts (hour and date) equals name;
     * a folder name with fewer parts never matches. So "Weekly-A-..." matches "Weekly-A".
     */
    public boolean exactMatch(String pattern, String name) {
        boolean itmatches = false;
        // The match needs a second-to-last "-" after index 0, so a name whose only other "-" is
        // its first character never matches.
        if (pattern.lastIndexOf("-", pattern.lastIndexOf("-") - 1) > 0) {
            String befpat1 = pattern.substring(0, pattern.lastIndexOf("-", pattern.lastIndexOf("-") - 1));
            if (befpat1.equals(name)) {
                itmatches = true;
            }
        }
        return itmatches;
    }

    /**
     * Lists the files of one run folder with a web link for each, under the parent key fname. If
     * fname resolves outside Reports, an empty vector is returned. A listing failure is printed
     * and also gives an empty vector.
     */
    public Vector getvectofProperties(String fname) {
        String lhostname = null;
        try {
            lhostname = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Vector compvect = new Vector();
        try {
            String dname = NmsUtil.AIM_ROOT + "Reports";
            File dir = null;
            dir = new File(dname);
            String[] children = dir.list();
            Properties compProperty = null;
            Properties childprop = null;
            compProperty = new Properties();
            compProperty.setProperty("parent", fname);
            String cname = NmsUtil.AIM_ROOT + "Reports" + File.separator + fname;
            File parentfile = new File(cname);
            if (!isInReportsFolder(parentfile)) {
                return compvect;
            }
            String[] childi = parentfile.list();
            Vector subchild = new Vector();
            for (int j = 0; j < childi.length; j++) {
                childprop = new Properties();
                childprop.setProperty("childnode", childi[j]);
                childprop.setProperty("link","http://"+lhostname+":"+getServerPort() +"/"+"Reports"+"/"+ fname+"/"+ childi[j]);
                subchild.addElement(childprop);
            }
            compProperty.put("list", subchild);
            compvect.addElement(compProperty);
            return compvect;
        } catch (Exception ef) {
            ef.printStackTrace();
        }
        return compvect;
    }

    /**
     * Returns one Properties per entry directly under Reports, each under the key "filename". A
     * missing Reports folder gives an empty vector after the printed exception.
     */
    public Vector getFiles() {
        Vector compvect = new Vector();
        try {
            String dname = NmsUtil.AIM_ROOT + "Reports";
            File dir = null;
            dir = new File(dname);
            String[] dirlist = dir.list();
            Properties props1 = null;
            for (int i = 0; i < dirlist.length; i++) {
                props1 = new Properties();
                props1.setProperty("filename", dirlist[i]);
                compvect.addElement(props1);
            }
            return compvect;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compvect;
    }

    /**
     * Same listing as getFiles, but as plain name strings.
     */
    public Vector getParentFileVector() {
        Vector pfile = new Vector();
        try {
            String dname = NmsUtil.AIM_ROOT + "Reports";
            File dir = null;
            dir = new File(dname);
            String[] dirlist = dir.list();
            for (int i = 0; i < dirlist.length; i++) {
                pfile.addElement(dirlist[i]);
            }
            return pfile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pfile;
    }

    /**
     * Returns the entry names inside one folder under Reports. A name that resolves outside
     * Reports, or a failed listing, gives an empty vector.
     */
    public Vector getChildfiles(String pfilename) {
        Vector compvect = new Vector();
        String cname = null;
        try {
            cname = NmsUtil.AIM_ROOT + "Reports" + File.separator + pfilename;
            File pfile = new File(cname);
            if (!isInReportsFolder(pfile)) {
                return compvect;
            }
            String[] children = pfile.list();
            for (int i = 0; i < children.length; i++) {
                compvect.addElement(children[i]);
            }
            return compvect;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compvect;
    }
    /**
     * Canonical paths resolve "." and ".." segments before the comparison. The separator suffix
     * stops a sibling such as "/r/ReportsOld" from passing as inside "/r/Reports". An IOException
     * counts as outside.
     */
    private static boolean isInReportsFolder(File file) {
        try {
            String base = new File(NmsUtil.AIM_ROOT + "Reports").getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads conf/Ports.properties relative to the process working directory and returns its
     * WEBSERVER_PORT value. The stream is closed in finally. The result is null when the key is
     * absent or the file cannot be read.
     */
    public String getServerPort(){
        String fileName = "."+File.separator+"conf"+File.separator+"Ports.properties";
        Properties props = new Properties();
        try{
            FileInputStream in = new FileInputStream(new File(fileName));
            try {
                props.load(in);
            } finally {
                in.close();
            }
        }
        catch(Exception e){
            String serverport = "80";
            System.out.println("Problem in Loading Properties file");
            e.printStackTrace();
        }
        return props.getProperty("WEBSERVER_PORT");
    }
	
}
