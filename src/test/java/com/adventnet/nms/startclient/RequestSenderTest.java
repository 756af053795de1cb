/*
 * Exercises the client's request layer against a live server: the client is started, the
 * server-side session handler is started once per JVM, and each test sends requests through
 * RequestSender or through numbered requests on the client connection. A request either returns
 * its Properties at once or hands them later to a Reply callback, whose get blocks until they
 * arrive. Each test creates objects with a System.nanoTime suffix so names never meet across tests
 * or runs. It checks the result through the server's own APIs or a second request, and removes
 * what it created. ScreensTest reuses start, so the "session.started" system property is the state
 * that keeps the handler from starting twice.
 */
package com.adventnet.nms.startclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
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
import com.adventnet.me.opmanager.server.util.CustomGraphInfoParser;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.util.NmsUtil;

/** The client's requests, sent as the started client sends them, answered by the server's session handler. */
public class RequestSenderTest {

    /** Waits for the reply a request hands to its callback. */
    static class Reply implements OpManagerClientCallBack {
        /**
         * Written by receiveResponse on the connection's thread and read by get, both under this
         * object's monitor; stays null until a reply arrives.
         */
        Properties response;

        /**
         * The requestID is ignored, so a Reply must serve one request only; notifyAll wakes a get
         * that is waiting.
         */
        public synchronized void receiveResponse(int requestID, Properties response) {
            this.response = response;
            notifyAll();
        }

        synchronized Properties get() throws Exception {
            // At most 100 waits of 100 ms, about ten seconds, after which null is returned. The
            // loop re-checks response because wait can return early. Once set, later calls return
            // the same Properties at once, which the alarm test relies on when it reads its reply
            // a second time.
            for (int i = 0; i < 100 && response == null; i++) {
                wait(100);
            }
            return response;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        ClientStartTest.startClient();
        // The property holds the handler's class name once it is started, so a second caller, such
        // as ScreensTest's start, skips callMain.
        if (!OpManagerSessionHandler.class.getName().equals(System.getProperty("session.started"))) {
            new OpManagerSessionHandler().callMain(new String[0]);
            System.setProperty("session.started", OpManagerSessionHandler.class.getName());
        }
    }

    @Test
    public void requestsAreAnsweredAtOnceOrThroughTheCallback() throws Exception {
        // A file the server hands out comes back whole in FileContent; the second path is expected
        // to come back without that key.
        assertEquals(new String(Files.readAllBytes(new File("conf/tree.xml").toPath())), RequestSender.getFileFromServer("conf/tree.xml").getProperty("FileContent"));
        assertNull(RequestSender.getFileFromServer("conf/database_params.conf").getProperty("FileContent"));
        Reply reply = new Reply();
        RequestSender.categoryInfo(reply);
        // The callback's ALL_CATEGORY_INFO is compared entry by entry with the parser's map for a
        // null argument, wrapped in a Hashtable.
        assertEquals(new Hashtable(CategoryInfoParser.getInstance().getAllCategoryInfoFor(null)), reply.get().get("ALL_CATEGORY_INFO"));
    }

    @Test
    public void anObjectsPropertiesAreSetAndRead() throws Exception {
        String name = "requested" + System.nanoTime();
        TopoTestSupport.add(new ManagedObject(), name, "displayName=before");
        Properties props = new Properties();
        props.setProperty("displayName", name + " after");
        // setMOProps takes no callback; the awaited getMOProps below must already see the new
        // displayName.
        RequestSender.setMOProps(name, props);
        Reply reply = new Reply();
        RequestSender.getMOProps(name, reply);
        assertEquals(name + " after", ((Properties) reply.get().get("MOProps")).getProperty("displayName"));
        IpAddress ip = new IpAddress();
        // The parent-node link is what lets getInterfaceDetails list this address under the
        // device.
        ip.setParentNode(name);
        TopoTestSupport.add(ip, "IF-" + name, "ipAddress=10.9.8.7");
        Reply interfaces = new Reply();
        RequestSender.getInterfaceDetails(name, interfaces);
        assertEquals("10.9.8.7", ((Properties) ((Vector) interfaces.get().get("INTERFACES")).get(0)).getProperty("ipAddress"));
        Reply objects = new Reply();
        Properties match = new Properties();
        match.setProperty("displayName", name + " after");
        // The displayName set above is unique, so the first object in OBJECTS must be this device.
        RequestSender.getObjectPropsWithProps(match, objects);
        assertEquals(name, ((Properties) ((Vector) objects.get().get("OBJECTS")).get(0)).getProperty("name"));
        // The interface is named before its parent, so it is deleted first.
        TopoTestSupport.delete(new String[] {"IF-" + name, name});
    }

