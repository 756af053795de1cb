package com.adventnet.nms.startclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.client.commlayer.OpManagerClientCallBack;
import com.adventnet.me.opmanager.client.commlayer.OpManagerClientConnection;
import com.adventnet.me.opmanager.client.util.RequestSender;
import com.adventnet.me.opmanager.server.commlayer.OpManagerSessionHandler;
import com.adventnet.me.opmanager.server.util.CategoryInfoParser;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;

/** The client's requests, sent as the started client sends them, answered by the server's session handler. */
public class RequestSenderTest {

    /** Waits for the reply a request hands to its callback. */
    static class Reply implements OpManagerClientCallBack {
        Properties response;

        public synchronized void receiveResponse(int requestID, Properties response) {
            this.response = response;
            notifyAll();
        }

        synchronized Properties get() throws Exception {
            for (int i = 0; i < 100 && response == null; i++) {
                wait(100);
            }
            return response;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        ClientStartTest.startClient();
        if (!OpManagerSessionHandler.class.getName().equals(System.getProperty("session.started"))) {
            new OpManagerSessionHandler().callMain(new String[0]);
            System.setProperty("session.started", OpManagerSessionHandler.class.getName());
        }
    }

    @Test
    public void requestsAreAnsweredAtOnceOrThroughTheCallback() throws Exception {
        assertEquals(new String(Files.readAllBytes(new File("conf/tree.xml").toPath())), RequestSender.getFileFromServer("conf/tree.xml").getProperty("FileContent"));
        assertNull(RequestSender.getFileFromServer("conf/database_params.conf").getProperty("FileContent"));
        Reply reply = new Reply();
        RequestSender.categoryInfo(reply);
        assertEquals(new Hashtable(CategoryInfoParser.getInstance().getAllCategoryInfoFor(null)), reply.get().get("ALL_CATEGORY_INFO"));
    }

    @Test
    public void anObjectsPropertiesAreSetAndRead() throws Exception {
        String name = "requested" + System.nanoTime();
        TopoTestSupport.add(new ManagedObject(), name, "displayName=before");
        Properties props = new Properties();
        props.setProperty("displayName", "after");
        RequestSender.setMOProps(name, props);
        Reply reply = new Reply();
        RequestSender.getMOProps(name, reply);
        assertEquals("after", ((Properties) reply.get().get("MOProps")).getProperty("displayName"));
        TopoTestSupport.delete(new String[] {name});
    }

    @Test
    public void alarmsAreAcknowledgedAnnotatedAndSuppressed() throws Exception {
        String source = "alarmed" + System.nanoTime();
        AlertAPI alerts = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        raise(source, source + "_1");
        Properties ack = new Properties();
        ack.setProperty("entity", source + "_1");
        ack.setProperty("who", "root");
        RequestSender.setAckToAlertDB(ack, new Reply());
        ack.setProperty("annotation", "looked at");
        Reply annotated = new Reply();
        RequestSender.addAnnotation(ack, annotated);
        annotated.get();
        Reply alarm = new Reply();
        RequestSender.getAlarmProps(source + "_1", alarm);
        assertEquals("root", alarm.get().getProperty("who"));
        String annotation = alarm.get().getProperty("annotation");
        assertTrue(annotation, annotation.startsWith("root (") && annotation.endsWith("): looked at"));

        Properties suppress = new Properties();
        suppress.setProperty("name", source);
        suppress.setProperty("suppress", "true");
        Reply suppressed = new Reply();
        RequestSender.suppressAlarm(suppress, suppressed);
        suppressed.get();
        raise(source, source + "_2");
        assertNull(alerts.get(source + "_2"));
        suppress.setProperty("suppress", "false");
        Reply again = new Reply();
        RequestSender.suppressAlarm(suppress, again);
        again.get();
        raise(source, source + "_2");
        assertEquals(source, alerts.get(source + "_2").getSource());
    }

    private static void raise(String source, String entity) throws Exception {
        InputEvent event = new InputEvent();
        event.setSource(source);
        event.setEntity(entity);
        event.setSeverity(2);
        event.setText("down");
        EventMgr.eventapi.addEvent(event);
    }

    @Test
    public void deviceTypesAndTrapParsersAreKept() throws Exception {
        OpManagerClientConnection server = OpManagerClientConnection.getInstance();
        Hashtable oids = (Hashtable) server.syncSendRequestToServer(308, new Properties()).get("GET_OID_TYPE");
        Hashtable changed = new Hashtable(oids);
        changed.put(".1.3.6.1.4.1.8072.3.2.10", "Linux");
        Properties set = new Properties();
        set.put("SET_OID_TYPE", changed);
        server.syncSendRequestToServer(309, set);
        assertEquals(changed, server.syncSendRequestToServer(308, new Properties()).get("GET_OID_TYPE"));
        set.put("SET_OID_TYPE", oids);
        server.syncSendRequestToServer(309, set);

        String parser = "parser" + System.nanoTime();
        Properties add = new Properties();
        add.put("ADD_TRAP_PARSERS", new Hashtable(java.util.Collections.singletonMap(parser, "linkDown")));
        server.syncSendRequestToServer(311, add);
        Properties modify = new Properties();
        modify.put("MOD_TRAP_PARSERS", new Hashtable(java.util.Collections.singletonMap(parser, "linkUp")));
        server.syncSendRequestToServer(312, modify);
        assertEquals("linkUp", ((Hashtable) server.syncSendRequestToServer(310, new Properties()).get("GET_TRAP_PARSERS")).get(parser));
        Properties delete = new Properties();
        delete.put("DEL_TRAP_PARSERS", new Vector(java.util.Collections.singleton(parser)));
        server.syncSendRequestToServer(313, delete);
        assertNull(((Hashtable) server.syncSendRequestToServer(310, new Properties()).get("GET_TRAP_PARSERS")).get(parser));
    }

    @Test
    public void mapRequestsAnswerThatTheMapDatabaseIsMissing() throws Exception {
        assertTrue(RequestSender.removeTreeNode("BusinessView").getProperty("ERROR").startsWith("The map database is missing"));
    }
}
