/*
 * Drives the client's Swing screens against the running server, which RequestSenderTest.start
 * brings up once. Each test opens a screen, has it fetch its data, edits a table model or field,
 * clicks a button found by its label, and checks the result in the topology or with a numbered
 * request. Screens fill asynchronously, so row and until poll for up to about ten seconds. find
 * and click locate components by their position in a depth-first walk of the component tree.
 * Devices are created with a System.nanoTime suffix and deleted at the end of their test.
 */
package com.adventnet.nms.startclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.client.AddNewDevice;
import com.adventnet.me.opmanager.client.AddNewDeviceType;
import com.adventnet.me.opmanager.client.ConfigureNotifications;
import com.adventnet.me.opmanager.client.DeviceSettings;
import com.adventnet.me.opmanager.client.DeviceSnapShot;
import com.adventnet.me.opmanager.client.DiscoveryConfiguration;
import com.adventnet.me.opmanager.client.InventoryEntry;
import com.adventnet.me.opmanager.client.OpManagerSettings;
import com.adventnet.me.opmanager.client.SNMPTableView;
import com.adventnet.me.opmanager.client.ServerMapPopulation;
import com.adventnet.me.opmanager.client.StatusPollSettings;
import com.adventnet.me.opmanager.client.TrapParserUI;
import com.adventnet.me.opmanager.client.commlayer.OpManagerClientConnection;
import com.adventnet.me.opmanager.client.util.SetHomePage;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsClientUtil;

/** The product screens of the running client, filled from the server and sending their changes to it. */
public class ScreensTest {

    @BeforeClass
    public static void start() throws Exception {
        // The same start as the request tests, so the client and the session handler begin only
        // once per JVM.
        RequestSenderTest.start();
    }

    /** The n-th component of the type in the container, depth first. */
    static Object find(Container c, Class type, int n) {
        // Components are counted in depth-first order, each parent before its children, so n
        // depends on the layout; null when fewer than n + 1 match.
        java.util.List all = new java.util.ArrayList();
        collect(c, type, all);
        return all.size() > n ? all.get(n) : null;
    }