    @Test
    public void alarmsAreAcknowledgedAnnotatedAndSuppressed() throws Exception {
        String source = "alarmed" + System.nanoTime();
        AlertAPI alerts = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        raise(source, source + "_1");
        Properties ack = new Properties();
        ack.setProperty("entity", source + "_1");
        ack.setProperty("who", "root");
        // This reply is never awaited; the "who" check further down comes only after two awaited
        // replies.
        RequestSender.setAckToAlertDB(ack, new Reply());
        // The same Properties is reused, so the annotation request also carries the entity and
        // "root".
        ack.setProperty("annotation", "looked at");
        Reply annotated = new Reply();
        RequestSender.addAnnotation(ack, annotated);
        annotated.get();
        Reply alarm = new Reply();
        RequestSender.getAlarmProps(source + "_1", alarm);
        assertEquals("root", alarm.get().getProperty("who"));
        Properties acks = new Properties();
        acks.setProperty(source + "_1", "admin");
        Reply acknowledged = new Reply();
        RequestSender.setAcksToAlertDB(acks, acknowledged);
        acknowledged.get();
        // setAcksToAlertDB maps each entity to the acknowledging user, here replacing "root" with
        // "admin".
        assertEquals("admin", alerts.get(source + "_1").getWho());
        Properties text = new Properties();
        text.setProperty("text", "checked");
        // No callback here, so the alarm's text is checked right after the call.
        RequestSender.setAlarmProps(source + "_1", text);
        assertEquals("checked", alerts.get(source + "_1").getText());
        // This reads the reply received earlier again without sending anything. Only the "root ("
        // prefix and "): looked at" suffix are checked, so whatever stands between them may vary.
        String annotation = alarm.get().getProperty("annotation");
        assertTrue(annotation, annotation.startsWith("root (") && annotation.endsWith("): looked at"));

        Properties suppress = new Properties();
        // Suppression is keyed by the source, so it covers every later alarm from it, including
        // the new entity _2.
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
        // With suppression lifted, the same event for _2 now yields a stored alarm.
        raise(source, source + "_2");
        assertEquals(source, alerts.get(source + "_2").getSource());
    }

    private static void raise(String source, String entity) throws Exception {
        InputEvent event = new InputEvent();
        event.setSource(source);
        event.setEntity(entity);
        event.setSeverity(2);
        event.setText("down");
        // The event goes to the event manager; the tests expect an alarm to be stored under the
        // event's entity.
        EventMgr.eventapi.addEvent(event);
    }

