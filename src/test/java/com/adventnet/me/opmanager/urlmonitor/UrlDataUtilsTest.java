package com.adventnet.me.opmanager.urlmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.netwatch.StatusPollProvider;
import com.adventnet.nms.netwatch.StatusPoller;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpServer;

/**
 * URL monitors of pages served on this machine.
 */
public class UrlDataUtilsTest {

    private HttpServer web;
    /**
     * Starts at 0, so the first serve() binds a free port and records it. A later serve() binds
     * that same port, so the stored urlAddress still reaches the server.
     */
    private int port;
    private String stamp = String.valueOf(System.nanoTime());
    private String name = "site" + stamp;

    private void serve() throws Exception {
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        web.createContext("/", exchange -> {
            byte[] page = "Welcome to the shop".getBytes();
            // The root path answers 200 and any other path answers 404, with the same body either
            // way, so /gone fails on its response code and not its content.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/") ? 200 : 404, page.length);
            OutputStream out = exchange.getResponseBody();
            out.write(page);
            // Closing the body stream ends the exchange.
            out.close();
        });
        web.start();
        port = web.getAddress().getPort();
    }

    @Before
    public void start() throws Exception {
        TopoTestSupport.topo();
        serve();
    }

    @After
    public void stop() throws Exception {
        // A delay of 0 stops the server at once. The delete also runs when a test has already
        // deleted the monitor.
        web.stop(0);
        TopoTestSupport.delete(new String[] {name + "_URL"});
    }

    private Properties settings(String device, String interval) {
        Properties p = new Properties();
        p.setProperty("urlName", name);
        p.setProperty("deviceName", device);
        p.setProperty("pollInterval", interval);
        p.setProperty("urlAddress", "http://127.0.0.1:" + port + "/");
        p.setProperty("matchContent", "Welcome");
        return p;
    }

    /**
     * Finds the monitor in a list of Properties by its url entry, which holds the object name
     * ending in "_URL".
     */
    private boolean listed(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            if (((Properties) list.elementAt(i)).getProperty("url").equals(name + "_URL")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aUrlMonitorIsAddedListedModifiedAndDeleted() throws Exception {
        UrlDataUtils urls = UrlDataUtils.getInstance();
        // addURL answers with a message, and the test checks only that it doesn't report an
        // existing monitor. The empty deviceName leaves the monitor standalone.
        assertTrue(urls.addURL(settings("", "10")).indexOf("Already Exists") < 0);
        Properties details = urls.getURLDetails(name + "_URL");
        assertEquals("10", details.getProperty("pollInterval"));
        assertEquals("http://127.0.0.1:" + port + "/", details.getProperty("urlAddress"));
        assertTrue(listed(urls.getURLList()));
        // A standalone monitor appears both in the full list and in the list for the empty device
        // name.
        assertTrue(listed(urls.getURLList("")));
        // The change names the object by its full "_URL" name and carries only the fields to
        // change.
        Properties change = new Properties();
        change.setProperty("name", name + "_URL");
        change.setProperty("pollInterval", "20");
        change.setProperty("matchContent", "Closed");
        assertTrue(urls.modifyURL(change));
        assertEquals("20", urls.getURLDetails(name + "_URL").getProperty("pollInterval"));
        assertEquals("Closed", urls.getURLDetails(name + "_URL").getProperty("matchContent"));
        // Deleting removes both the topology object and its status poll.
        assertTrue(urls.deleteURL(name + "_URL"));
        assertNull(TopoTestSupport.topo().getByName(name + "_URL"));
        assertNull(((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + name + "_URL\t2.2.1.16"));
    }

    @Test
    public void aUrlOfADeviceIsListedWithTheDevice() throws Exception {
        UrlDataUtils.getInstance().addURL(settings("server" + stamp, "10"));
        assertTrue(listed(UrlDataUtils.getInstance().getURLList("server" + stamp)));
        // A monitor bound to a device is listed under that device, but not among the standalone
        // monitors listed for "".
        assertTrue(!listed(UrlDataUtils.getInstance().getURLList("")));
    }

    @Test
    public void aUrlIsCheckedForItsAnswerAndContent() throws Exception {
        UrlDataUtils.getInstance().addURL(settings("", "10"));
        // testUrl checks an existing monitor by its name, while checkUrl takes the settings
        // themselves.
        assertEquals("up", UrlDataUtils.getInstance().testUrl(name + "_URL").getProperty("status"));
        Properties wrongText = settings("", "10");
        wrongText.setProperty("matchContent", "Closed");
        // The page answers 200 but lacks "Closed", so the failed content match alone makes it
        // down.
        assertEquals("down", UrlDataUtils.getInstance().checkUrl(wrongText).getProperty("status"));
        Properties missing = settings("", "10");
        missing.setProperty("urlAddress", "http://127.0.0.1:" + port + "/gone");
        Properties result = UrlDataUtils.getInstance().checkUrl(missing);
        assertEquals("down", result.getProperty("status"));
        assertEquals("404", result.getProperty("responseCode"));
    }

    @Test
    public void theStatusPollMarksAUrlDownOnceWhenItsServerStopsAndUpAgain() throws Exception {
        UrlDataUtils.getInstance().addURL(settings("", "10"));
        PolledData stat = ((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + name + "_URL\t2.2.1.16");
        Vector polls = new Vector();
        polls.addElement(stat);
        // The server stops before any poll, so every check that follows finds the URL unreachable.
        web.stop(0);
        // the test on first sight and the first status poll, both of the object as it was before either ran
        ManagedObject seen = TopoTestSupport.topo().getByName(name + "_URL");
        StatusPoller.test(seen);
        StatusPoller.test(seen);
        // Two failed tests still leave a single Event row for the poll entity, along with a
        // URL-DOWN alarm.
        assertEquals(1, TopoTestSupport.topo().getByName(name + "_URL").getStatus());
        assertEquals(1, TopoTestSupport.count("select count(*) from Event where ENTITY = ?", name + "_URL_Poll"));
        assertEquals("URL-DOWN", ((AlertAPI) NmsUtil.getAPI("AlertAPI")).get(name + "_URL_Poll").getProperties().getProperty("ALARMCODE"));
        // Restarting on the same port and running the status poll provider on the stat poll brings
        // the object back to 5.
        serve();
        new StatusPollProvider().collectData(polls);
        assertEquals(5, TopoTestSupport.topo().getByName(name + "_URL").getStatus());
    }
}
