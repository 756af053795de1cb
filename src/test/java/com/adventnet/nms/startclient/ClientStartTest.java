/*
 * Starts the server's web server and client listener on free ports, then starts the client against
 * them through NmsMainApplet.main, once per JVM. The resulting applet, main panel and helpers are
 * shared with the other client test class. The tests check the tree, panels, menus, status label,
 * toolbar handle, tree popup, help viewer and client exit, reaching parts of the client through
 * its package-visible fields. until, find and fire give the waiting, component search and
 * mouse-event delivery that the tests rely on.
 */
package com.adventnet.nms.startclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.startnms.ClientListener;
import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.nms.tree.DeviceDB;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

/** The client started as the README starts it, against the server's web server, login servlets and client listener. */
public class ClientStartTest {

    /**
     * Left null until startClient finishes. The other client test class also reads these fields.
     */
    static NmsMainApplet applet;
    static MainPanel mp;

    /** A panel with a tree popup menu of two items. */
    public static class PopupPanel extends AbstractBaseNmsPanel {
        /**
         * Returns a new two-item menu on each call, which is why the right-click test expects
         * exactly two components in the popup.
         */
        public JMenu getTreePopupMenu() {
            JMenu menu = new JMenu("TL1");
            menu.add("Connect");
            menu.add("Disconnect");
            return menu;
        }

        public void init(JApplet applet) {
        }

        public void start() {
        }

        public String key() {
            return "TL1Browser";
        }

        public void destroy(String reason) {
        }
    }

    /** The client started in a JVM of its own, closed as its Exit command closes it. */
    public static class ClosedClient {
        /**
         * Exits through the client's own close path after main returns. The test reads the process
         * exit code to tell a successful login from a refused one.
         */
        public static void main(String[] args) throws Exception {
            NmsMainApplet.main(args);
            NmsClientUtil.closeTheClient();
        }
    }

    static String web, be;

    @BeforeClass
    public static synchronized void startClient() throws Exception {
        // Asking for the screen devices fails when there is no display. Assume then skips the
        // class instead of failing it.
        try {
            GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        } catch (Throwable noDisplay) {
            Assume.assumeNoException(noDisplay);
        }
        if (applet != null) {
            return;
        }
        // The topology is set up before the servers start, and both ports are taken before
        // anything binds them.
        TopoTestSupport.topo();
        web = freePort();
        be = freePort();
        NmsMainBE.startWebServer(Integer.parseInt(web));
        ClientListener.start(Integer.parseInt(be));
        // Arguments are given as name-value pairs.
        NmsMainApplet.main(new String[] {"WEBSERVER_PORT", web, "NMS_BE_PORT", be, "USER_NAME", "root", "PASSWORD", "public"});
        applet = (NmsMainApplet) NmsClientUtil.applet;
        mp = NmsClientUtil.getMainPanel();
        // The wait ends once every panel is initialised and the tree shows five rows.
        until(new Callable() {
            public Object call() {
                return Boolean.valueOf(mp.isAllPanelsInitialized && mp.tree.getRowCount() == 5);
            }
        });
    }

    private static String freePort() throws Exception {
        // Binding port 0 makes the system pick an unused port. The socket is closed at once so
        // that the server can bind the same port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        return String.valueOf(port);
    }

    static void until(Callable condition) throws Exception {
        // Polls up to 200 times, 50 ms apart, so about 10 seconds at most. The condition runs on
        // the calling thread.
        for (int i = 0; i < 200 && !((Boolean) condition.call()).booleanValue(); i++) {
            Thread.sleep(50);
        }
        // Calls the condition once more after the loop, so a condition still false after the polls
        // fails the test instead of passing silently.
        assertTrue(((Boolean) condition.call()).booleanValue());
    }

