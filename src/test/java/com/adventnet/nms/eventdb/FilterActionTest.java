/*
 * Registers event and alert filters named after a unique entity, then checks what their actions do
 * to events raised for it. raise() adds an event from source "device" and returns what addEvent
 * gives: a positive id when the event is kept, and -1 when an action dropped it. clean() deletes
 * the filters of that name from both filter APIs. The mail test runs its own SMTP server on a free
 * port and stops it in a finally block.
 */
package com.adventnet.nms.eventdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertFilterAPI;
import com.adventnet.nms.util.NmsUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The filter actions as the server runs them on the events and alerts of matching filters.
 */
public class FilterActionTest {

    /** A user class of a UserFilter: drops events, passes alerts. */
    public static class DropEvents implements FilterClient {
        public void init() {
        }

        /**
         * Returning null is how the user class drops an event, and addEvent then returns -1.
         */
        public Event filter(Event event) {
            return null;
        }

        /**
         * The alert passes through unchanged.
         */
        public Alert filter(Alert alert) {
            return alert;
        }
    }

    private String entity = "filtered" + System.nanoTime();
    private EventFilterAPI eventFilters;
    private AlertFilterAPI alertFilters;

    @Before
    public void start() throws Exception {
        TopoTestSupport.topo();
        eventFilters = (EventFilterAPI) NmsUtil.getAPI("EventFilterAPI");
        alertFilters = (AlertFilterAPI) NmsUtil.getAPI("AlertFilterAPI");
    }

    @After
    public void clean() throws Exception {
        eventFilters.deleteFilters(new String[] {entity});
        alertFilters.deleteFilters(new String[] {entity});
    }

    private int raise(int severity, String text) throws Exception {
        InputEvent event = new InputEvent();
        event.setSource("device");
        event.setEntity(entity);
        event.setSeverity(severity);
        event.setText(text);
        return EventMgr.eventapi.addEvent(event);
    }

    @Test
    public void aSuppressActionDropsRepeatsWithinItsInterval() throws Exception {
        // With suppressAll false and a suppressInt of 60, the first event is kept and a repeat for
        // the same entity straight after it is dropped. The alarm keeps the first event's text.
        TopoTestSupport.filter(eventFilters, entity, "entity=" + entity, new FilterAction(), "name=suppress;suppressAll=false;suppressInt=60");
        assertTrue(raise(2, "first") > 0);
        assertEquals(-1, raise(2, "again"));
        assertEquals("first", ((AlertAPI) NmsUtil.getAPI("AlertAPI")).get(entity).getText());
    }

    @Test
    public void anIntervalOfWeeksStillDropsRepeats() throws Exception {
        // A much larger suppressInt must still be read as an interval, and the repeat is dropped
        // just the same.
        TopoTestSupport.filter(eventFilters, entity, "entity=" + entity, new FilterAction(), "name=suppress;suppressAll=false;suppressInt=3000000");
        assertTrue(raise(2, "first") > 0);
        assertEquals(-1, raise(2, "again"));
    }

    @Test
    public void anIntervalThatIsNoNumberIsReportedAsAFailure() throws Exception {
        FilterAction action = new FilterAction();
        Properties p = new Properties();
        p.setProperty("suppressAll", "false");
        // "$delay" is not a number. runAction then hands back the same event it was given and
        // records FAILURE as its result, without throwing.
        p.setProperty("suppressInt", "$delay");
        action.setProperties(p);
        InputEvent event = new InputEvent();
        event.setText("no delay property");
        assertEquals(event, action.runAction(event));
        assertEquals(BaseActionResultListener.FAILURE, action.getFilterActionResult().getActionResult());
    }

    @Test
    public void setValuesKeepsOneActionOfAName() {
        Vector list = new Vector();
        // Trace: the list holds two actions named a and one named b.
        String[] names = {"a", "a", "b"};
        for (int i = 0; i < names.length; i++) {
            FilterAction action = new FilterAction();
            action.name = names[i];
            list.addElement(action);
        }
        FilterAction added = new FilterAction();
        added.name = "a";
        added.actionList = list;
        // setValues removes every entry with the new action's name and appends the action itself,
        // so [a, a, b] becomes [b, added].
        added.setValues();
        assertEquals(2, list.size());
        assertEquals("b", ((FilterAction) list.elementAt(0)).name);
        assertEquals(added, list.elementAt(1));
    }

    @Test
    public void increaseSeverityRaisesAMajorAlarmToCritical() throws Exception {
        // The alert filter matches severity 2 for the entity, and its action applies the severity
        // named Critical and replaces the text. The alert read back therefore has severity 1 and
        // the text "Escalated".
        TopoTestSupport.filter(alertFilters, entity, "entity=" + entity + ";severity=2", new IncreaseSeverity(), "name=raise;stringseverity=Critical;message=Escalated");
        OpManagerServerUtil.generateEvent("device", 2, entity, "Desktop", "Major alarm", "DEVICE-DOWN", "device");
        Alert alert = ((AlertAPI) NmsUtil.getAPI("AlertAPI")).get(entity);
        assertEquals(1, alert.getSeverity());
        assertEquals("Escalated", alert.getText());
    }

    @Test
    public void aUserFilterHandsEventsToItsClass() throws Exception {
        // The user class is given by class name, and its filter(Event) returns null, so the event
        // is dropped.
        TopoTestSupport.filter(eventFilters, entity, "entity=" + entity, new UserFilter(), "name=user;userclass=" + DropEvents.class.getName());
        assertEquals(-1, raise(1, "dropped by the user class"));
    }

    @Test
    public void sendEmailMailsAnEvent() throws Exception {
        // dynamicPort picks a free SMTP port, which the action receives as portNumber.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        try {
            // $source and $text in the subject and message are filled in from the event. Each of
            // the two comma-separated toAddress entries gets its own message.
            TopoTestSupport.filter(eventFilters, entity, "entity=" + entity, new SendEmail(),
                    "name=mail;server=127.0.0.1;portNumber=" + mail.getSmtp().getPort() + ";fromAddress=server@localhost;toAddress=a@localhost,b@localhost;subject=Event of $source;message=$text");
            assertTrue(raise(1, "Disk full") > 0);
            // Two messages, one per address; the first has the subject "Event of device" and the
            // body "Disk full".
            assertEquals(2, mail.getReceivedMessages().length);
            assertEquals("Event of device", mail.getReceivedMessages()[0].getSubject());
            assertEquals("Disk full", GreenMailUtil.getBody(mail.getReceivedMessages()[0]).trim());
        } finally {
            mail.stop();
        }
    }
}