    @Test
    public void deviceTypesAndTrapParsersAreKept() throws Exception {
        OpManagerClientConnection server = OpManagerClientConnection.getInstance();
        // Numbered requests, sent synchronously: 308 reads and 309 replaces the table of device
        // types by OID, 310 to 313 read, add, modify and delete trap parsers.
        Hashtable oids = (Hashtable) server.syncSendRequestToServer(308, new Properties()).get("GET_OID_TYPE");
        // A copy is changed so the original map survives to be sent back afterwards.
        Hashtable changed = new Hashtable(oids);
        changed.put(".1.3.6.1.4.1.8072.3.2.10", "Linux");
        Properties set = new Properties();
        set.put("SET_OID_TYPE", changed);
        server.syncSendRequestToServer(309, set);
        assertEquals(changed, server.syncSendRequestToServer(308, new Properties()).get("GET_OID_TYPE"));
        // The whole original table is sent back so later tests, such as the screen test that
        // counts entries, see it unchanged.
        set.put("SET_OID_TYPE", oids);
        server.syncSendRequestToServer(309, set);

        String parser = "parser" + System.nanoTime();
        Properties add = new Properties();
        // Add and modify requests carry a Hashtable from parser name to trap; the delete request
        // carries a Vector of names.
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
    public void aDevicesPollsCollectedValuesInstancesAndOutagesAreRead() throws Exception {
        CollectedInfo info = collect("polled" + System.nanoTime(), "CPU", ".1.3.6.1.2.1.25.3.3.1.2", new String[] {".1", ".2"});
        // getKeys().get(0) is taken as the key of the single poll added by collect.
        PolledData pd = info.getPolledData((String) info.getKeys().get(0));
        EventFilterAPI.update("insert into InstanceData (POLLID, INSTANCE, VALUE) values (?, ?, ?)", new Object[] {Long.valueOf(pd.getId()), ".1", "cpu0"});
        // The inserted outage runs from a minute before the collection time to the collection
        // time: with time t, DOWNTIME is t - 60000 and UPTIME is t.
        EventFilterAPI.update("insert into availability_statistics (POLLID, INSTANCE, DOWNTIME, UPTIME) values (?, ?, ?, ?)", new Object[] {Long.valueOf(pd.getId()), "Device", Long.valueOf(info.getTime() - 60000), Long.valueOf(info.getTime())});

        // Asking for instance .1 alone gives one row of strings [time, instance, value], and .1
        // carries 42.
        assertEquals(Arrays.asList(Arrays.asList(String.valueOf(info.getTime()), ".1", "42")), RequestSender.getDataForAgent(".1", pd.getKey()).get("DATA"));
        // The range from 0 to now covers both stored instances, .1 and .2, so the poll's key maps
        // to two rows.
        Hashtable bulk = (Hashtable) RequestSender.getBulkDataForAgent(null, new Vector(Arrays.asList(pd.getKey())), 0, System.currentTimeMillis()).get("DATA");
        assertEquals(2, ((Vector) bulk.get(pd.getKey())).size());
        Reply polled = new Reply();
        RequestSender.getPolledDataForAgent(pd.getAgent(), polled);
        assertEquals("CPU", ((Properties) ((Vector) polled.get().get("POLLEDDATA")).get(0)).getProperty("name"));
        Reply instances = new Reply();
        RequestSender.getInstancesForMultiplePolledData(pd.getAgent(), "CPU", pd.getOid(), instances);
        // Each instance row pairs the instance with the value inserted into InstanceData.
        assertEquals(Arrays.asList(".1", "cpu0"), ((Vector) instances.get().get("INSTANCES")).get(0));
        Reply outages = new Reply();
        RequestSender.getAvailablity(pd.getAgent(), 0, info.getTime(), outages);
        // An outage row lists poll name, instance, downtime and uptime as strings, matching the
        // row inserted above.
        assertEquals(Arrays.asList("CPU", "Device", String.valueOf(info.getTime() - 60000), String.valueOf(info.getTime())), ((Vector) outages.get().get("OUTAGES")).get(0));
        ((PollAPI) NmsUtil.getAPI("PollAPI")).removePoll(pd, false);
    }

    /** A new poll of the agent with the value 42 for its first instance and 7 for the others, stored now as the poll engine stores them. */
    private static CollectedInfo collect(String agent, String name, String oid, String[] instances) throws Exception {
        PolledData pd = new PolledData();
        pd.setName(name);
        pd.setAgent(agent);
        pd.setOid(oid);
        // The policy name is given the poll's name.
        pd.setPolicyName(name);
        ((PollAPI) NmsUtil.getAPI("PollAPI")).addPoll(pd);
        CollectedInfo info = new CollectedInfo();
        info.setAgent(agent);
        info.setTime(System.currentTimeMillis());
        for (int i = 0; i < instances.length; i++) {
            info.setValue(pd, i == 0 ? 42 : 7, instances[i]);
        }
        // The StoreData object is not kept; the test depends on its constructor writing the
        // values.
        new StoreData(info);
        return info;
    }

    @Test
    public void aRoutersInterfaceValuesAreReadAndAnInterfaceIsRenamed() throws Exception {
        String router = "router" + System.nanoTime();
        // Category Router is what makes request 314 list this device among the router interfaces.
        TopoTestSupport.add(new OpManagerObject(), router, "category=Router");
        SnmpInterface eth = new SnmpInterface();
        eth.setParentNode(router);
        // ifIndex 3 matches instance .3 of the InTraffic poll below, which by collect's rule holds
        // 42.
        eth.setIfIndex(3);
        TopoTestSupport.add(eth, "IF-" + router, "ifDescr=eth3;ipAddress=10.1.2.3;displayName=eth3 of " + router);
        CollectedInfo info = collect(router, "InTraffic", ".1.3.6.1.2.1.2.2.1.10", new String[] {".3"});

        OpManagerClientConnection server = OpManagerClientConnection.getInstance();
        // Request 314 without properties returns ROUTER_INTERFACES, a map from router name to
        // ifDescr to that interface's values, so eth3 holds InTraffic and IPADDRESS.
        Hashtable eth3 = (Hashtable) ((Hashtable) ((Hashtable) server.syncSendRequestToServer(314, new Properties()).get("ROUTER_INTERFACES")).get(router)).get("eth3");
        assertEquals("42", eth3.get("InTraffic"));
        assertEquals("10.1.2.3", eth3.get("IPADDRESS"));
        Properties rename = new Properties();
        // The same request 314 carrying IPADDRESS and NewDisplayName renames the interface with
        // that address.
        rename.setProperty("IPADDRESS", "10.1.2.3");
        rename.setProperty("NewDisplayName", "uplink");
        server.syncSendRequestToServer(314, rename);
        assertEquals("uplink", TopoTestSupport.topo().getByName("IF-" + router).getDisplayName());
        ((PollAPI) NmsUtil.getAPI("PollAPI")).removePoll(info.getPolledData((String) info.getKeys().get(0)), false);
        TopoTestSupport.delete(new String[] {"IF-" + router, router});
    }

    @Test
    public void customServicesAreAddedChangedAndDeleted() throws Exception {
        String service = "service" + System.nanoTime();
        // The add reply is not awaited; the awaited modify reply returns the whole updated
        // ServiceList, keyed by service name, with PortNo.
        RequestSender.addNewCustomService(service, "8080", 0, "TCP", new Vector(), new Reply());
        Reply changed = new Reply();
        RequestSender.modifyCustomService(service, "8081", 5, "TCP", new Vector(), changed);
        assertEquals("8081", ((Properties) ((Hashtable) changed.get().get("ServiceList")).get(service)).getProperty("PortNo"));
        Reply deleted = new Reply();
        RequestSender.deleteCustomService(service, deleted);
        assertNull(((Hashtable) deleted.get().get("ServiceList")).get(service));
        Reply list = new Reply();
        // A separate list request confirms the deletion is not just in the delete reply.
        RequestSender.getSupportedServicesList(list);
        assertNull(((Hashtable) list.get().get("ServiceList")).get(service));
    }

    @Test
    public void aDevicesCategoryAndTheDataCollectionDefinitionsAreChanged() throws Exception {
        String name = "categorized" + System.nanoTime();
        TopoTestSupport.add(new OpManagerObject(), name, "category=Desktop");
        Properties device = new Properties();
        device.setProperty("name", name);
        device.setProperty("NEWCATEGORY", "Server");
        // One Properties per device, each naming the device and its NEWCATEGORY.
        RequestSender.modifyCategory(new Properties[] {device});
        assertEquals("Server", ((OpManagerObject) TopoTestSupport.topo().getByName(name)).getCategory());
        TopoTestSupport.delete(new String[] {name});

        File graphs = new File("conf/GraphInfo.xml");
        // The file's bytes are kept and written back at the end, because the profile requests
        // change GraphInfo.xml.
        byte[] saved = Files.readAllBytes(graphs.toPath());
        Properties definition = new Properties();
        definition.setProperty("name", "Requested" + name);
        definition.setProperty("oid", ".1.3.6.1.2.1.25.1.6.0");
        Properties threshold = new Properties();
        threshold.setProperty("thresholdValue", "90");
        // The threshold travels as a nested Properties under thresholdProp.
        definition.put("thresholdProp", threshold);
        Vector changed = new Vector(Arrays.asList(definition));
        Reply added = new Reply();
        // The first vector is used for definitions to add and, further down, the third for
        // definitions to delete; the second stays empty.
        RequestSender.modifyDataCollectionProfile(changed, new Vector(), new Vector(), added);
        added.get();
        Reply parameters = new Reply();
        RequestSender.getDataCollectionParameters(parameters);
        Vector all = (Vector) parameters.get().get("DataCollectionParameters");
        // With an empty filter the parser's list equals the DataCollectionParameters the server
        // sends.
        assertEquals(CustomGraphInfoParser.getInstance().getGraphInfos(new Properties()), all);
        assertEquals(".1.3.6.1.2.1.25.1.6.0", CustomGraphInfoParser.getInstance().getSingleGraphInfo(definition.getProperty("name")).getProperty("oid"));
        Reply deleted = new Reply();
        RequestSender.modifyDataCollectionProfile(new Vector(), new Vector(), changed, deleted);
        deleted.get();
        assertNull(CustomGraphInfoParser.getInstance().getSingleGraphInfo(definition.getProperty("name")));
        Files.write(graphs.toPath(), saved);
    }

    @Test
    public void aMapsPropertiesAreReadAndItsSymbolsAndItselfRemoved() throws Exception {
        String map = "custom" + System.nanoTime() + ".netmap";
        MapAPI maps = (MapAPI) NmsUtil.getAPI("MapAPI");
        // The second argument comes back as the map's label below.
        maps.saveMap(map, "Custom");
        Properties symbol = new Properties();
        symbol.setProperty("mapName", map);
        symbol.setProperty("label", "a");
        maps.addSymbol("a", symbol);
        Reply props = new Reply();
        RequestSender.getMapProperties(map, props);
        assertEquals("Custom", props.get().getProperty("label"));
        Properties symbolOf = new Properties();
        symbolOf.setProperty("mapName", map);
        symbolOf.setProperty("name", "a");
        // A symbol is named by its map and its name; the map then holds one entry.
        RequestSender.removeGroupObject(symbolOf);
        assertEquals(1, maps.getMap(map).size());
        // removeTreeNode is given the map's name, and the map is gone afterwards.
        RequestSender.removeTreeNode(map);
        assertNull(maps.getMap(map));
    }

    @Test
    public void aNetworkIsDeleted() throws Exception {
        String network = "net" + System.nanoTime();
        TopoTestSupport.add(new ManagedObject(), network, "type=Network;displayName=" + network);
        Properties delete = new Properties();
        delete.setProperty("objName", network);
        Reply reply = new Reply();
        RequestSender.deleteNetwork(delete, reply);
        // Success is signalled by the absence of an ERROR property in the reply.
        assertNull(reply.get().getProperty("ERROR"));
        assertNull(TopoTestSupport.topo().getByName(network));
    }

    @Test
    public void requestsThatCannotBeAnsweredGiveTheirError() throws Exception {
        Properties unknown = new Properties();
        unknown.setProperty("objName", "nothing" + System.nanoTime());
        // reDiscover answers at once; for a name with no device, ERROR reads "No device " followed
        // by that name.
        assertEquals("No device " + unknown.getProperty("objName"), RequestSender.reDiscover(unknown).getProperty("ERROR"));
    }
}
