/*
 * Drives the client's network map panel through Swing to check what a user sees and does there:
 * symbols, colours, icons, menus, grouping, alarms and adding, editing or deleting maps. Each test
 * starts from the client started by ClientStartTest and a fresh server device that openTheMap puts
 * on ipnet.netmap; deleteTheDevice removes it afterwards. Most steps run on the event thread
 * through invokeAndWait, or through invokeLater when the step opens a dialog that the test thread
 * must then answer. Results that come later are awaited with ClientStartTest.until. The field map
 * is shared state: select, command and mapFunction act on it, and openNewMap and closesBack
 * replace it.
 */
package com.adventnet.nms.startclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.mapui.EditableMap;
import com.adventnet.nms.mapui.MapApplet;
import com.adventnet.nms.mapui.MapGroupComponent;
import com.adventnet.nms.mapui.MapMenuItem;
import com.adventnet.nms.mapui.MapSymbolComponent;
import com.adventnet.nms.mapui.MapSymbolRendererImpl;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.util.CustomClassInterface;
import com.adventnet.nms.util.FormView;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.NmsUtil;

/** The map panel of the client started the README way, on the maps of the server's map database. */
public class MapAppletTest {

    /**
     * The map panel that the test's commands, selections and paints act on; it starts as
     * ipnet.netmap, and openNewMap replaces it with the newly opened map.
     */
    MapApplet map;
    /**
     * Name of this test's device, unique per run and removed again by deleteTheDevice.
     */
    String device;

    @Before
    public void openTheMap() throws Exception {
        // Starts the shared client (or reuses it) before any map panel is looked up.
        ClientStartTest.startClient();
        // The nanoTime suffix keeps each test's device name apart from devices that earlier runs
        // left on the server.
        device = "mapdev" + System.nanoTime();
        // Created with status=1; several tests later assert status 1 or the colour of severity 1
        // for it.
        TopoTestSupport.add(new OpManagerObject(), device, "type=Linux;category=Server;displayName=mapdev;ipAddress=10.5.1.1;status=1");
        map = ipnet(new String[] {device});
    }

