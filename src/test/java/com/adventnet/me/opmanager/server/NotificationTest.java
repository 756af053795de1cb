/*
 * Follows an alarm from a device's event to the mail its notification profile sends, and reads the
 * mail at a local GreenMail SMTP server. Each test adds a device whose profile property names a
 * filter built with TopoTestSupport.filter. The filter carries either a SendEmail action or a
 * LogaTicket action that points at the mail server. The tests cover the mailed fields, interfaces
 * marked as not notified, falling back to a secondary mail server, and a service-desk ticket. stop
 * shuts the mail server down and removes the device, the filter, the MailServerSettings rows and
 * the SERVICEDESK_CONFIG rows.
 */
package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.eventdb.servicedesk.LogaTicket;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.AlertFilterAPI;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.util.NmsUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * An alarm of a device goes from its event through the alert observer of conf/AlertListeners.conf
 * to the notification thread, which mails it with the device's notification profile.
 */
public class NotificationTest {

    private GreenMail mail;
    private String stamp = String.valueOf(System.nanoTime());
    private String device = "notify" + stamp;
    private String profile = "profile" + stamp;
    private AlertFilterAPI filters;

    @Before
    public void start() throws Exception {
        TopoTestSupport.topo();
        filters = (AlertFilterAPI) NmsUtil.getAPI("AlertFilterAPI");
        // A dynamic port lets GreenMail bind a free SMTP port instead of a fixed one that may
        // already be taken.
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        // The device's profile value matches the filter name that profileMails registers, which
        // links the device's alarms to that filter.
        TopoTestSupport.add(new OpManagerObject(), device, "type=Desktop;category=Desktop;ipaddrs=127.0.0.1;profile=" + profile);
    }

    @After
    public void stop() throws Exception {
        mail.stop();
        TopoTestSupport.delete(new String[] {device});
        filters.deleteFilters(new String[] {profile});
        NmsUtil.relapi.execute("delete from MailServerSettings");
        NmsUtil.relapi.execute("delete from SERVICEDESK_CONFIG");
    }

    private void profileMails(int port) throws Exception {
        // The subject and message use the $stringseverity, $source and $text placeholders. For a
        // severity 1 event on the device, the subject is expected to read "Critical alarm of
        // <device>".
        TopoTestSupport.filter(filters, profile, "enable=false;name=" + profile + ";ALARM_CODE=", new SendEmail(),
                "name=" + profile + ";server=127.0.0.1;portNumber=" + port + ";fromAddress=server@localhost;toAddress=admin@localhost;subject=$stringseverity alarm of $source;message=$text");
    }

    private MimeMessage[] received(int count) {
        // Waits up to 15 seconds for count messages and ignores whether they arrived, so a
        // shortfall shows up in the callers' length checks.
        mail.waitForIncomingEmail(15000, count);
        return mail.getReceivedMessages();
    }

    @Test
    public void anAlarmOfADeviceIsMailedWithItsProfile() throws Exception {
        profileMails(mail.getSmtp().getPort());
        OpManagerServerUtil.generateEvent(device, 1, device + "_Poll", "Desktop", "Device is down", "DEVICE-DOWN", device);
        MimeMessage[] msgs = received(1);
        assertEquals(1, msgs.length);
        assertEquals("Critical alarm of " + device, msgs[0].getSubject());
        assertEquals("Device is down", GreenMailUtil.getBody(msgs[0]).trim());
    }

    @Test
    public void anInterfaceAlarmIsDroppedOnlyWhenNoneOfItsInterfacesIsNotified() throws Exception {
        profileMails(mail.getSmtp().getPort());
        // Marks interface 3 of the device as not to be notified.
        EventFilterAPI.update("insert into NotNotifiedInterfaces values (?, ?, ?)", new Object[] {device, "IF", "3"});
        // IF-DOWN_3 names only interface 3, so its alarm is dropped. IF-DOWN_3_4 also names
        // interface 4, so it is mailed, which leaves exactly one message.
        OpManagerServerUtil.generateEvent(device, 2, device + "_IF3", "Desktop", "Interface 3 is down", "IF-DOWN_3", device);
        OpManagerServerUtil.generateEvent(device, 2, device + "_IF34", "Desktop", "Interfaces 3 and 4 are down", "IF-DOWN_3_4", device);
        MimeMessage[] msgs = received(1);
        assertEquals(1, msgs.length);
        assertEquals("Interfaces 3 and 4 are down", GreenMailUtil.getBody(msgs[0]).trim());
    }

    @Test
    public void theSecondaryMailServerSendsWhenTheFirstDoesNotAnswer() throws Exception {
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // profile's own mail server refuses the connection.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        profileMails(port);
        // Row ID 2 points the secondary mail server at GreenMail, and the one expected message
        // must come through it.
        EventFilterAPI.update("insert into MailServerSettings (ID, MAILSERVERNAME, MAILSERVERPORT) values (2, ?, ?)", new Object[] {"127.0.0.1", String.valueOf(mail.getSmtp().getPort())});
        OpManagerServerUtil.generateEvent(device, 1, device + "_Poll", "Desktop", "Device is down", "DEVICE-DOWN", device);
        assertEquals(1, received(1).length);
    }

    @Test
    public void aTicketIsMailedToTheServiceDeskWithItsFields() throws Exception {
        // The first column is expected to become the ticket's recipient, as the recipient
        // assertion shows.
        NmsUtil.relapi.execute("insert into SERVICEDESK_CONFIG values ('desk@localhost', 'opm@localhost')");
        TopoTestSupport.filter(filters, profile, "enable=false;name=" + profile + ";ALARM_CODE=", new LogaTicket(),
                "name=" + profile + ";server=127.0.0.1;portNumber=" + mail.getSmtp().getPort() + ";subject=Ticket for $source;message=$text;ticketCategory=Network;ticketPriority=High");
        OpManagerServerUtil.generateEvent(device, 1, device + "_Poll", "Desktop", "Device is down", "DEVICE-DOWN", device);
        MimeMessage[] msgs = received(1);
        assertEquals(1, msgs.length);
        assertEquals("desk@localhost", msgs[0].getAllRecipients()[0].toString());
        assertEquals("Ticket for " + device, msgs[0].getSubject());
        assertEquals("Network", msgs[0].getHeader("X-ticketCategory")[0]);
        // The workstation ID header comes from the device's ipaddrs value 127.0.0.1.
        assertEquals("127.0.0.1", msgs[0].getHeader("X-ticketWorkStationID")[0]);
        // The profile's password and server fields must not be copied into the ticket as X-
        // headers.
        assertNull(msgs[0].getHeader("X-password"));
        assertNull(msgs[0].getHeader("X-server"));
        assertTrue(GreenMailUtil.getBody(msgs[0]).contains("Device is down"));
    }
}
