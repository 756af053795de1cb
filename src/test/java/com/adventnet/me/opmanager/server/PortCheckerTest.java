/*
 * Tests PortChecker's completion of startup arguments and its checks of busy ports. Before each
 * test System.err is replaced by an in-memory stream, so the messages PortChecker prints can be
 * searched. After each test System.err and NmsMainBE.service are put back. Port numbers come from
 * AutomaticPortChanger or StartupUtil, and every port a test holds is released in a finally block.
 */
package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.start.StartupUtil;
import com.sun.net.httpserver.HttpServer;

public class PortCheckerTest {

    /**
     * Keeps the original stream so restore can put it back.
     */
    private PrintStream err = System.err;
    private ByteArrayOutputStream captured = new ByteArrayOutputStream();

    @Before
    public void captureErr() {
        System.setErr(new PrintStream(captured, true));
    }

    @After
    public void restore() {
        System.setErr(err);
        NmsMainBE.service = "false";
    }

    private static String port(String key) {
        return AutomaticPortChanger.getInstance().getPortStr(key);
    }

    @Test
    public void checkArgsPutsMissingDefaultsFirstAndConfiguredPorts() {
        // Given only NMS_BE_PORT, six entries are expected. WEBCONTAINER_PORT and WEBSERVER_PORT
        // come first in either order, then NMS_BE_PORT. Every value comes from
        // AutomaticPortChanger, not the 3000 passed in.
        String[] out = PortChecker.checkArgs(new String[] {"NMS_BE_PORT", "3000"});
        assertEquals(6, out.length);
        assertArrayEquals(new String[] {"NMS_BE_PORT", port("NMS_BE_PORT")}, new String[] {out[4], out[5]});
        for (int i = 0; i < 4; i += 2) {
            assertTrue(out[i].equals("WEBCONTAINER_PORT") || out[i].equals("WEBSERVER_PORT"));
            assertEquals(port(out[i]), out[i + 1]);
        }
        // The two leading keys must differ, so each missing key appears exactly once.
        assertFalse(out[0].equals(out[2]));
    }

    @Test
    public void refusesWhenAServerAnswersOnTheWebPort() throws Exception {
        int webPort = Integer.parseInt(StartupUtil.getServerPort("."));
        // An HTTP server on the web port answers requests, which brings the "already running"
        // message rather than the message for a plain busy port.
        HttpServer server = HttpServer.create(new InetSocketAddress(webPort), 0);
        server.start();
        try {
            assertFalse(new PortChecker().canStartServer());
            assertTrue(captured.toString().contains("already running using the WebServer port " + webPort));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusesWhenAnotherApplicationHoldsTheWebPort() throws Exception {
        int webPort = Integer.parseInt(StartupUtil.getServerPort("."));
        // A bare socket accepts connections but sends no HTTP reply, so the generic TCP port
        // message is expected instead.
        ServerSocket silent = new ServerSocket(webPort);
        try {
            assertFalse(new PortChecker().canStartServer());
            assertTrue(captured.toString().contains(StartupUtil.getString("opmanager.startup.tcpport") + " " + webPort));
        } finally {
            silent.close();
        }
    }

    @Test
    public void serviceModeReportsOnlyTheFirstBusyPort() throws Exception {
        // In service mode, with both the BE port and the Tomcat shutdown port held, only the BE
        // port is reported.
        NmsMainBE.service = "true";
        ServerSocket be = new ServerSocket(Integer.parseInt(port("NMS_BE_PORT")));
        ServerSocket shutdown = new ServerSocket(Integer.parseInt(port("TOMCAT_SHUTDOWNPORT")));
        try {
            assertFalse(new PortChecker().canStartServer());
            String out = captured.toString();
            assertTrue(out.contains(StartupUtil.getString("opmanager.startup.beport") + " " + port("NMS_BE_PORT")));
            assertFalse(out.contains(StartupUtil.getString("opmanager.startup.tmport")));
        } finally {
            be.close();
            shutdown.close();
        }
    }

    @Test
    public void busyTrapPortOnlyWarns() throws Exception {
        DatagramSocket trap = null;
        try {
            // If something else already holds UDP port 162, the bind fails and trap stays null.
            // The port is busy either way.
            trap = new DatagramSocket(162);
        } catch (Exception alreadyHeld) {
        }
        try {
            assertTrue(new PortChecker().canStartServer());
            String warning = StartupUtil.getString("opmanager.startup.TrapWarningMessage");
            // The warning may be printed after canStartServer returns, so the test polls for up to
            // five seconds.
            for (int i = 0; i < 50 && !captured.toString().contains(warning); i++) {
                Thread.sleep(100);
            }
            assertTrue(captured.toString().contains(warning));
        } finally {
            if (trap != null) {
                trap.close();
            }
        }
    }
}
