/*
 * Starts the server side once for the class, with a client listener on a free port. It then reads
 * data through the client API classes for localhost as user root. An event is added through the
 * server's event API and read back by its id. A node is added and its ipAddress read back, and
 * both getters answer null for an id or name that matches nothing.
 */
package com.adventnet.nms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.eventui.ClientEventAPIImpl;
import com.adventnet.nms.startnms.ClientListener;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topoui.ClientTopoAPIImpl;

/** An event's and an object's properties read by the client over RMI from the server's custom-view APIs. */
public class CustomViewTest {

    @BeforeClass
    public static void server() throws Exception {
        TopoTestSupport.topo();
        // Port 0 lets the system pick a free port. The socket is closed first so the listener can
        // bind that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        ClientListener.start(port);
    }

    @Test
    public void theClientReadsAnEventAndAnObjectFromTheServer() throws Exception {
        InputEvent raised = new InputEvent();
        raised.setSource("cvnode");
        raised.setEntity("cvnode_test");
        raised.setSeverity(1);
        raised.setText("custom view event");
        // addEvent returns the new event's id, which the client then asks for as a string.
        int id = EventMgr.eventapi.addEvent(raised);
        Event event = new ClientEventAPIImpl("localhost", "root").getEvent(String.valueOf(id));
        assertEquals(id, event.getId());
        assertEquals("custom view event", event.getText());
        // An id of a single space matches no event, so getEvent answers null.
        assertNull(new ClientEventAPIImpl("localhost", "root").getEvent(" "));

        TopoTestSupport.add(new Node(), "cvnode", "type=Node;ipAddress=127.0.0.9");
        try {
            ClientTopoAPIImpl topo = new ClientTopoAPIImpl("localhost", "root");
            assertEquals("127.0.0.9", topo.getPropertiesOfObject("cvnode").get("ipAddress"));
            assertNull(topo.getPropertiesOfObject("no such object"));
        } finally {
            // Runs in finally so the node is deleted even when an assertion fails.
            TopoTestSupport.delete(new String[] {"cvnode"});
        }
    }
}
