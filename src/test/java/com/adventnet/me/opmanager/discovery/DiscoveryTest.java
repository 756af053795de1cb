package com.adventnet.me.opmanager.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.discovery.Discovery;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.topodb.TopoAPI;

/**
 * Discovery of 127.0.0.1 through the registered filter: OpManagerDiscoveryFilter converts the node
 * and OSFinder classifies and adds it, from an SNMP agent (snmpd) or a Telnet banner.
 */
public class DiscoveryTest {

    private String name;
    private TopoAPI api;
    private Process snmpd;
    private ServerSocket banner;

    @Before
    public void clean() throws Exception {
        api = TopoTestSupport.topo();
        name = InetAddress.getByName("127.0.0.1").getCanonicalHostName();
        TopoTestSupport.delete(new String[] {name, "IF-127.0.0.1"});
    }

    @After
    public void stop() throws Exception {
        TopoTestSupport.delete(new String[] {name, "IF-127.0.0.1"});
        // Clearing telnet.port keeps later tests from connecting to this test's closed banner
        // socket.
        System.clearProperty("telnet.port");
        if (snmpd != null) {
            snmpd.destroy();
        }
        if (banner != null) {
            banner.close();
        }
    }

    private void discover(int snmpPort) {
        Properties params = new Properties();
        // Points discovery's SNMP queries at the test agent's port, with a 1-unit timeout and 3
        // retries. A port with no agent makes SNMP fail and leaves the Telnet path.
        params.setProperty("SNMP_PORT", String.valueOf(snmpPort));
        params.setProperty("SNMP_TIMEOUT", "1");
        params.setProperty("SNMP_RETRIES", "3");
        api.setDiscoveryParameters(params);
        Vector seeds = new Vector();
        seeds.add("127.0.0.1");
        // run() is called directly, so discovery of the seed happens on this thread.
        new Discovery(api, seeds).run();
    }

    private void serveBanner(final String text) throws Exception {
        // Backlog 5 lets several probes queue, since every connection gets the same banner.
        banner = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("telnet.port", String.valueOf(banner.getLocalPort()));
        new Thread() {
            public void run() {
                try {
                    for (;;) {
                        Socket client = banner.accept();
                        OutputStream out = client.getOutputStream();
                        out.write(text.getBytes());
                        out.flush();
                        // The connection stays open 200 ms after the flush before it is closed.
                        // The loop ends when stop() closes the server socket and accept throws.
                        Thread.sleep(200);
                        client.close();
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, for an OpManagerObject of the given type.
     * A plain node, or one of another type, keeps it waiting.
     */
    private OpManagerObject device(String type) throws Exception {
        for (int i = 0; i < 100; i++) {
            ManagedObject mo = api.getByName(name);
            if (mo instanceof OpManagerObject && type.equals(mo.getType())) {
                return (OpManagerObject) mo;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no device of type " + type + ": " + api.getByName(name));
    }

    @Test
    public void anAgentWithAWindowsSysDescrMakesAWindowsDesktop() throws Exception {
        int port = TopoTestSupport.freeUdpPort();
        // A sysDescr naming Windows version 5.1 must yield type and OS "Windows XP" in category
        // Desktop.
        snmpd = TopoTestSupport.snmpd(port, "sysDescr Hardware: x86 - Software: Windows Version 5.1 (Build 2600 Uniprocessor Free)\n");
        discover(port);
        OpManagerObject device = device("Windows XP");
        assertEquals("Desktop", device.getCategory());
        assertEquals("Windows XP", device.getOS());
        assertTrue(device.getIsSNMP());
        assertEquals("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller", device.getUClass());
        // The loopback interface is added with status polling off, under the device as parent,
        // with snmpd's ifDescr "lo".
        assertEquals("false", api.getByName("IF-127.0.0.1").getProperties().getProperty("statusPollEnabled"));
        SnmpInterface lo = (SnmpInterface) api.getByName("IF-127.0.0.1");
        assertEquals(name, lo.getParentNode());
        assertEquals("lo", lo.getIfDescr());
    }

    @Test
    public void aWindowsSysDescrWithoutAVersionNumberStillAddsTheDevice() throws Exception {
        int port = TopoTestSupport.freeUdpPort();
        snmpd = TopoTestSupport.snmpd(port, "sysDescr Hardware: x86 - Software: Windows Version\n");
        discover(port);
        ManagedObject mo = null;
        // Only the object's class is awaited here because the type cannot be predicted without a
        // version number.
        for (int i = 0; i < 100 && !((mo = api.getByName(name)) instanceof OpManagerObject); i++) {
            Thread.sleep(100);
        }
        assertEquals("Desktop", ((OpManagerObject) mo).getCategory());
    }

    @Test
    public void withoutAnAgentTheTelnetBannerGivesTheOS() throws Exception {
        serveBanner("Debian GNU/Linux 12\r\nlocalhost login");
        // A free port with no agent forces the banner fallback, so the interface must not be an
        // SnmpInterface.
        discover(TopoTestSupport.freeUdpPort());
        OpManagerObject device = device("Linux");
        assertEquals("Linux", device.getOS());
        assertEquals("Desktop", device.getCategory());
        assertTrue(!(api.getByName("IF-127.0.0.1") instanceof SnmpInterface));
    }

    @Test
    public void aRediscoveredDeviceKeepsItsStoredSettings() throws Exception {
        OpManagerObject stored = new OpManagerObject();
        // Settings are ';'-separated key=value pairs.
        TopoTestSupport.add(stored, name, "ipAddress=127.0.0.1;type=Linux;OS=Linux;category=Server;displayName=Build box;profile=Admins;encoding=UTF-8");
        serveBanner("Welcome to Microsoft Telnet Service\r\nlogin");
        discover(TopoTestSupport.freeUdpPort());
        // The banner changes type and OS to WindowsNT, while the stored display name, profile and
        // category must survive rediscovery.
        OpManagerObject device = device("WindowsNT");
        assertEquals("WindowsNT", device.getOS());
        assertEquals("Build box", device.getDisplayName());
        assertEquals("Admins", device.getProfile());
        assertEquals("Server", device.getCategory());
    }
}
