/*
 * Drives the running client's map and tree menu actions through ClientScreensWrapper and checks
 * their effects on screen, in the client's map model and tree, and in the database tables counted
 * through TopoTestSupport. The tests share one business view of two devices, built once by start.
 * Each action goes through invoke, which parses a query string into Properties and runs it on its
 * own thread. The helpers open, answer and choose then select symbols, close the confirmation
 * dialogs and pick files, so that each test reads as a sequence of menu actions and their
 * outcomes.
 */
package com.adventnet.nms.startclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.client.DeviceSnapShot;
import com.adventnet.me.opmanager.client.custommaps.AddCustomMap;
import com.adventnet.me.opmanager.client.custommaps.AddLink;
import com.adventnet.me.opmanager.client.custommaps.ConfigureObject;
import com.adventnet.me.opmanager.client.wrapper.ClientScreensWrapper;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.mapui.DefaultMapModel;
import com.adventnet.nms.mapui.EditableMap;
import com.adventnet.nms.mapui.MapLinkComponent;
import com.adventnet.nms.mapui.MapApplet;
import com.adventnet.nms.mapui.MapClientAPI;
import com.adventnet.nms.mapui.MapSymbolComponent;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.tree.DeviceDB;
import com.adventnet.nms.util.ConsumeKnownEvents;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.XMLNode;

/** The map and tree menu actions of the running client (ClientScreensWrapper), on a business view of two devices. */
public class ClientScreensWrapperTest {

    /**
     * These static names outlive one run of the class. If the class runs again in the same JVM,
     * the guard in start reuses the view and devices instead of making new ones.
     */
    static String view, first, second;

    /**
     * ScreensTest.start is called before the guard, so it runs on every call, while the devices
     * and the view are made only once.
     */
    @BeforeClass
    public static void start() throws Exception {
        ScreensTest.start();
        if (view != null) {
            return;
        }
        first = ScreensTest.device("viewed", "category=Desktop;type=Linux").getName();
        second = ScreensTest.device("viewed", "category=Desktop;type=Linux").getName();
        // The view is made with ipnet.netmap selected as the current tree node, since addView
        // builds from the selected node.
        select("ipnet.netmap");
        view = addView(new String[] {first, second});
    }