    /** The map panel of ipnet.netmap, refreshed until it shows the symbols of those objects. */
    static MapApplet ipnet(final String[] names) throws Exception {
        // changePanel runs on the event thread and must finish before panelList holds the
        // ipnet.netmap panel that is read next.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ClientStartTest.mp.changePanel("ipnet.netmap");
            }
        });
        final MapApplet map = (MapApplet) ClientStartTest.mp.panelList.get("ipnet.netmap");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A Refresh command makes the panel fetch the map again, so symbols of objects
                // added since it was loaded can appear.
                map.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Refresh"));
            }
        });
        // Waits until every name in names has a symbol in the model; a single missing name returns
        // FALSE and the wait goes on.
        ClientStartTest.until(new Callable() {
            public Object call() {
                for (int i = 0; i < names.length; i++) {
                    if (map.getModel().getSymbolByName(names[i]) == null) {
                        return Boolean.FALSE;
                    }
                }
                return Boolean.TRUE;
            }
        });
        return map;
    }

    @After
    public void deleteTheDevice() throws Exception {
        // Removes only the device; maps and alerts made by single tests are cleaned up, if at all,
        // in those tests.
        TopoTestSupport.delete(new String[] {device});
    }

    /**
     * Sends a command string to the current map as an ActionEvent on the event thread and returns
     * once actionPerformed has finished, so it suits only commands that open no modal dialog.
     */
    private void command(final String command) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                map.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
            }
        });
    }

    /** The showing window of that name, or an empty container. */
    static Container window(String name) {
        // Returns a new empty Container when no showing window has that name, so callers can
        // search the result without a null check; a hidden window of the same name is skipped.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].isShowing() && name.equals(windows[i].getName())) {
                return windows[i];
            }
        }
        return new Container();
    }

    /** Scrolls the map so that the symbol shows. */
    private EditableMap scrollTo(final MapSymbolComponent symbol) throws Exception {
        // The EditableMap is looked up inside the current map, so swapping map, as closesBack
        // does, changes which view is scrolled.
        final EditableMap emap = (EditableMap) ClientStartTest.find(map, EditableMap.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // setupScrollBars runs before the values are set, so the scroll bars match the
                // current map size.
                emap.setupScrollBars();
                // eastScroll takes the vertical offset and southScroll the horizontal one, each
                // put 10 pixels before the symbol's corner; for a symbol at x=300, y=200,
                // southScroll becomes 290 and eastScroll 190.
                emap.eastScroll.setValue(symbol.y - 10);
                emap.southScroll.setValue(symbol.x - 10);
            }
        });
        return emap;
    }

    /** A press of the left button on the symbol. */
    private void select(MapSymbolComponent symbol) throws Exception {
        final EditableMap emap = scrollTo(symbol);
        // The press point is 5 pixels inside the symbol's top left corner, in view coordinates:
        // symbol position minus scroll value plus 5. With x=300 and southScroll at 290 it lands at
        // x=15. If the scroll bar cannot reach x-10, the scroll value it really took is
        // subtracted, so the point stays on the symbol.
        final MouseEvent press = new MouseEvent(emap.basicMap, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                symbol.x - emap.southScroll.getValue() + 5, symbol.y - emap.eastScroll.getValue() + 5, 1, false, MouseEvent.BUTTON1);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The press goes straight to each mouse listener of basicMap instead of through
                // the event queue, so the selection is done once invokeAndWait returns.
                MouseListener[] listeners = emap.basicMap.getMouseListeners();
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].mousePressed(press);
                }
            }
        });
    }

    /** A user class run from a map menu: it keeps what it gets. */
    public static class Recorder implements CustomClassInterface {
        /**
         * Static, because the map makes its own Recorder instance; it keeps the last call's
         * properties across tests until the next call overwrites them.
         */
        static Properties[] got;

        public void setProperties(Properties[] props) {
            got = props;
        }
    }

    @Test
    public void aRightClickOnTheDevicePopsUpItsObjectMenuWhichTheMenuBarHolds() throws Exception {
        // The device is selected first so that the later right click acts on a selected symbol.
        MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        select(symbol);
        final EditableMap emap = scrollTo(symbol);
        // A right-button click marked as a popup trigger, placed 5 pixels into the symbol as in
        // select; it is handed to the map directly rather than posted to the queue.
        MouseEvent click = new MouseEvent(emap.basicMap, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK,
                symbol.x - emap.southScroll.getValue() + 5, symbol.y - emap.eastScroll.getValue() + 5, 1, true, MouseEvent.BUTTON3);
        map.mouseClicked(click);
        // The popup may show after mouseClicked returns, so the test waits for its Managed Object
        // Properties item.
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(popupItem("Managed Object Properties") != null);
            }
        });
        javax.swing.JMenu deviceMenu = null;
        // Finds the menu titled devicemenu; if several menus have that title, the last one is
        // kept.
        for (int i = 0; i < ClientStartTest.mp.menuBar.getMenuCount(); i++) {
            if ("devicemenu".equals(ClientStartTest.mp.menuBar.getMenu(i).getText())) {
                deviceMenu = ClientStartTest.mp.menuBar.getMenu(i);
            }
        }
        assertTrue(deviceMenu.isEnabled());
        // Hides the popup again so its items are not found by later searches of showing windows.
        popupItem("Managed Object Properties").getParent().setVisible(false);
    }

    /** The item of that text in a showing popup menu, or null. */
    private static JMenuItem popupItem(String text) {
        // Looks only in showing windows, and only in the first JPopupMenu that
        // ClientStartTest.find returns for each of them; items of other popups in the same window
        // are not searched.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // Hidden windows give a null popup, which ends the inner loop at once.
            JPopupMenu popup = windows[i].isShowing() ? (JPopupMenu) ClientStartTest.find(windows[i], JPopupMenu.class) : null;
            for (int j = 0; popup != null && j < popup.getComponentCount(); j++) {
                if (popup.getComponent(j) instanceof JMenuItem && text.equals(((JMenuItem) popup.getComponent(j)).getText())) {
                    return (JMenuItem) popup.getComponent(j);
                }
            }
        }
        return null;
    }

    @Test
    public void theMostSevereDevicesComeFirstAndShowTheirStatusAsToolTip() throws Exception {
        // Orders the symbols by status, answering the dialog with "status".
        mapFunction("orderBy", null, "status");
        // Switches the symbols' tool tip to show their status.
        mapFunction("toolTip", null, "status");
        // After ordering, the first symbol is expected to have status 1, the device's status.
        MapSymbolComponent first = (MapSymbolComponent) map.getModel().getSymbols().firstElement();
        assertEquals(1, first.getStatus());
        EditableMap emap = scrollTo(first);
        // A mouse-moved event 5 pixels inside the first symbol, in view coordinates, asks basicMap
        // which tool tip it would show there.
        MouseEvent over = new MouseEvent(emap.basicMap, MouseEvent.MOUSE_MOVED, 0, 0,
                first.x - emap.southScroll.getValue() + 5, first.y - emap.eastScroll.getValue() + 5, 0, false);
        assertEquals("1", emap.basicMap.getToolTipText(over));
        // Puts the tool tip back to the label, because the shared map panel keeps this setting for
        // later tests.
        map.editToolTipText("label");
    }

    @Test
    public void aUserClassGetsTheSelectedDevice() throws Exception {
        select(map.getModel().getSymbolByName(device));
        // The text after INVOKE_CLASS: names the class, then a query whose ${objName} and
        // ${status} the map fills from the selected symbol; the asserts expect the device name and
        // "1".
        command("INVOKE_CLASS:" + Recorder.class.getName() + "?device=${objName}&status=${status}");
        // One selected symbol gives one Properties entry.
        assertEquals(1, Recorder.got.length);
        assertEquals(device, Recorder.got[0].getProperty("device"));
        assertEquals("1", Recorder.got[0].getProperty("status"));
    }

    /** The colour of the middle of the symbol as the map draws it. */
    private int colourOf(MapSymbolComponent symbol) throws Exception {
        final EditableMap emap = scrollTo(symbol);
        // The image has the size of basicMap, so the view coordinates from scrollTo address it
        // directly.
        final BufferedImage image = new BufferedImage(emap.basicMap.getWidth(), emap.basicMap.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Paints on the event thread into the off-screen image, so what is read back is
                // what the map would draw.
                emap.basicMap.paint(image.getGraphics());
            }
        });
        // Reads the pixel at the symbol's centre: its view position plus half its width and
        // height. A 40 by 30 symbol at x=300, y=200 with scroll values 290 and 190 gives pixel
        // (30, 25).
        return image.getRGB(symbol.x - emap.southScroll.getValue() + symbol.width / 2, symbol.y - emap.eastScroll.getValue() + symbol.height / 2);
    }

    @Test
    public void theMapShowsTheDeviceInItsStatusColour() throws Exception {
        MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        // The symbol's label joins the device's displayName and ipAddress with an ampersand.
        assertEquals("mapdev&10.5.1.1", symbol.getLabel());
        // Status 1 from openTheMap is compared against the renderer's colour for severity 1.
        assertEquals(MapSymbolRendererImpl.getColor(1).getRGB(), colourOf(symbol));
    }

    @Test
    public void aStatusChangeOnTheServerRecoloursTheDevice() throws Exception {
        final MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        // The target status always differs from the current one: 3 becomes 2, anything else
        // becomes 3.
        final int status = symbol.getStatus() == 3 ? 2 : 3;
        // the device's status tester may set its own status meanwhile, so the server's update is made again until the symbol shows it
        ClientStartTest.until(new Callable() {
            public Object call() throws Exception {
                if (symbol.getStatus() != status) {
                    // The update is sent only while the symbol still shows another status, and the
                    // check is repeated on each pass of the wait.
                    TopoTestSupport.topo().updateStatus(device, status);
                }
                return Boolean.valueOf(symbol.getStatus() == status);
            }
        });
        // The expected colour comes from the status the symbol has now, the one the wait just
        // confirmed.
        assertEquals(MapSymbolRendererImpl.getColor(symbol.getStatus()).getRGB(), colourOf(symbol));
    }

    @Test
    public void anIconTheServersMapIconDataGivesTheDevicesTypeIsPushedToItsSymbolAndResetWhenTheTypeIsRemoved() throws Exception {
        final MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        // A unique icon path, so the server's change cannot be confused with an icon already set
        // for this type.
        String icon = "images/" + symbol.getType() + System.nanoTime() + ".png";
        Path iconData = Paths.get("conf", "mapIcon.data");
        // The file's bytes are kept so the finally block can put them back exactly, even if the
        // wait fails.
        byte[] before = Files.readAllBytes(iconData);
        try {
            // Appends a line mapping the symbol's type to the new icon after the trimmed old
            // content; the server is expected to notice the changed file and push the icon to the
            // symbol.
            Files.write(iconData, (new String(before).trim() + "\n" + symbol.getType() + "=" + icon + "\n").getBytes());
            ClientStartTest.until(iconIs(symbol, icon));
        } finally {
            // Restoring the file removes the type's line again, and the test then waits for the
            // symbol's iconName to go back to the string "null".
            Files.write(iconData, before);
        }
        ClientStartTest.until(iconIs(symbol, "null"));
    }

    @Test
    public void aSymbolShowsItsIconOfImagesElseTheIconOfItsTypeInMapIconData() throws Exception {
        MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        // An iconName is read from the images directory, so the symbol's centre must match the
        // centre of that file.
        symbol.setParameter("iconName", "deviceicons/router.png");
        assertEquals(centre("deviceicons/router.png"), colourOf(symbol));
        // With iconName "null" and type Node, the symbol falls back to the iconName that the
        // client's mapIconDataReader gives for Node.
        symbol.setParameter("iconName", "null");
        symbol.setParameter("type", "Node");
        assertEquals(centre((String) com.adventnet.nms.util.NmsClientUtil.mapIconDataReader.getPropertiesForType("Node").get("iconName")), colourOf(symbol));
    }

    /** The colour of the middle of the image file of images/. */
    private static int centre(String icon) throws Exception {
        // The icon path is relative to the images directory in the working directory.
        BufferedImage image = javax.imageio.ImageIO.read(new java.io.File("images", icon));
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
    }

    @Test
    public void aMapWithoutBackgroundIsSavedWithNoneAndTheStatusBarSaysSo() throws Exception {
        // openNewMap also makes map point to the new map, so the title and the Save click act on
        // it.
        final String name = openNewMap("save");
        map.getModel().setTitle(name);
        // Save asks for confirmation, which the Yes click answers.
        click("Save");
        click("Yes");
        ClientStartTest.until(new Callable() {
            public Object call() throws Exception {
                // The row must have no background image and a label equal to its name column.
                return Boolean.valueOf(TopoTestSupport.count("select count(*) from MapDB where label = name and backgroundImage is null and name = ?", name) == 1);
            }
        });
        ClientStartTest.until(new Callable() {
            public Object call() {
                // The status bar is checked separately, because it may change after the database
                // row is stored.
                return Boolean.valueOf(("Map saved: " + name).equals(NmsUiAPI.statusLabel.getText()));
            }
        });
    }

    @Test
    public void findSelectsTheSymbolsWhoseLabelHoldsTheText() throws Exception {
        final MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        click("Find");
        // The full label is typed into the Find dialog, so at least the device's own symbol must
        // match.
        answer(symbol.getLabel());
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(symbol.getSelected() && map.selectedSymbols.contains(symbol));
            }
        });
        // Every selected symbol, not only the device's, must have a label that contains the
        // searched text.
        for (int i = 0; i < map.selectedSymbols.size(); i++) {
            assertTrue(((MapSymbolComponent) map.selectedSymbols.elementAt(i)).getLabel().indexOf(symbol.getLabel()) >= 0);
        }
    }

    @Test
    public void selectAllSelectsEveryObjectOfTheMap() throws Exception {
        // Takes the objects before the click; each of them must be in selectedSymbols and marked
        // selected.
        final java.util.Vector all = map.getModel().getMapObjects(true, true, true);
        click("SelectAll");
        ClientStartTest.until(new Callable() {
            public Object call() {
                boolean selected = map.selectedSymbols.containsAll(all);
                for (int i = 0; i < all.size(); i++) {
                    selected = selected && ((MapSymbolComponent) all.elementAt(i)).getSelected();
                }
                return Boolean.valueOf(selected);
            }
        });
    }

    @Test
    public void relayoutPutsASymbolMovedAwayBackAmongTheOthers() throws Exception {
        final MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        // Moving the symbol far off and anchoring it checks that relayout places even an anchored
        // symbol back among the others.
        symbol.x = 5000;
        symbol.y = 5000;
        symbol.setAnchored(true);
        click("Relayout Map");
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(symbol.x < 5000 && symbol.y < 5000);
            }
        });
        // Each view symbol's "x,y" string is added to a set; add returns false for a place already
        // taken, so any two symbols at the same spot fail the test.
        java.util.Vector symbols = map.getModel().getViewSymbols();
        java.util.HashSet places = new java.util.HashSet();
        for (int i = 0; i < symbols.size(); i++) {
            MapSymbolComponent s = (MapSymbolComponent) symbols.elementAt(i);
            assertTrue(places.add(s.x + "," + s.y));
        }
    }

    private static Callable iconIs(final MapSymbolComponent symbol, final String icon) {
        return new Callable() {
            public Object call() {
                // Compares with equals, so a missing iconName property never matches, not even the
                // string "null".
                return Boolean.valueOf(icon.equals(symbol.getProperty("iconName")));
            }
        };
    }

    @Test
    public void aClickedDeviceShowsItsPropertiesAndIsUnmanaged() throws Exception {
        MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        select(symbol);
        assertTrue(symbol.getSelected());
        // Devices start managed, so UnManage has something to change.
        assertEquals("true", symbol.getUserProperty("managed"));
        command("Managed Object Properties");
        ClientStartTest.until(new Callable() {
            public Object call() {
                // The properties window is found by its name ListObjectProp; until it shows,
                // window gives an empty container and the search finds no table.
                JTable table = (JTable) ClientStartTest.find(window("ListObjectProp"), JTable.class);
                for (int i = 0; table != null && i < table.getRowCount(); i++) {
                    // Column 0 holds the property name and column 1 its value.
                    if ("ipAddress".equals(table.getValueAt(i, 0)) && "10.5.1.1".equals(table.getValueAt(i, 1))) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        });
        command("UnManage");
        ClientStartTest.until(new Callable() {
            public Object call() throws Exception {
                // The server's own object must turn unmanaged, not only the client's view of it.
                return Boolean.valueOf(!TopoTestSupport.topo().getByName(device).getManaged());
            }
        });
    }

    @Test
    public void theDevicesNewAlarmAndEventShowInTheTreesPanelsAndTheAlarmIsClearedThenDeletedFromItsMenu() throws Exception {
        // The entity key names this device's alarm, so the alerts checked are only the ones this
        // test raised.
        final String entity = device + "_down";
        // Raises a DEVICE-DOWN event of severity 1 for the device, which also creates the alarm
        // that the asserts read.
        OpManagerServerUtil.generateEvent(device, 1, entity, "Server", "down", "DEVICE-DOWN", device);
        final AlertAPI alerts = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        assertEquals(1, alerts.get(entity).getSeverity());
        assertTrue(rowsOf(showNode("AlertApplet"), 1));
        assertTrue(rowsOf(showNode("EventBrowser"), 1));
        // Returns to the map so the device symbol can be selected before its alarm menu items are
        // used.
        showNode("ipnet.netmap");
        select(map.getModel().getSymbolByName(device));
        click("Clear Alerts");
        ClientStartTest.until(new Callable() {
            public Object call() throws Exception {
                // The alarm is cleared when its severity equals the clear value of SeverityInfo.
                return Boolean.valueOf(alerts.get(entity).getSeverity() == SeverityInfo.getInstance().getClear());
            }
        });
        click("Delete Alerts");
        ClientStartTest.until(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(alerts.get(entity) == null);
            }
        });
        // After deletion the alarm panel lists the device zero times.
        assertTrue(rowsOf(showNode("AlertApplet"), 0));
    }

    /** Selects the tree node and waits until its panel shows. */
    private static String showNode(final String id) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The second argument true is passed with the node id; the wait below then checks
                // that its panel is both the viewed one and showing.
                NmsUiAPI.selectTreeNode(id, true);
            }
        });
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(id.equals(com.adventnet.nms.util.NmsClientUtil.panelBeingViewed) && ((Container) ClientStartTest.mp.panelList.get(id)).isShowing());
            }
        });
        return id;
    }

    /** Whether the table of the panel lists the device that many times, each row's time a date of the client's format within the last minute. */
    private boolean rowsOf(String panel, int rows) throws Exception {
        // Column 1 of the panel's table holds the device name and column 2 its time.
        JTable table = (JTable) ClientStartTest.find((Container) ClientStartTest.mp.panelList.get(panel), JTable.class);
        int found = 0;
        for (int i = 0; i < table.getRowCount(); i++) {
            if (device.equals(table.getValueAt(i, 1))) {
                found++;
                // Parsed with the client's NmsFormatter; a time more than 60000 ms from now fails
                // the assert at once rather than returning false.
                long time = com.adventnet.nms.util.CommonUtil.NmsFormatter.parse((String) table.getValueAt(i, 2)).getTime();
                assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
            }
        }
        // Exact count: with rows 1, two matching rows give false.
        return found == rows;
    }

    /** The enabled item of that text in the menus of the main window's menu bar, or null. */
    private static JMenuItem menuItem(String text) {
        for (int i = 0; i < ClientStartTest.mp.menuBar.getMenuCount(); i++) {
            javax.swing.JMenu menu = ClientStartTest.mp.menuBar.getMenu(i);
            for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                // Disabled items are skipped, and getItem gives null for separators, hence the
                // null check.
                if (menu.getItem(j) != null && menu.getItem(j).isEnabled() && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        return null;
    }

    /** Clicks the enabled menu-bar item, else the showing button, of that text once there is one (a dialog it opens is left waiting). */
    private static void click(final String text) throws Exception {
        // Waits until an item or button of that text exists; a menu item is preferred when both
        // exist.
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(menuItem(text) != null || button(text) != null);
            }
        });
        // The click runs later on the event thread, so a modal dialog it opens does not block the
        // test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                (menuItem(text) != null ? (javax.swing.AbstractButton) menuItem(text) : button(text)).doClick();
            }
        });
        // The empty runnable returns once the queued click has run, or once a modal dialog opened
        // by it processes events in its own loop.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void theSelectedDevicesAlarmsAndEventsAreListedInTheirPanels() throws Exception {
        // The alarm's entity is device + "_down", the same key as in the alarm test.
        OpManagerServerUtil.generateEvent(device, 1, device + "_down", "Server", "down", "DEVICE-DOWN", device);
        select(map.getModel().getSymbolByName(device));
        // List Alerts and then List Events each switch to their panel, which must list only this
        // device.
        command("List Alerts");
        listed("AlertApplet");
        command("List Events");
        listed("EventBrowser");
        // The last listing leaves the tree on the event panel.
        assertEquals("EventBrowser", NmsUiAPI.getCurrentNodeId());
        // Switches back to the map so later steps start from ipnet.netmap.
        showNode("ipnet.netmap");
    }

    @Test
    public void theMapIsGroupedBySizeAndAGroupOpensOnItsMembers() throws Exception {
        final MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        // A group size of 1 puts each symbol in its own group, so the device's group holds only
        // the device.
        mapFunction("groupSize", null, "1");
        try {
            MapGroupComponent group = (MapGroupComponent) map.getModel().getGroupByName(symbol.getGroupName());
            assertEquals(java.util.Arrays.asList(symbol), group.getSymbols());
            // While grouped, the view shows the group in place of its member.
            assertTrue(map.getModel().getViewSymbols().contains(group));
            assertFalse(map.getModel().getViewSymbols().contains(symbol));
            select(group);
            assertTrue(group.getSelected());
            mapFunction("openGroup", group, null);
            // Opening the group makes the view show exactly its members.
            assertEquals(group.getSymbols(), map.getModel().getViewSymbols());
            select(symbol);
            assertTrue(symbol.getSelected());
            // Ungrouping removes the group from the model and shows the symbol in the view again.
            mapFunction("unGroup", group, null);
            assertFalse(map.getModel().groups.contains(group));
            assertTrue(map.getModel().getViewSymbols().contains(symbol));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Grouping is turned off even when an assert fails, since the shared map panel
                    // would keep it for later tests.
                    map.disableGrouping();
                }
            });
        }
    }

    /** Waits until the panel shows, with the device in each row of its table. */
    private void listed(final String panel) throws Exception {
        ClientStartTest.until(new Callable() {
            public Object call() {
                JTable table = (JTable) ClientStartTest.find((Container) ClientStartTest.mp.panelList.get(panel), JTable.class);
                // The panel must be the one viewed and have at least one row; an empty table would
                // otherwise pass the loop unchecked.
                boolean all = panel.equals(com.adventnet.nms.util.NmsClientUtil.panelBeingViewed) && table.getRowCount() > 0;
                for (int i = 0; all && i < table.getRowCount(); i++) {
                    // The loop stops at the first row whose name column is not the device.
                    all = device.equals(table.getValueAt(i, 1));
                }
                return Boolean.valueOf(all);
            }
        });
    }

    @Test
    public void aMapAddedInItsFormIsStoredAndJoinsTheTree() throws Exception {
        final String name = "lab" + System.nanoTime();
        openAddMapForm();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) ClientStartTest.find(form(), JTextField.class)).setText(name);
                JButton[] add = new JButton[1];
                // Searches each child of the form's content pane for a button titled Add Map; if
                // several match, the last one is clicked.
                for (int i = 0; i < form().getContentPane().getComponentCount(); i++) {
                    JButton b = (JButton) ClientStartTest.find((Container) form().getContentPane().getComponent(i), JButton.class);
                    if (b != null && b.getText().equals("Add Map")) {
                        add[0] = b;
                    }
                }
                add[0].doClick();
            }
        });
        // The name typed is stored with ".netmap" appended.
        assertEquals(1, TopoTestSupport.count("select count(*) from MapDB where name = ?", name + ".netmap"));
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(NmsUiAPI.getTreeNodeProperties(name + ".netmap") != null);
            }
        });
        // The tree node shows the name as typed, without the suffix.
        assertEquals(name, NmsUiAPI.getTreeNodeProperties(name + ".netmap").getProperty("TREE-NAME"));
    }

    @Test
    public void theDevicesCategoryMapOpensInTheSameWindowThenInANewOneWhoseClosingLeavesTheMainWindowAsItWas() throws Exception {
        // a category new to the server: its map is made after the client started, and the server tells the client of it
        final String mapName = "Cat" + System.nanoTime() + ".netmap";
        OpManagerObject mo = (OpManagerObject) TopoTestSupport.topo().getByName(device);
        // The category is the part of mapName before the first dot; "Cat123.netmap" gives
        // "Cat123".
        mo.setCategory(mapName.substring(0, mapName.indexOf('.')));
        // Saving the changed category is what makes the server create the category's map and
        // announce it to the client.
        TopoTestSupport.topo().updateObject(mo, true, true);
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(MapApplet.doesTheMapExist(mapName));
            }
        });
        // A menu item whose submap action opens the category map in the main window.
        final MapMenuItem category = new MapMenuItem("Category");
        category.setApplet(map);
        category.addAction("submap", mapName);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                category.actions(null);
            }
        });
        ClientStartTest.until(new Callable() {
            public Object call() {
                MapApplet sub = (MapApplet) ClientStartTest.mp.panelList.get(mapName);
                // The sub map must be registered, showing and holding the device's symbol.
                return Boolean.valueOf(sub != null && sub.isShowing() && sub.getModel().getSymbolByName(device) != null);
            }
        });
        // Shows ipnet.netmap again, so the main window has it in view before the map opens in its
        // own window.
        ipnet(new String[] {device});
        category.addAction("newWindow", mapName);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Runs only the newWindow action, with the map name as its argument.
                category.action(null, "newWindow", mapName);
            }
        });
        closesBack(mapName);
    }

    /**
     * The map shows in a window of its own, where a selected device leaves the main window's menus as they are; closing that
     * window brings the map back among the main window's panels, which shows ipnet.netmap as it did.
     */
    private void closesBack(String mapName) throws Exception {
        // window gives an empty container when no showing window has the map's name, so the
        // instanceof check also fails then.
        assertTrue(window(mapName) instanceof NmsExternalFrame);
        final NmsExternalFrame frame = (NmsExternalFrame) window(mapName);
        final MapApplet sub = (MapApplet) ClientStartTest.mp.panelList.get(mapName);
        assertTrue(frame.isAncestorOf(sub) && sub.isShowing());
        String menus = menus();
        MapApplet main = map;
        // map is swapped for the sub map only while select runs, because select scrolls and clicks
        // inside map; it is restored right after.
        map = sub;
        select(sub.getModel().getSymbolByName(device));
        map = main;
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The menu titles are read in the same event-thread run as the close, so they show
                // the state left by the selection in the detached window.
                shown[0] = menus();
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertEquals(menus, shown[0]);
        ClientStartTest.until(new Callable() {
            public Object call() {
                // After closing, the sub map must be back inside the main window.
                return Boolean.valueOf(!frame.isShowing() && ClientStartTest.mp.isAncestorOf(sub));
            }
        });
        // Lets events queued by the close run before checking that ipnet.netmap shows again.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertTrue(((MapApplet) ClientStartTest.mp.panelList.get("ipnet.netmap")).isShowing());
    }

    /** The titles of the main window's menus. */
    private static String menus() {
        // Joins each menu title followed by a comma, so "File,View," is compared as one string.
        String menus = "";
        for (int i = 0; i < ClientStartTest.mp.menuBar.getMenuCount(); i++) {
            menus += ClientStartTest.mp.menuBar.getMenu(i).getText() + ",";
        }
        return menus;
    }

    @Test
    public void theMapsTreeNodeOpensItInADetachedWindow() throws Exception {
        int row = 0;
        // Walks the tree rows until the node whose ID attribute is ipnet.netmap; its row is then
        // clicked.
        while (!"ipnet.netmap".equals(((com.adventnet.nms.util.XMLNode) ClientStartTest.mp.tree.getPathForRow(row).getLastPathComponent()).getAttribute("ID"))) {
            row++;
        }
        java.awt.Rectangle bounds = ClientStartTest.mp.tree.getRowBounds(row);
        // A right-button release marked as a popup trigger, 5 pixels inside the node's row.
        final MouseEvent release = new MouseEvent(ClientStartTest.mp.tree, MouseEvent.MOUSE_RELEASED, 0, InputEvent.META_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK,
                bounds.x + 5, bounds.y + 5, 1, true, MouseEvent.BUTTON3);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MouseListener[] listeners = ClientStartTest.mp.tree.getMouseListeners();
                for (int i = 0; i < listeners.length; i++) {
                    // Only listeners of type LogoToolbarMouseListener get the release, so other
                    // tree listeners do not react.
                    if (listeners[i] instanceof LogoToolbarMouseListener) {
                        listeners[i].mouseReleased(release);
                    }
                }
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The popup opened by the release holds the item that detaches the map.
                popupItem("Open in Detached Window").doClick();
            }
        });
        closesBack("ipnet.netmap");
    }

    @Test
    public void aMapWithoutANameIsRefused() throws Exception {
        // Counts every map row (name like "%") to check that the refused add stores nothing.
        final int maps = TopoTestSupport.count("select count(*) from MapDB where name like ?", "%");
        openAddMapForm();
        // Add Map is clicked later on the event thread, so the test thread can press OK on the
        // message it raises.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                find(form(), "Add Map").doClick();
            }
        });
        click("OK");
        // The refusal leaves the form open; it is then disposed so later tests do not find it.
        assertTrue(form().isShowing());
        form().dispose();
        assertEquals(maps, TopoTestSupport.count("select count(*) from MapDB where name like ?", "%"));
    }

    /** A map of the server put on the tree and opened from it. */
    private String openNewMap(String prefix) throws Exception {
        // The map name is the prefix, nanoTime and ".netmap"; the map's label is the bare prefix.
        final String name = prefix + System.nanoTime() + ".netmap";
        ((MapAPI) NmsUtil.getAPI("MapAPI")).saveMap(name, prefix);
        // Registers the label for the new name before the map is added to the tree.
        MapApplet.updateMapNameVsLabel(name, prefix);
        map.addToTree(name);
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(NmsUiAPI.getTreeNodeProperties(name) != null);
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ClientStartTest.mp.changePanel(name);
            }
        });
        // From here on map is the new map's panel for the rest of the test.
        map = (MapApplet) ClientStartTest.mp.panelList.get(name);
        final String label = prefix;
        ClientStartTest.until(new Callable() {
            public Object call() {
                // The model may load after the panel shows, so the wait checks for a model whose
                // title is the label.
                return Boolean.valueOf(map.getModel() != null && label.equals(map.getModel().getTitle()));
            }
        });
        return name;
    }

    @Test
    public void aMapsLabelEditedInItsPropertyFormIsSavedAndRenamesItsNode() throws Exception {
        final String name = openNewMap("edit");
        final MapMenuItem properties = new MapMenuItem("Properties");
        properties.setApplet(map);
        properties.addAction("function", "properties");
        // invokeLater, because the properties function opens a form that the test thread fills in.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                properties.actions(null);
            }
        });
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(form() != null);
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                java.util.Vector all = new java.util.Vector();
                collect(form(), all);
                ((JTextField) all.elementAt(1)).setText("edited");
                find(form(), "OK").doClick();
            }
        });
        // The model's title changes at once when OK is pressed on the event thread.
        assertEquals("edited", map.getModel().getTitle());
        assertEquals(1, TopoTestSupport.count("select count(*) from MapDB where label = 'edited' and name = ?", name));
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf("edited".equals(NmsUiAPI.getTreeNodeProperties(name).getProperty("TREE-NAME")));
            }
        });
    }

    /**
     * Gathers text fields depth-first in component order, so their indices follow the form's
     * layout.
     */
    private static void collect(Container c, java.util.Vector fields) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (c.getComponent(i) instanceof JTextField) {
                fields.addElement(c.getComponent(i));
            } else if (c.getComponent(i) instanceof Container) {
                collect((Container) c.getComponent(i), fields);
            }
        }
    }

    @Test
    public void aMapOpenedFromTheTreeIsDeleted() throws Exception {
        final String name = openNewMap("old");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // invokeLater, because Delete Map asks for confirmation, which click("Yes")
                // answers.
                map.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Delete Map"));
            }
        });
        click("Yes");
        ClientStartTest.until(new Callable() {
            public Object call() {
                // The map is gone from both the tree and the panel list before the database is
                // checked.
                return Boolean.valueOf(NmsUiAPI.getTreeNodeProperties(name) == null && ClientStartTest.mp.panelList.get(name) == null);
            }
        });
        assertEquals(0, TopoTestSupport.count("select count(*) from MapDB where name = ?", name));
    }

    /** Runs the map menu's function on the symbol, giving the answer asked for (when not null). */
    private void mapFunction(String function, final MapSymbolComponent symbol, final String answer) throws Exception {
        // A menu item built on the fly whose only action is the named function of the current map.
        final MapMenuItem item = new MapMenuItem(function);
        item.setApplet(map);
        item.addAction("function", function);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The symbol may be null for functions that act on the whole map, as orderBy and
                // groupSize do here.
                item.actions(symbol);
            }
        });
        // Only functions that ask something get an answer typed into their dialog.
        if (answer != null) {
            answer(answer);
        }
        // Waits until the event thread has run the function, or until a dialog it opens is
        // processing events.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** Types the answer into the dialog that asks, and presses its OK. */
    private static void answer(final String answer) throws Exception {
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(button("OK") != null);
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) ClientStartTest.find(SwingUtilities.getWindowAncestor(button("OK")), JTextField.class)).setText(answer);
                button("OK").doClick();
            }
        });
    }

    /** The showing button of that text, or null. */
    private static JButton button(String text) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].isShowing()) {
                // Only showing windows are searched, and the first match in window order is
                // returned.
                JButton b = find(windows[i], text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search in component order; a button is returned before its siblings' children
     * are searched.
     */
    private static JButton find(Container c, String text) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (c.getComponent(i) instanceof JButton && text.equals(((JButton) c.getComponent(i)).getText())) {
                return (JButton) c.getComponent(i);
            }
            JButton b = c.getComponent(i) instanceof Container ? find((Container) c.getComponent(i), text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Runs the map's Add New Map command and waits for its form. */
    private void openAddMapForm() throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                map.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Add New Map"));
            }
        });
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(form() != null);
            }
        });
    }

    private static FormView form() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // Returns the first showing FormView; it is null until the form opens, which the waits
            // above rely on.
            if (windows[i].isShowing() && windows[i] instanceof FormView) {
                return (FormView) windows[i];
            }
        }
        return null;
    }
}
