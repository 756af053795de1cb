/*
 * Saves report schedules through ScheduleReports.update with the properties the admin form sends.
 * The tests then make the schedules due and check the PDFs written, the next run time, the mail
 * GreenMail receives, and the list, edit and delete queries. start points MailServerSettings row 1
 * at GreenMail, adds a Linux server and runs five data collections of its status poll so the
 * reports have data. stop deletes the schedule, the device and the mail settings.
 */
package com.adventnet.me.opmanager.server.ScheduleReports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.util.NmsUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Report schedules saved as the admin form saves them, run when their time comes, their PDFs
 * mailed or published.
 */
public class ScheduleReportsTest {

    private GreenMail mail;
    private String stamp = String.valueOf(System.nanoTime());
    private String name = "sched-" + stamp;
    /**
     * .invalid is a reserved top-level domain, so the device name never resolves to a real host.
     */
    private String device = "rep" + stamp + ".invalid";
    private ScheduleReports reports = new ScheduleReports();

    @Before
    public void start() throws Exception {
        TopoTestSupport.topo();
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        EventFilterAPI.update("insert into MailServerSettings (ID, MAILSERVERNAME, MAILSERVERPORT, EMAILID) values (1, ?, ?, ?)", new Object[] {"127.0.0.1", String.valueOf(mail.getSmtp().getPort()), "server@localhost"});
        TopoTestSupport.add(new OpManagerObject(), device, "type=Linux;category=Server;displayName=" + device);
        Vector polls = new Vector();
        polls.addElement(((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + device + "\t2.2.1.16"));
        // Five collections of the status poll give the availability report data for today.
        for (int i = 0; i < 5; i++) {
            OpManagerDataCollector.getInstance().collectData(polls);
        }
    }

    @After
    public void stop() throws Exception {
        mail.stop();
        reports.delete(new String[] {name});
        TopoTestSupport.delete(new String[] {device});
        NmsUtil.relapi.execute("delete from MailServerSettings");
    }

    private void save(String type, String send, String recipients, String items) throws Exception {
        Properties p = new Properties();
        p.setProperty("scheduleName", name);
        p.setProperty("hours", "0");
        p.setProperty("minutes", "0");
        p.setProperty("reportType", type);
        p.setProperty("isBusinessView", "false");
        p.setProperty("DeviceOption", "MANUAL");
        p.setProperty("availPeriod", "Today");
        p.setProperty("Range", "Top 10");
        p.setProperty("TimePeriod", "Today");
        p.setProperty("sendtype", send);
        // The send type picks the property that holds the recipients: EMAIL uses emailIDs, and any
        // other value uses publishIds.
        p.setProperty(send.equals("EMAIL") ? "emailIDs" : "publishIds", recipients);
        p.setProperty("scheduleFrequency", "Daily");
        p.setProperty("reportFormat", "PDF");
        // The items are split on commas into the list of devices or reports that the schedule
        // covers.
        reports.update(p, new ArrayList(Arrays.asList(items.split(","))), false);
    }

    private long time() throws Exception {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select Time from ScheduleTime t join ScheduleReports r on r.SCHEDULEID = t.SCHEDULEID where r.SCHEDULENAME = ?");
        ps.setString(1, name);
        ResultSet rs = ps.executeQuery();
        // Returns -1 when the schedule has no ScheduleTime row.
        return rs.next() ? rs.getLong(1) : -1;
    }

    private void setTime(long time) throws Exception {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("update ScheduleTime set Time = ? where SCHEDULEID = (select SCHEDULEID from ScheduleReports where SCHEDULENAME = ?)");
        ps.setLong(1, time);
        ps.setString(2, name);
        ps.executeUpdate();
    }

    /** Runs the schedule as the minute's run does when its time comes. */
    private long runWhenDue() throws Exception {
        // The schedule time is set one second ahead. Callers use the returned value to check that
        // a daily run moves it on by one day.
        long due = System.currentTimeMillis() + 1000;
        setTime(due);
        reports.getScheduleIDs();
        return due;
    }

    private static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuffer text = new StringBuffer();
        // PdfReader numbers pages from 1, so the loop runs from 1 up to and including the page
        // count.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(i));
        }
        return text.toString();
    }

    @Test
    public void aDueDeviceAvailabilityScheduleMailsTheDevicesPdf() throws Exception {
        save("Device Availability Reports", "EMAIL", "admin@localhost", device);
        long due = runWhenDue();
        // The report for a device is written to the schedule's directory under the device name
        // with a .pdf suffix.
        File pdf = new File(reports.getDirName(), device + ".pdf");
        assertTrue(text(pdf).indexOf("Availability Report for " + device) >= 0);
        // A daily schedule moves its time on by 86400000 ms, so a time of T becomes T + 86400000.
        assertEquals(due + 86400000L, time());
        mail.waitForIncomingEmail(15000, 1);
        MimeMessage msg = mail.getReceivedMessages()[0];
        assertEquals("Device Availability Reports - Daily Schedule", msg.getSubject());
        // Part 0 of the multipart message is the text and part 1 the attached PDF.
        assertEquals(device + ".pdf", ((MimeMultipart) msg.getContent()).getBodyPart(1).getFileName());
        // getFilelistPage returns nested Properties: "list" holds the schedule runs, and each
        // run's "sublist" holds its files with their subchildnode and link.
        Vector sched = (Vector) ((Properties) reports.getFilelistPage(name).get(0)).get("list");
        Vector files = (Vector) ((Properties) sched.get(0)).get("sublist");
        assertEquals(device + ".pdf", ((Properties) files.get(0)).getProperty("subchildnode"));
        Properties ports = new Properties();
        ports.load(new java.io.FileInputStream("conf/Ports.properties"));
        // The link must end with the WEBSERVER_PORT from conf/Ports.properties, then /Reports/,
        // the report folder and the file name.
        assertTrue(((Properties) files.get(0)).getProperty("link").endsWith(":" + ports.getProperty("WEBSERVER_PORT") + "/Reports/" + pdf.getParentFile().getName() + "/" + device + ".pdf"));
    }

    @Test
    public void aDueAllReportsSchedulePublishesItsReports() throws Exception {
        // The "Down Devices" item is expected to produce Down_Nodes.pdf, which lists the test
        // device.
        save("All Reports", "PUBLISH", "boss@localhost", "Down Devices");
        runWhenDue();
        assertTrue(text(new File(reports.getDirName(), "Down_Nodes.pdf")).indexOf(device) >= 0);
        mail.waitForIncomingEmail(15000, 1);
        String body = GreenMailUtil.getBody(mail.getReceivedMessages()[0]);
        // A published schedule mails a showReports link, with the report folder name as fileid,
        // instead of attaching the PDFs.
        assertTrue(body, body.indexOf("/admin/showReports.do?requestid=showReports&fileid=" + new File(reports.getDirName()).getName()) >= 0);
    }

    @Test
    public void schedulesAreListedDisabledReadBackAndDeletedWithTheirRows() throws Exception {
        save("Device Availability Reports", "EMAIL", "a@localhost,b@localhost", device);
        reports.disable(new String[] {name});
        Properties listed = null;
        Vector all = reports.getScheduleReportTable();
        for (int i = 0; i < all.size(); i++) {
            if (name.equals(((Properties) all.get(i)).getProperty("ScheduleName"))) {
                listed = (Properties) all.get(i);
            }
        }
        assertEquals("Disabled", listed.getProperty("Status"));
        Properties edit = reports.getAllValuesForScheduleName(name);
        assertEquals("Email", edit.getProperty("sendType"));
        // Commas are stripped because the edit value may carry separators around the single
        // device.
        assertEquals(device, edit.getProperty("manualDevices").replace(",", ""));
        assertTrue(reports.checkForName(name));
        reports.delete(new String[] {name});
        assertEquals(false, reports.checkForName(name));
        // The delete must also remove the schedule's rows in ScheduleDeviceNames.
        assertEquals(0, TopoTestSupport.count("select count(*) from ScheduleDeviceNames where DEVICENAMES = ?", device));
    }

    @Test
    public void overdueTimesMoveOnByWholeDaysAtStart() throws Exception {
        save("Device Availability Reports", "EMAIL", "admin@localhost", device);
        long now = System.currentTimeMillis();
        // overdue lies 3 days and 1 hour in the past. Adding 3 whole days still leaves it an hour
        // behind, so 4 days are expected, which lands 23 hours after now.
        long overdue = now - 3L * 86400000L - 3600000L;
        setTime(overdue);
        reports.checkScheduleTime();
        assertEquals(overdue + 4L * 86400000L, time());
    }
}