    /** The map of a new business view of the devices, made from the selected node, once it has joined the tree. */
    static String addView(String[] devices) throws Exception {
        invoke("AddCustomMap");
        AddCustomMap screen = AddCustomMap.getScreenInstance();
        // nanoTime keeps view names distinct across runs against the same database.
        String name = "view" + System.nanoTime();
        ((JTextField) ScreensTest.find(screen, JTextField.class, 0)).setText(name);
        DefaultTableModel table = ScreensTest.table(screen, 0);
        for (int i = 0; i < devices.length; i++) {
            // Ticks column 0 of the row found by the device's name, passed with column 1.
            table.setValueAt(Boolean.TRUE, ScreensTest.row(table, 1, devices[i]), 0);
        }
        ScreensTest.click(screen, "OK");
        // The tree ID is the typed name plus "_bview.netmap". For example, "view42" gives
        // "view42_bview.netmap", and that ID is both what the wait looks for and what is returned.
        final String map = name + "_bview.netmap";
        ScreensTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(NmsUiAPI.getTreeNodeProperties(map) != null);
            }
        });
        return map;
    }

    /** Runs the menu action "screenName=...&..." on a thread of its own, as a menu does. */
    static void invoke(final String params) throws Exception {
        // A fresh wrapper is made for each action, so no state is carried from one action to the
        // next.
        final ClientScreensWrapper wrapper = new ClientScreensWrapper();
        // The action runs off the test thread, so that thread stays free to close any dialog the
        // action shows, through answer or choose.
        new Thread() {
            public void run() {
                // The leading "?screenName=" forms a query string. For example,
                // invoke("RemoveLink&name=L1") passes "?screenName=RemoveLink&name=L1" to
                // ConsumeKnownEvents.getParameters.
                wrapper.setProperties(new Properties[] {ConsumeKnownEvents.getParameters("?screenName=" + params)});
            }
        }.start();
        // A fixed pause gives the action time to start. Callers that fetch a screen instance
        // straight after invoke depend on it.
        Thread.sleep(500);
    }

    static void select(final String node) throws Exception {
        // The tree selection is made on the event dispatch thread, and the method returns only
        // after it has run there.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                NmsUiAPI.selectTreeNode(node, true);
            }
        });
    }

    /** The model of the view, shown by its map panel, with the symbols of the names selected. */
    static DefaultMapModel open(String[] selected) throws Exception {
        // Selecting the view's node makes its map panel load. The wait that follows treats the map
        // as ready only when the canvas exists, its model carries the view's name, and the first
        // device's symbol is in it.
        select(view);
        ScreensTest.until(new Callable() {
            public Object call() {
                MapApplet map = MapClientAPI.getInstance().getMapCanvas(view);
                return Boolean.valueOf(map != null && map.getModel() != null && view.equals(map.getModel().getName()) && map.getModel().getSymbolByName(first) != null);
            }
        });
        DefaultMapModel model = MapClientAPI.getInstance().getMapCanvas(view).getModel();
        // The symbols go into the vector in the order of the names given, so open(new String[]
        // {second, first}) puts second first. An empty array passes an empty vector.
        Vector symbols = new Vector();
        for (int i = 0; i < selected.length; i++) {
            symbols.addElement(model.getSymbolByName(selected[i]));
        }
        model.setSelectedSymbols(symbols);
        return model;
    }

    /** Closes the showing message or question whose text starts so, with the button of that text. */
    static void answer(final String text, final String button) throws Exception {
        // A one-element array lets the anonymous Callable record the dialog it finds.
        final JDialog[] shown = new JDialog[1];
        ScreensTest.until(new Callable() {
            public Object call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    // Only showing windows are searched, since hidden ones can still be listed by
                    // Window.getWindows. String.valueOf allows for a message that is not a String.
                    JOptionPane pane = windows[i].isShowing() ? (JOptionPane) ScreensTest.find((Container) windows[i], JOptionPane.class, 0) : null;
                    if (pane != null && String.valueOf(pane.getMessage()).startsWith(text)) {
                        // The loop does not stop at a match, so with several matching dialogs the
                        // last one listed is the one clicked. The window is cast to JDialog, so
                        // the match must sit in a dialog.
                        shown[0] = (JDialog) windows[i];
                    }
                }
                return Boolean.valueOf(shown[0] != null);
            }
        });
        ScreensTest.click(shown[0], button);
    }

    @Test
    public void aNewBusinessViewJoinsTheTreeWithItsDevices() throws Exception {
        // The new view sits under BusinessView.netmap even though ipnet.netmap was the selected
        // node, and it has one MapSymbol row for each of its two devices.
        assertEquals("BusinessView.netmap", NmsUiAPI.getTreeNodeProperties(view).getProperty("PARENT"));
        assertEquals(2, TopoTestSupport.count("select count(*) from MapSymbol where mapName = ?", view));
    }

    @Test
    public void aLinkIsAddedBetweenTwoSelectedSymbolsOnly() throws Exception {
        // With a single symbol selected, AddLink refuses with a message. Only after both symbols
        // are selected does it open its screen.
        open(new String[] {first});
        invoke("AddLink");
        answer("Select two symbols to link.", "OK");
        open(new String[] {first, second});
        invoke("AddLink");
        AddLink screen = AddLink.getScreenInstance();
        ((JTextField) ScreensTest.find(screen, JTextField.class, 0)).setText("uplink");
        ScreensTest.click(screen, "OK");
        // Exactly one row must carry the label on this map, so a second link saved by the same
        // click would fail the check.
        assertEquals(1, TopoTestSupport.count("select count(*) from MapLink where label = ? and mapName = ?", "uplink", view));
    }

    @Test
    public void aLinkIsPickedOnTheMapAndRemovedOnceConfirmedAndLeavesTheSelection() throws Exception {
        // from the second device to the first: a link of its own beside the one the other test adds
        final DefaultMapModel added = open(new String[] {second, first});
        invoke("AddLink");
        AddLink screen = AddLink.getScreenInstance();
        ((JTextField) ScreensTest.find(screen, JTextField.class, 0)).setText("downlink");
        ScreensTest.click(screen, "OK");
        // the map panel refreshed from the server
        final MapApplet map = MapClientAPI.getInstance().getMapCanvas(view);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                map.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Refresh"));
            }
        });
        ScreensTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(map.getModel() != added);
            }
        });
        DefaultMapModel model;
        // The model is read while holding the map's monitor.
        synchronized (map) {
            model = map.getModel();
        }
        // a press of the left button on the middle of the line between the two symbols
        MapSymbolComponent a = model.getSymbolByName(first);
        MapSymbolComponent b = model.getSymbolByName(second);
        // The point is the midpoint of the two symbols' centres. For example, a at x 100 with
        // width 40 and b at x 300 with width 40 give centres 120 and 320, so x is 220; y is worked
        // out the same way.
        final int x = (a.x + a.width / 2 + b.x + b.width / 2) / 2;
        final int y = (a.y + a.height / 2 + b.y + b.height / 2) / 2;
        final EditableMap emap = (EditableMap) ClientStartTest.find(map, EditableMap.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The scroll bars are set up before their values are set. The scroll bars aim to
                // place the point about 10 pixels inside the view. The event position subtracts
                // the value each bar actually took rather than 10, so it stays on the point even
                // if a bar clamps.
                emap.setupScrollBars();
                emap.eastScroll.setValue(y - 10);
                emap.southScroll.setValue(x - 10);
                MouseEvent press = new MouseEvent(emap.basicMap, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                        x - emap.southScroll.getValue(), y - emap.eastScroll.getValue(), 1, false, MouseEvent.BUTTON1);
                // The press is handed straight to each mouse listener of the drawing surface
                // rather than posted to the event queue, so the selection has changed by the time
                // invokeAndWait returns.
                MouseListener[] listeners = emap.basicMap.getMouseListeners();
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].mousePressed(press);
                }
            }
        });
        // The press must have selected the link itself, not a device symbol. The link carries
        // linkmenu as its menu name.
        final MapSymbolComponent link = (MapSymbolComponent) model.getSelectedSymbols().firstElement();
        assertTrue(link instanceof MapLinkComponent);
        assertEquals("linkmenu", link.getMenuName());
        invoke("RemoveLink&name=" + link.getName());
        answer("Do you want to delete the link?", "Yes");
        // Deletion is confirmed by the MapLink row for the link's name reaching zero.
        ScreensTest.until(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(TopoTestSupport.count("select count(*) from MapLink where name = ?", link.getName()) == 0);
            }
        });
        // it leaves the selection and the menu bar its menu
        ScreensTest.until(new Callable() {
            public Object call() {
                boolean linkMenu = false;
                // Every menu is checked, and linkMenu turns true if any title matches.
                for (int i = 0; i < ClientStartTest.mp.menuBar.getMenuCount(); i++) {
                    linkMenu = linkMenu || "linkmenu".equals(ClientStartTest.mp.menuBar.getMenu(i).getText());
                }
                return Boolean.valueOf(!map.selectedSymbols.contains(link) && !linkMenu);
            }
        });
    }

    @Test
    public void aSymbolsIconAndTheMapsBackgroundAreSaved() throws Exception {
        open(new String[] {first});
        invoke("ChangeIcon");
        // The stored icon name is the file's name alone. Choosing "images/redDot.png" must leave
        // exactly one symbol on this view with iconName redDot.png, and the background check works
        // the same way.
        choose("images/redDot.png");
        ScreensTest.until(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(TopoTestSupport.count("select count(*) from MapSymbol where iconName = ? and mapName = ?", "redDot.png", view) == 1);
            }
        });
        invoke("ChangeMapBG");
        choose("images/logo.png");
        ScreensTest.until(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(TopoTestSupport.count("select count(*) from MapDB where backgroundImage = ? and name = ?", "logo.png", view) == 1);
            }
        });
    }

    /** Picks the file in the showing file chooser. */
    static void choose(final String file) throws Exception {
        // The flag makes the first poll after approving return TRUE. The poll that finds the
        // chooser still returns FALSE, so the wait checks again before it ends.
        final boolean[] chosen = {false};
        ScreensTest.until(new Callable() {
            public Object call() throws Exception {
                if (chosen[0]) {
                    return Boolean.TRUE;
                }
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    final JFileChooser chooser = windows[i].isShowing() ? (JFileChooser) ScreensTest.find((Container) windows[i], JFileChooser.class, 0) : null;
                    if (chooser != null) {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                // The relative path is resolved against the working directory. The
                                // file is set and approved on the event dispatch thread.
                                chooser.setSelectedFile(new File(file).getAbsoluteFile());
                                chooser.approveSelection();
                            }
                        });
                        chosen[0] = true;
                    }
                }
                return Boolean.FALSE;
            }
        });
    }

    /** Puts the device on the view (Add Devices). */
    static void putOnView(String device) throws Exception {
        // Opens the view with no symbol selected before running Add Devices.
        open(new String[0]);
        invoke("AddViewObject");
        ConfigureObject screen = ConfigureObject.getInstance();
        DefaultTableModel devices = ScreensTest.table(screen, 0);
        devices.setValueAt(Boolean.TRUE, ScreensTest.row(devices, 1, device), 0);
        ScreensTest.click(screen, "OK");
    }

    @Test
    public void aDeviceIsAddedToTheViewAndASymbolIsDeletedOnceConfirmed() throws Exception {
        // A third device, of another category, is made for this test alone.
        String third = ScreensTest.device("added", "category=Server;type=Linux").getName();
        putOnView(third);
        assertEquals(1, TopoTestSupport.count("select count(*) from MapSymbol where name = ? and mapName = ?", third, view));
        open(new String[] {third});
        invoke("RemoveSymbol");
        answer("Do you want to delete the symbol?", "Yes");
        // The wait ends when the view is back to its two starting symbols. The assertion after it
        // checks that the client's model has also dropped the third device.
        ScreensTest.until(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(TopoTestSupport.count("select count(*) from MapSymbol where mapName = ?", view) == 2);
            }
        });
        assertNull(MapClientAPI.getInstance().getMapCanvas(view).getModel().getSymbolByName(third));
    }

    @Test
    public void aDevicePutOnTheViewTakesItsTypeStatusAndMenusAndItsLinkAndItsRemovalShowAtOnce() throws Exception {
        final String device = ScreensTest.device("coloured", "category=Desktop;type=Linux").getName();
        putOnView(device);
        // its Snapshot from its menu at once
        open(new String[] {device});
        // The snapshot is asked for by the device's name straight after it joins the view. The
        // test waits until the screen shows, then hides it so that it does not cover later
        // dialogs.
        invoke("DeviceSnapshot&objName=" + device);
        final DeviceSnapShot snapshot = DeviceSnapShot.getScreenInstance();
        ScreensTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(snapshot.isShowing());
            }
        });
        snapshot.setVisible(false);
        final DefaultMapModel model = open(new String[] {first, device});
        final MapSymbolComponent symbol = model.getSymbolByName(device);
        assertEquals("devicemenu", symbol.getProperty("menuName"));
        // the device's status, then its next one
        final int[] status = {TopoTestSupport.topo().getByName(device).getStatus()};
        Callable shown = new Callable() {
            public Object call() {
                return Boolean.valueOf(String.valueOf(status[0]).equals(symbol.getProperty("status")));
            }
        };
        ScreensTest.until(shown);
        // Flips the status between 1 and 4: a device at 1 is set to 4, and any other value is set
        // to 1. The symbol must then show the new value.
        status[0] = status[0] == 1 ? 4 : 1;
        TopoTestSupport.topo().updateStatus(device, status[0]);
        ScreensTest.until(shown);
        // a link to it, modified and removed through its menu
        invoke("AddLink");
        AddLink link = AddLink.getScreenInstance();
        // The link is saved without a label between the two selected symbols. Its name joins their
        // names with a hyphen, first symbol first, as in "first-device".
        ScreensTest.click(link, "OK");
        final String name = first + "-" + device;
        assertEquals("linkmenu", model.getLinkByName(name).getProperty("menuName"));
        // The map name is read from the link's own properties rather than assumed to be the view.
        invoke("ModifyLink&mapName=" + model.getLinkByName(name).getProperty("mapName") + "&name=" + name);
        String label = "modified" + System.nanoTime();
        ((JTextField) ScreensTest.find(link, JTextField.class, 0)).setText(label);
        ScreensTest.click(link, "OK");
        assertEquals(1, TopoTestSupport.count("select count(*) from MapLink where label = ?", label));
        invoke("RemoveLink&name=" + name);
        answer("Do you want to delete the link?", "Yes");
        ScreensTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(model.getLinkByName(name) == null);
            }
        });
        invoke("RemoveSymbolFromView&mapName=" + symbol.getProperty("mapName") + "&name=" + device);
        answer("Do you want to remove the symbol from this view?", "Yes");
        ScreensTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(model.getSymbolByName(device) == null);
            }
        });
        // The extra device is deleted from the topology at the end, so it does not stay behind
        // after the test.
        TopoTestSupport.delete(new String[] {device});
    }

    @Test
    public void aRenamedViewShowsAndIsSavedWithItsNewLabelAndItsDeletionShowsAtOnce() throws Exception {
        select("ipnet.netmap");
        // A separate view is made so that renaming and deleting it leaves the shared view intact.
        final String renamed = addView(new String[] {first});
        select(renamed);
        ScreensTest.until(new Callable() {
            public Object call() {
                MapApplet map = MapClientAPI.getInstance().getMapCanvas(renamed);
                return Boolean.valueOf(map != null && map.getModel() != null && renamed.equals(map.getModel().getName()));
            }
        });
        invoke("ModifyCustomMap");
        AddCustomMap screen = AddCustomMap.getScreenInstance();
        final String label = "renamed" + System.nanoTime();
        ((JTextField) ScreensTest.find(screen, JTextField.class, 1)).setText(label);
        ScreensTest.click(screen, "OK");
        ScreensTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(label.equals(NmsUiAPI.getTreeNodeProperties(renamed).getProperty("TREE-NAME")));
            }
        });
        invoke("SaveMap");
        // There is no wait after SaveMap here; the check relies on the pause inside invoke.
        assertEquals(1, TopoTestSupport.count("select count(*) from MapDB where label = ?", label));
        invoke("DeleteCustomMap");
        answer("Do you want to delete the map", "Yes");
        ScreensTest.until(new Callable() {
            public Object call() {
                // Deleting the selected view must also leave no node selected.
                return Boolean.valueOf(NmsUiAPI.getTreeNodeProperties(renamed) == null && NmsUiAPI.getCurrentNodeId() == null);
            }
        });
        assertEquals(0, TopoTestSupport.count("select count(*) from MapDB where name = ?", renamed));
        // With no node selected, SaveMap answers that only a custom map can be saved.
        invoke("SaveMap");
        answer("Only a custom map can be saved.", "OK");
        // A view made while no node is selected still joins the tree under BusinessView.netmap.
        assertEquals("BusinessView.netmap", NmsUiAPI.getTreeNodeProperties(addView(new String[] {first})).getProperty("PARENT"));
        // The shared view is selected again, so the tests that follow find it as before.
        select(view);
    }

    @Test
    public void theViewsAreInTheTreeUnderTheirParentsAtTheNextStart() throws Exception {
        // A new DeviceDB builds the tree again from what the server has stored, as a fresh client
        // start would. The view's node must keep its parent, its label and its panel key.
        XMLNode node = NmsUiAPI.find(new DeviceDB(ClientStartTest.applet, null).getRootNode(), view);
        assertEquals("BusinessView.netmap", node.getParentNode().getAttribute("ID"));
        assertEquals(NmsUiAPI.getTreeNodeProperties(view).getProperty("TREE-NAME"), node.getAttribute("TREE-NAME"));
        assertEquals("MapApplet", node.getAttribute("PANEL-KEY"));
    }

    @Test
    public void aDeviceIsDiscoveredAgainAtItsAddress() throws Exception {
        String device = ScreensTest.device("rediscovered", "category=Desktop;ipAddress=127.0.0.5").getName();
        invoke("ReDiscover&objName=" + device);
        ScreensTest.until(new Callable() {
            public Object call() throws Exception {
                // The rediscovered interface is looked up by "IF-" followed by the device's
                // address.
                return Boolean.valueOf(TopoTestSupport.topo().getByName("IF-127.0.0.5") != null);
            }
        });
        IpAddress found = (IpAddress) TopoTestSupport.topo().getByName("IF-127.0.0.5");
        // The interface, the node that owns it and the device are all deleted, so they do not stay
        // behind after the test.
        TopoTestSupport.delete(new String[] {found.getName(), found.getParentNode(), device});
    }

    @Test
    public void aWrongSelectionShowsItsErrorAndDrillDownSelectsTheNode() throws Exception {
        // The ${objName} placeholder is passed through unreplaced, as when no device is selected,
        // so the action shows its error instead of a snapshot.
        invoke("DeviceSnapshot&objName=${objName}");
        answer("Select a device to see its snapshot.", "OK");
        select("ipnet.netmap");
        // The ipnet.netmap root map is refused for deletion.
        invoke("DeleteCustomMap");
        answer("This map cannot be deleted.", "OK");
        invoke("DrillDownTo&drillDownTo=BusinessView.netmap");
        assertEquals("BusinessView.netmap", NmsUiAPI.getCurrentNodeId());
    }
}
