/*
 * Runs a TL1 exchange with an element on a local port and checks how TL1ClientUtil converts the
 * results. It covers a synchronous response and an autonomous message delivered to a registered
 * listener. The second test converts raw text marked with <CR> and <LF> tags and checks that
 * inputs of other kinds give null.
 */
package com.adventnet.nms.util.tl1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import com.adventnet.management.MSEventListener;
import com.adventnet.management.Property;
import com.adventnet.management.client.ManagementClient;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;

import host.TL1Element;

/**
 * A TL1 command sent by the management client to a network element (the stand-in on a local port), and the element's
 * autonomous message, converted by TL1ClientUtil.
 */
public class TL1ClientUtilTest {

    @Test
    public void responseAndAutonomousMessageOfElementConverted() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        TL1Element element = new TL1Element(port, "NE1");
        element.start();
        final Vector events = new Vector();
        TL1Property request = new TL1Property();
        request.setTargetHost("127.0.0.1");
        request.setTargetPort(String.valueOf(port));
        // The listener stores each delivered event; a Vector's synchronized methods let the
        // delivering thread and the test share it.
        request.setComponent(new MSEventListener() {
            public void setEventResult(Property property, Object event) {
                events.addElement(event);
            }
        });
        // The command code and target id are taken from a parsed command rather than set by hand.
        TL1InputMessage command = new TL1InputMessageParser("RTRV-ALM-ALL:NE1::1;").getObject();
        request.setCommandCode(command.getCommandCode());
        request.setTargetId(command.getTargetId());
        ManagementClient client = ManagementClient.getInstance(new String[] {"", "", "", ""});
        // The registration comes before the alarms so the listener receives the element's
        // autonomous messages.
        client.registerForNotification(request);

        // the element answers once it serves the connection, so the alarm is raised after the first answer
        element.alarm("FAC-1-1", "CR", "LOS");
        TL1ResponseMessage response = TL1ClientUtil.convertResponse(client.syncSend(request));
        assertEquals("COMPLD", response.getResponseId().getCompletionCode());
        // With true, positional fields are keyed by their index as a string: "FAC-1-1" under "0"
        // and "LOS" under "2".
        Hashtable line = TL1ClientUtil.convertTL1Line((TL1Line) response.getTextBlock().elementAt(0), true);
        assertEquals("FAC-1-1", line.get("0"));
        assertEquals("LOS", line.get("2"));

        // Earlier events are cleared so that element 0 comes from the second alarm.
        events.clear();
        element.alarm("FAC-1-2", "CR", "LOS");
        // Polls up to 50 times, 100 ms apart, for the first event.
        for (int wait = 0; wait < 50 && events.isEmpty(); wait++) {
            Thread.sleep(100);
        }
        TL1AutonomousMessage alarm = TL1ClientUtil.convertNotification(events.elementAt(0));
        assertEquals("NE1", alarm.getHeader().getSourceId());
        // With false, the positional fields are joined with # under "position_defined", giving
        // FAC-1-2#CR#LOS.
        assertEquals("FAC-1-2#CR#LOS", TL1ClientUtil.convertTL1Line((TL1Line) alarm.getTextBlock().elementAt(0), false).get("position_defined"));
    }

    @Test
    public void markedTextIsParsedOtherResultsGiveNull() throws Exception {
        // The text parses into a DENY response with correlation tag 9, and the DESCR value keeps
        // its escaped quotes.
        TL1ResponseMessage response = TL1ClientUtil.convertResponse((Object) "<CR>\n<LF>   NE2 24-01-31 10:00:00<CR>\n<LF>M  9 DENY<CR>\n<LF>   \"PORT-3:DESCR=\\\"no card\\\",LOS\"<CR>\n<LF>;");
        assertEquals("9", response.getResponseId().getCorrelationTag());
        Hashtable line = TL1ClientUtil.convertTL1Line((TL1Line) response.getTextBlock().elementAt(0), true);
        assertEquals("\\\"no card\\\"", line.get("DESCR"));
        assertEquals("LOS", line.get("2"));
        // An Integer and text without the markers both give null instead of a response, and so
        // does a plain string given as a notification.
        assertNull(TL1ClientUtil.convertResponse((Object) new Integer(3)));
        assertNull(TL1ClientUtil.convertResponse((Object) "M  9 COMPLD\r\n;"));
        assertNull(TL1ClientUtil.convertNotification("not an event"));
    }
}
