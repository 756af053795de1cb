/*
 * Starts the server the way a user does: a separate java process running in a temporary install
 * folder. The folder's conf is a copy of the working conf, with free ports in Ports.properties and
 * an empty discovery.conf. The tests watch the process from outside: they poll the web port for
 * loginData.properties, read server.log, check exit codes and check that the web port is released.
 * The two nested classes are alternative main classes, one opening the shutdown listener first and
 * one running the licence check once the server has started.
 */
package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import com.adventnet.nms.startnms.NmsMainBE;

/**
 * Starts the server the way a user does, in its own JVM and install folder, on free ports.
 */
public class ServerStartTest {

    /** The server start with the shutdown listener that StartOpManagerJdbc opens behind its licence check. */
    public static class StartWithShutDownListener {
        public static void main(String[] args) {
            StartOpManagerJdbc.listerenForShutDown();
            OpManagerMainBE.main(args);
        }
    }

    /** The server start whose 12-hour licence check runs as soon as the server has started. */
    public static class StartAndCheckLicence {
        public static void main(final String[] args) throws Exception {
            // The server runs on its own thread, so this main can wait for NmsMainBE.isStarted and
            // then run the licence check.
            new Thread() {
                public void run() {
                    OpManagerMainBE.main(args);
                }
            }.start();
            while (!NmsMainBE.isStarted()) {
                Thread.sleep(100);
            }
            // LicenseExpiryChecker is an inner class, so it is created through an
            // OpManagerStatusProcess instance. Here it runs once, on this thread.
            new OpManagerStatusProcess().new LicenseExpiryChecker(null).run();
        }
    }

    private File home;
    private int webPort;

    @Before
    public void installCopy() throws Exception {
        home = Files.createTempDirectory("server").toFile();
        File conf = new File(home, "conf");
        conf.mkdir();
        File[] files = new File("conf").listFiles();
        // Only plain files are copied, so subfolders of conf are left out of the copy.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                Files.copy(files[i].toPath(), new File(conf, files[i].getName()).toPath());
            }
        }
        Properties ports = new Properties();
        String[] keys = {"NMS_BE_PORT", "WEBSERVER_PORT", "WEBCONTAINER_PORT", "TOMCAT_SHUTDOWNPORT"};
        for (int i = 0; i < keys.length; i++) {
            // Each port is found by binding port 0 and released right away, so the child process
            // can bind it. Another process could take it in between.
            ServerSocket free = new ServerSocket(0);
            ports.setProperty(keys[i], String.valueOf(free.getLocalPort()));
            free.close();
        }
        webPort = Integer.parseInt(ports.getProperty("WEBSERVER_PORT"));
        ports.store(new FileOutputStream(new File(conf, "Ports.properties")), null);
        Files.write(new File(conf, "discovery.conf").toPath(), new byte[0]);
    }

    private Process start(String mainClass) throws Exception {
        // The child JVM gets this JVM's classpath and db.url. It runs in home, so its relative
        // conf paths resolve to the copy, and all its output goes to server.log.
        return new ProcessBuilder("java", "-Djava.awt.headless=true", "-Ddb.url=" + System.getProperty("db.url"), "-cp", System.getProperty("java.class.path"), mainClass, "NMS_BE_PORT", "2000")
                .directory(home).redirectErrorStream(true).redirectOutput(new File(home, "server.log")).start();
    }

    private String portNumber() throws Exception {
        Properties login = new Properties();
        login.load(new FileInputStream(new File(home, "conf/loginData.properties")));
        return login.getProperty("portNumber");
    }

    @Test
    public void serverStartsServesAndStopsOnShutDownDatagram() throws Exception {
        Process server = start(StartWithShutDownListener.class.getName());
        boolean up = false;
        // Up to 600 tries of 100 ms, about 60 seconds. The loop stops early if the process exits.
        for (int i = 0; i < 600 && !up && server.isAlive(); i++) {
            up = new ServerStatusChecker().isServerAlreadyRunning("http://localhost:" + webPort + "/conf/loginData.properties");
            Thread.sleep(100);
        }
        // On failure the message includes the server log.
        assertTrue("server did not come up:\n" + new String(Files.readAllBytes(new File(home, "server.log").toPath())), up);
        // The server is expected to write the web port it used into loginData.properties.
        assertEquals(String.valueOf(webPort), portNumber());

        byte[] text = "ShutDown".getBytes();
        DatagramSocket socket = new DatagramSocket();
        // The "ShutDown" datagram to UDP port 26837 on localhost is what the shutdown listener
        // must act on. The process is then expected to exit with code 0.
        socket.send(new DatagramPacket(text, text.length, InetAddress.getByName("localhost"), 26837));
        socket.close();
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
        assertFalse(new PortChecker().isTCPPortOccupied(webPort));
    }

    @Test
    public void theLicenceCheckStopsTheServerAsTheEvaluationIsOver() throws Exception {
        Process server = start(StartAndCheckLicence.class.getName());
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
        // The licence check must log its shutdown message, exit with code 0 and release the web
        // port.
        assertTrue(new String(Files.readAllBytes(new File(home, "server.log").toPath())).contains("License Expired... Shutting down the server"));
        assertFalse(new PortChecker().isTCPPortOccupied(webPort));
    }

    @Test
    public void jdbcStartStopsAtTheLicenceCheck() throws Exception {
        String before = portNumber();
        Process start = start(StartOpManagerJdbc.class.getName());
        assertTrue(start.waitFor(60, TimeUnit.SECONDS));
        // Exit code 1, the log line and an unchanged portNumber show that the start stopped at the
        // licence check before loginData.properties was rewritten.
        assertEquals(1, start.exitValue());
        assertTrue(new String(Files.readAllBytes(new File(home, "server.log").toPath())).contains("No valid licence"));
        assertEquals(before, portNumber());
    }
}