    private static void collect(Container c, Class type, java.util.List all) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (type.isInstance(c.getComponent(i))) {
                all.add(c.getComponent(i));
            }
            // Swing components are Containers too, so the walk also enters the insides of matched
            // components such as tables and combo boxes.
            if (c.getComponent(i) instanceof Container) {
                collect((Container) c.getComponent(i), type, all);
            }
        }
    }

    static DefaultTableModel table(Container screen, int n) {
        // Casts to DefaultTableModel, so it only serves screens whose tables use that model.
        return (DefaultTableModel) ((JTable) find(screen, JTable.class, n)).getModel();
    }

    static void click(final Container screen, final String text) throws Exception {
        // invokeAndWait runs the search and doClick on the event thread and returns only after the
        // button's action listeners have run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; ; i++) {
                    AbstractButton button = (AbstractButton) find(screen, AbstractButton.class, i);
                    // Buttons are tried in find order, so with duplicate labels only the first is
                    // clicked.
                    if (button.getText().equals(text)) {
                        button.doClick();
                        return;
                    }
                }
            }
        });
    }

    /** The row of the table whose first column (or second, for tables whose first is a check box) is the name, once it is shown. */
    static int row(final DefaultTableModel model, final int column, final String name) throws Exception {
        // A one-element array, so the Runnable can hand back the row it found.
        final int[] found = {-1};
        for (int i = 0; i < 200 && found[0] < 0; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (int r = 0; r < model.getRowCount(); r++) {
                        // Every row is scanned, so if the name appears twice the last row wins.
                        if (name.equals(model.getValueAt(r, column))) {
                            found[0] = r;
                        }
                    }
                }
            });
            // Sleeps 50 ms only while the name is missing: at most 200 tries, about ten seconds,
            // before the assertion fails with the name as its message.
            Thread.sleep(found[0] < 0 ? 50 : 0);
        }
        assertTrue(name, found[0] >= 0);
        return found[0];
    }

    static void until(Callable condition) throws Exception {
        // Same budget as row; the condition is evaluated once more in the assertion, so a success
        // on that last check still passes.
        for (int i = 0; i < 200 && !((Boolean) condition.call()).booleanValue(); i++) {
            Thread.sleep(50);
        }
        assertTrue(((Boolean) condition.call()).booleanValue());
    }

    static OpManagerObject device(String prefix, String props) throws Exception {
        return (OpManagerObject) TopoTestSupport.add(new OpManagerObject(), prefix + System.nanoTime(), props);
    }

    @Test
    public void aDevicesNotificationProfilesAreSaved() throws Exception {
        OpManagerObject device = device("notified", "category=Desktop");
        ConfigureNotifications screen = ConfigureNotifications.getScreenInstance();
        screen.init();
        screen.setSelectOnly(false);
        screen.sendRequest();
        screen.show();
        DefaultTableModel model = table(screen, 0);
        // Column 1 of the device's row takes the profile name, which Save must store on the
        // device.
        model.setValueAt("MailAdmin", row(model, 0, device.getName()), 1);
        click(screen, "Save");
        assertEquals("MailAdmin", ((OpManagerObject) TopoTestSupport.topo().getByName(device.getName())).getProfile());
        screen.setVisible(false);
        TopoTestSupport.delete(new String[] {device.getName()});
    }

    @Test
    public void theDiscoverySettingsShowTheSeedsAndParameters() throws Exception {
        DiscoveryConfiguration screen = DiscoveryConfiguration.getScreenInstance();
        screen.init();
        screen.sendRequest();
        screen.showPanel("Parameters");
        // showPanel("Parameters") is expected to select the second tab, index 1.
        assertEquals(1, ((JTabbedPane) find(screen, JTabbedPane.class, 0)).getSelectedIndex());
        assertEquals("127.0.0.1", table(screen, 0).getValueAt(0, 0));
        // The second table holds name and value pairs; COMMUNITY's value is in column 1.
        assertEquals("public", table(screen, 1).getValueAt(row(table(screen, 1), 0, "COMMUNITY"), 1));
    }

    @Test
    public void aDevicesSnapshotShowsItsPropertiesAndInterfaces() throws Exception {
        OpManagerObject device = device("snapped", "category=Server;displayName=web server");
        IpAddress ip = new IpAddress();
        ip.setParentNode(device.getName());
        TopoTestSupport.add(ip, "IF-" + device.getName(), "ipAddress=10.9.8.6");
        DeviceSnapShot screen = DeviceSnapShot.getScreenInstance();
        // The host name is set before init and sendRequest, which fetch this device's details.
        screen.setHostName(device.getName());
        screen.init();
        screen.clearValues();
        screen.sendRequest();
        DefaultTableModel properties = table(screen, 0);
        assertEquals("web server", properties.getValueAt(row(properties, 0, "displayName"), 1));
        // The interface table has the address in column 1; row only asserts that it appears.
        row(table(screen, 1), 1, "10.9.8.6");
        screen.show();
        // the dialog gives both tables room
        assertTrue(((JTable) find(screen, JTable.class, 0)).getParent().getHeight() > 0);
        assertTrue(((JTable) find(screen, JTable.class, 1)).getParent().getHeight() > 0);
        screen.setVisible(false);
        TopoTestSupport.delete(new String[] {"IF-" + device.getName(), device.getName()});
    }

    @Test
    public void aDevicesNameAndCategoryAreChangedInItsSettings() throws Exception {
        final OpManagerObject device = device("set", "category=Desktop;displayName=before");
        final DeviceSettings screen = DeviceSettings.getScreenInstance();
        // The parameters are set before init, as in the snapshot screen.
        screen.setParameters(device.getName(), "Desktop.netmap");
        screen.init();
        screen.sendRequest();
        screen.showPanel("General");
        final JTextField name = (JTextField) find(screen, JTextField.class, 0);
        // Waits until the fetched name "before" is shown and the category list is filled, so the
        // edit below comes after the screen's own fill.
        until(new Callable() {
            public Object call() {
                return Boolean.valueOf("before".equals(name.getText()) && ((JComboBox) find(screen, JComboBox.class, 0)).getItemCount() > 1);
            }
        });
        // The field and selection are changed on the event thread, like the click that follows.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                name.setText("after");
                ((JComboBox) find(screen, JComboBox.class, 0)).setSelectedItem("Server");
            }
        });
        click(screen, "Save");
        OpManagerObject changed = (OpManagerObject) TopoTestSupport.topo().getByName(device.getName());
        assertEquals("after", changed.getDisplayName());
        assertEquals("Server", changed.getCategory());
        TopoTestSupport.delete(new String[] {device.getName()});
    }

    @Test
    public void aDevicesAssetDetailsAreEdited() throws Exception {
        OpManagerObject device = device("asset", "category=Desktop;displayName=desk");
        InventoryEntry screen = InventoryEntry.getScreenInstance();
        screen.init();
        screen.setMOName(device.getName());
        screen.sendRequest();
        DefaultTableModel model = table(screen, 0);
        model.setValueAt("desk 2", row(model, 0, "displayName"), 1);
        click(screen, "Save");
        assertEquals("desk 2", TopoTestSupport.topo().getByName(device.getName()).getDisplayName());
        TopoTestSupport.delete(new String[] {device.getName()});
    }

    @Test
    public void checkedDevicesBecomeServers() throws Exception {
        OpManagerObject device = device("populated", "category=Desktop");
        ServerMapPopulation screen = ServerMapPopulation.getScreenInstance();
        screen.init();
        screen.sendRequest();
        screen.setVisible(true);
        DefaultTableModel model = table(screen, 0);
        // This table's first column is a check box, so the device name is looked up in column 1
        // and the box set in column 0.
        model.setValueAt(Boolean.TRUE, row(model, 1, device.getName()), 0);
        click(screen, "OK");
        assertFalse(screen.isVisible());
        assertEquals("Server", ((OpManagerObject) TopoTestSupport.topo().getByName(device.getName())).getCategory());
        TopoTestSupport.delete(new String[] {device.getName()});
    }

    @Test
    public void aNewAddressIsDiscoveredAsADevice() throws Exception {
        // A fresh instance, not the shared screen instance, so it is disposed at the end.
        AddNewDevice screen = new AddNewDevice();
        screen.init();
        screen.setVisible(true);
        ((JTextField) find(screen, JTextField.class, 0)).setText("127.0.0.2");
        click(screen, "Add");
        assertFalse(screen.isVisible());
        screen.dispose();
        // Discovery names the new interface "IF-" plus the address, and its parent node is the
        // discovered device.
        IpAddress ip = (IpAddress) TopoTestSupport.topo().getByName("IF-127.0.0.2");
        assertEquals("127.0.0.2", ((TopoObject) TopoTestSupport.topo().getByName(ip.getParentNode())).getIpAddress());
        TopoTestSupport.delete(new String[] {ip.getParentNode(), ip.getName()});
    }

    @Test
    public void aDeviceTypeIsAddedAndDeleted() throws Exception {
        AddNewDeviceType screen = AddNewDeviceType.getScreenInstance();
        screen.init();
        screen.sendRequest();
        OpManagerClientConnection server = OpManagerClientConnection.getInstance();
        Hashtable before = (Hashtable) server.syncSendRequestToServer(308, new Properties()).get("GET_OID_TYPE");
        DefaultTableModel model = table(screen, 0);
        // Half a second passes before Add, so the table has been filled when the new last row is
        // written.
        Thread.sleep(500);
        click(screen, "Add");
        // The suffix is nanoTime modulo 1000, between 0 and 999; a nanoTime ending in 123456 gives
        // ".1.3.6.1.4.1.9.456".
        String oid = ".1.3.6.1.4.1.9." + System.nanoTime() % 1000;
        model.setValueAt(oid, model.getRowCount() - 1, 0);
        model.setValueAt("Cisco Router", model.getRowCount() - 1, 1);
        click(screen, "Save");
        Hashtable after = (Hashtable) server.syncSendRequestToServer(308, new Properties()).get("GET_OID_TYPE");
        assertEquals("Cisco Router", after.get(oid));
        // Exactly one entry is expected to be added by the save.
        assertEquals(before.size() + 1, after.size());
        model.removeRow(row(model, 0, oid));
        click(screen, "Save");
        // Removing the row and saving again must bring back the table read before the test.
        assertEquals(before, server.syncSendRequestToServer(308, new Properties()).get("GET_OID_TYPE"));
    }

    @Test
    public void trapParsersAreAddedChangedAndDeleted() throws Exception {
        TrapParserUI screen = TrapParserUI.getScreenInstance();
        // This screen fetches with fetchValues rather than init and sendRequest.
        screen.fetchValues();
        screen.setVisible(true);
        DefaultTableModel model = table(screen, 0);
        String parser = "parser" + System.nanoTime();
        Thread.sleep(500);
        click(screen, "Add");
        model.setValueAt(parser, model.getRowCount() - 1, 0);
        model.setValueAt("linkDown", model.getRowCount() - 1, 1);
        click(screen, "Save");
        // The row is found again by name before its trap is changed and saved a second time.
        model.setValueAt("linkUp", row(model, 0, parser), 1);
        click(screen, "Save");
        OpManagerClientConnection server = OpManagerClientConnection.getInstance();
        assertEquals("linkUp", ((Hashtable) server.syncSendRequestToServer(310, new Properties()).get("GET_TRAP_PARSERS")).get(parser));
        model.removeRow(row(model, 0, parser));
        click(screen, "Save");
        assertNull(((Hashtable) server.syncSendRequestToServer(310, new Properties()).get("GET_TRAP_PARSERS")).get(parser));
    }

    @Test
    public void aCustomServiceIsAddedAndDeletedInTheSettings() throws Exception {
        OpManagerSettings screen = OpManagerSettings.getScreenInstance();
        screen.init();
        screen.sendRequest();
        screen.showPanel("Services");
        DefaultTableModel services = table(screen, 0);
        String service = "service" + System.nanoTime();
        Thread.sleep(500);
        click(screen, "Add");
        services.setValueAt(service, services.getRowCount() - 1, 0);
        services.setValueAt("8443", services.getRowCount() - 1, 1);
        click(screen, "Save");
        OpManagerClientConnection server = OpManagerClientConnection.getInstance();
        // Request 111 returns the ServiceList, keyed by service name, with PortNo.
        assertEquals("8443", ((Properties) ((Hashtable) server.syncSendRequestToServer(111, new Properties()).get("ServiceList")).get(service)).getProperty("PortNo"));
        services.removeRow(row(services, 0, service));
        click(screen, "Save");
        // Waits for the monitor table, the second table, to show CPUUtilization, then half a
        // second more before checking that the service is gone.
        row(table(screen, 1), 0, "CPUUtilization");
        Thread.sleep(500);
        assertNull(((Hashtable) server.syncSendRequestToServer(111, new Properties()).get("ServiceList")).get(service));
    }

    @Test
    public void theSettingsListEachMonitorOnceAtEachOpening() throws Exception {
        OpManagerSettings screen = OpManagerSettings.getScreenInstance();
        // Request 402 gives the server's list of data collection definitions; two rounds of init
        // and sendRequest must still show each one once.
        Vector definitions = (Vector) OpManagerClientConnection.getInstance().syncSendRequestToServer(402, new Properties()).get("DataCollectionParameters");
        for (int i = 0; i < 2; i++) {
            screen.init();
            screen.sendRequest();
        }
        Thread.sleep(1000);
        assertEquals(definitions.size(), table(screen, 1).getRowCount());
    }

    @Test
    public void anSnmpTableIsReadFromTheDevicesAgent() throws Exception {
        int port = TopoTestSupport.freeUdpPort();
        Process snmpd = TopoTestSupport.snmpd(port, "");
        OpManagerObject device = device("agent", "category=Server;ipAddress=127.0.0.1;snmpport=" + port + ";community=public");
        try {
            SNMPTableView screen = SNMPTableView.getScreenInstance();
            Properties props = new Properties();
            props.setProperty("objName", device.getName());
            props.setProperty("screenTitle", "Interfaces");
            // Columns are given as OID=header pairs separated by semicolons; the model's column 1
            // holds the description and column 2 the type.
            props.setProperty("columns", ".1.3.6.1.2.1.2.2.1.2=Description;.1.3.6.1.2.1.2.2.1.3=Type;");
            screen.sendRequest(props);
            screen.setVisible(true);
            DefaultTableModel model = table(screen, 0);
            assertEquals("24", model.getValueAt(row(model, 1, "lo"), 2));
            assertEquals("Interfaces", screen.getTitle());
            assertEquals("Type", model.getColumnName(2));
        } finally {
            snmpd.destroy();
            TopoTestSupport.delete(new String[] {device.getName()});
        }
    }

    @Test
    public void aDevicesStatusPollingIsChanged() throws Exception {
        OpManagerObject device = device("polled", "category=Desktop;pollInterval=300;statusPollEnabled=true");
        StatusPollSettings screen = StatusPollSettings.getInstance();
        screen.sendRequest();
        screen.setVisible(true);
        DefaultTableModel model = table(screen, 0);
        int row = row(model, 0, device.getName());
        // Column 1 holds the status-poll switch and column 2 the interval as text; after Save, the
        // device's interval reads back as the number 600.
        model.setValueAt(Boolean.FALSE, row, 1);
        model.setValueAt("600", row, 2);
        click(screen, "Save");
        assertEquals(600, TopoTestSupport.topo().getByName(device.getName()).getPollInterval());
        assertFalse(TopoTestSupport.topo().getByName(device.getName()).getStatusPollEnabled());
        TopoTestSupport.delete(new String[] {device.getName()});
    }

    @Test
    public void theHomePageIsSentForTheChosenPanel() throws Exception {
        SetHomePage.showHomePage();
        Container screen = null;
        Window[] windows = Window.getWindows();
        // The showing SetHomePage window is searched for among all windows; if several are
        // showing, the last one is used.
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof SetHomePage && windows[i].isShowing()) {
                screen = windows[i];
            }
        }
        // The combo box is expected to preselect the panel being viewed.
        assertEquals(NmsClientUtil.panelBeingViewed, ((JComboBox) find(screen, JComboBox.class, 0)).getSelectedItem());
        // The home page is written as a file in the user's folder; the test waits for it, checks
        // that it holds the panel name, and deletes it.
        final java.io.File page = new java.io.File("users/" + NmsClientUtil.getUserName() + "/HomePage");
        click(screen, "OK");
        until(new Callable() {
            public Object call() {
                return Boolean.valueOf(page.exists());
            }
        });
        assertEquals(NmsClientUtil.panelBeingViewed, new String(java.nio.file.Files.readAllBytes(page.toPath())));
        page.delete();
    }
}