    static Object find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            // Searches depth first in component order. Each child is tested before its own
            // descendants, and the first match is returned; the method gives null when nothing
            // matches.
            Object found = type.isInstance(child) ? child : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void fire(Component source, int id, int x, int y, int modifiers) throws Exception {
        final MouseEvent e = new MouseEvent(source, id, System.currentTimeMillis(), modifiers, x, y, 1, false);
        final MouseListener[] listeners = source.getMouseListeners();
        // Runs on the event dispatch thread. Only LogoToolbarMouseListener instances are called,
        // and only for clicked, entered and released events, so a pressed event or any other
        // listener type gets nothing.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.length; i++) {
                    if (listeners[i] instanceof LogoToolbarMouseListener) {
                        if (e.getID() == MouseEvent.MOUSE_CLICKED) listeners[i].mouseClicked(e);
                        if (e.getID() == MouseEvent.MOUSE_ENTERED) listeners[i].mouseEntered(e);
                        if (e.getID() == MouseEvent.MOUSE_RELEASED) listeners[i].mouseReleased(e);
                    }
                }
            }
        });
    }

    @Test
    public void theLoggedInClientShowsTheServerTreeAndThePanels() throws Exception {
        assertTrue(applet.getNmsMainFrame().isShowing());
        assertEquals("ipnet.netmap", ((XMLNode) mp.tree.getPathForRow(0).getLastPathComponent()).getAttribute("ID"));
        assertEquals("TL1Browser", mp.keyTreeList.get("TL1Browser"));
        assertEquals("MapApplet", ((NmsPanel) mp.panelList.get("MapApplet")).key());
        assertFalse(mp.startup);
        assertEquals("public", NmsClientUtil.getUserPassword());
        assertEquals("help/index.html", NmsClientUtil.getHelpURL("Main_Help"));
        assertEquals("File", mp.menuBar.getMenu(0).getText());
        NmsClientUtil.showStatusOnLabel("Cannot reach the device", NmsClientUtil.ERROR_COLOR);
        assertEquals("Cannot reach the device", NmsUiAPI.statusLabel.getText());
        // The error colour is expected to be pure red.
        assertEquals(new java.awt.Color(255, 0, 0), NmsUiAPI.statusLabel.getBackground());
    }

    @Test
    public void theClientInitialisesWithoutItsStatusColours() throws Exception {
        try {
            // All parameters ending in _COLOR read as null. The test passes if init does not
            // throw.
            NmsClientUtil.init(new NmsMainApplet() {
                public String getParameter(String name) {
                    return name.endsWith("_COLOR") ? null : applet.getParameter(name);
                }
            });
        } finally {
            // The real applet is restored even if init fails, so later tests see the usual
            // settings.
            NmsClientUtil.init(applet);
        }
    }

    @Test
    public void aClosedClientEndsAfterClosingItsSession() throws Exception {
        // The client runs in a new JVM with this test's classpath, so its exit cannot end the test
        // run.
        Process client = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), ClosedClient.class.getName(),
                "WEBSERVER_PORT", web, "NMS_BE_PORT", be, "USER_NAME", "root", "PASSWORD", "public").inheritIO().start();
        // waitFor returns false on timeout, which fails this assertion before exitValue is read.
        assertTrue(client.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(0, client.exitValue());
        Process refused = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), ClosedClient.class.getName(),
                "WEBSERVER_PORT", web, "NMS_BE_PORT", be, "USER_NAME", "root", "PASSWORD", "wrong").inheritIO().start();
        assertTrue(refused.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
        // A wrong password ends the client with status 1.
        assertEquals(1, refused.exitValue());
    }

    @Test
    public void theTreeLeavesOutHtmlNodesAndCountsTheOthersAsPanels() throws Exception {
        File home = Files.createTempDirectory("tree").toFile();
        new File(home, "conf").mkdir();
        Files.write(new File(home, "conf/tree.xml").toPath(),
                "<T><N ID='web' Client='HTML'/><N ID='a'><N ID='web2' Client='HTML'/><N ID='b'/></N></T>".getBytes());
        String root = NmsUtil.AIM_ROOT;
        // AIM_ROOT is given a trailing separator, so conf/tree.xml is read from the temporary
        // directory. The old value goes back in the finally block because the field is static.
        NmsUtil.AIM_ROOT = home.getPath() + File.separator;
        try {
            DeviceDB db = new DeviceDB(applet, null);
            assertEquals(2, db.numberOfPanels);
            assertEquals(1, db.getRootNodes().size());
            XMLNode a = (XMLNode) db.getRootNodes().elementAt(0);
            assertEquals("b", ((XMLNode) a.getChildNodes().elementAt(0)).getAttribute("ID"));
            assertEquals(1, a.getChildNodes().size());
        } finally {
            NmsUtil.AIM_ROOT = root;
        }
    }

    @Test
    public void theToolbarHandleHidesAndShowsTheToolbar() throws Exception {
        // The handle's selected state, set before the click, decides the outcome. Unselected, the
        // click takes the toolbar out of its panel and switches the command to ShowToolbar.
        mp.removetbar.setSelected(false);
        fire(mp.removetbar, MouseEvent.MOUSE_CLICKED, 1, 1, 0);
        assertFalse(mp.toolbarPanel.isAncestorOf(mp.tbar));
        assertEquals("ShowToolbar", mp.removetbar.getActionCommand());
        fire(mp.removetbar, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        assertSame(mp.afterremovedmo, mp.removetbar.getIcon());
        // Selected, the same click puts the toolbar back and restores the toremove icon.
        mp.removetbar.setSelected(true);
        fire(mp.removetbar, MouseEvent.MOUSE_CLICKED, 1, 1, 0);
        assertTrue(mp.toolbarPanel.isAncestorOf(mp.tbar));
        assertSame(mp.toremove, mp.removetbar.getIcon());
    }

    @Test
    public void aRightClickOnATreeNodeShowsThePanelsTreeMenu() throws Exception {
        Object panel = mp.panelList.get("TL1Browser");
        // The TL1Browser panel is swapped for PopupPanel so that the tree menu is known. The
        // original goes back in the finally block.
        mp.panelList.put("TL1Browser", new PopupPanel());
        try {
            int tl1 = 0;
            // Walks the rows until the TL1Browser node is found. There is no bound, so a missing
            // node would end in an exception from getPathForRow.
            while (!"TL1Browser".equals(((XMLNode) mp.tree.getPathForRow(tl1).getLastPathComponent()).getAttribute("ID"))) {
                tl1++;
            }
            Rectangle row = mp.tree.getRowBounds(tl1);
            // A release with the right button and the meta mask, 5 pixels inside the row, counts
            // as a popup request.
            fire(mp.tree, MouseEvent.MOUSE_RELEASED, row.x + 5, row.y + 5, InputEvent.META_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
            assertTrue(mp.popup.isVisible());
            assertEquals(2, mp.popup.getComponentCount());
            mp.popup.setVisible(false);
        } finally {
            mp.panelList.put("TL1Browser", panel);
        }
    }

    @Test
    public void helpAndTheLogoLinkOpenInTheHelpViewerWhenNoBrowserRuns() throws Exception {
        NmsClientUtil.showHelpBasedOnKey("Main_Help");
        until(new Callable() {
            public Object call() {
                return Boolean.valueOf(helpText().indexOf("Network monitoring client") >= 0);
            }
        });
        closeHelp();
        // The click runs on its own thread because fire waits on the event dispatch thread. If the
        // click shows a modal error dialog, that wait would block, so the test thread must stay
        // free to find and dispose of the dialog.
        new Thread() {
            public void run() {
                try {
                    fire(mp.logoLabel, MouseEvent.MOUSE_CLICKED, 1, 1, 0);
                } catch (Exception e) {
                }
            }
        }.start();
        until(new Callable() {
            public Object call() {
                // Waits until both the error dialog and the help frame are showing, the help frame
                // showing the help page's text.
                return Boolean.valueOf(errorDialog() != null && helpText().indexOf("Network monitoring client") >= 0);
            }
        });
        errorDialog().dispose();
        closeHelp();
    }

    private static String helpText() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].isShowing() && windows[i] instanceof JFrame && "Help".equals(((JFrame) windows[i]).getTitle())) {
                return ((JEditorPane) find((Container) windows[i], JEditorPane.class)).getText();
            }
        }
        // An empty string makes indexOf return -1, so the caller keeps waiting until the help
        // frame shows.
        return "";
    }

    private static void closeHelp() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // Disposes every frame titled Help, showing or not, so none is left for the next wait
            // to find.
            if (windows[i] instanceof JFrame && "Help".equals(((JFrame) windows[i]).getTitle())) {
                windows[i].dispose();
            }
        }
    }

    private static JDialog errorDialog() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].isShowing() && windows[i] instanceof JDialog && "Error".equals(((JDialog) windows[i]).getTitle())) {
                return (JDialog) windows[i];
            }
        }
        return null;
    }
}
