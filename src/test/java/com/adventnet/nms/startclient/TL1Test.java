/*
 * Drives the running client's TL1 features against a network element on a local port. Class setup
 * starts the client, picks a free TCP port and starts the element on it. It then adds two TL1
 * nodes that point at that port, one with sessionId=1 and one with sessionId=unknown, and opens a
 * map showing both. Each test selects symbols through the shared static map and fires commands on
 * the Swing event thread, then polls for the resulting window or answers the resulting dialog. All
 * tests share one element and the same two nodes, which are deleted after the last test.
 */
package com.adventnet.nms.startclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.management.tl1.TL1Event;
import com.adventnet.nms.mapui.MapApplet;
import com.adventnet.nms.tl1.TL1NMSBrowser;
import com.adventnet.nms.tl1ui.TL1MenuSupport;
import com.adventnet.nms.tl1ui.TL1Responses;
import com.adventnet.nms.topodb.TL1Node;

import host.TL1Element;

/** The map menu "Send TL1 Command" and the TL1 browser panel of the running client, on a network element on a local port. */
public class TL1Test {

    /**
     * Started once in start() and shared by every test; nothing here stops it.
     */
    static TL1Element element;
    static int port;
    /**
     * node is the reachable node and closed is a second node on the same port whose sessionId is
     * unknown. The System.nanoTime suffix keeps the names from colliding with nodes left from
     * earlier runs.
     */
    static String node, closed;
    static MapApplet map;

    @BeforeClass
    public static void start() throws Exception {
        ClientStartTest.startClient();
        // Binding port 0 lets the system choose a free port, and the socket is closed at once so
        // the element can bind that port itself.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        node = "NE" + System.nanoTime();
        element = new TL1Element(port, node);
        element.start();
        // The two property strings differ only in sessionId, so any different outcome between the
        // nodes comes from that value.
        TopoTestSupport.add(new TL1Node(), node, "ipAddress=127.0.0.1;tl1type=tl1node_gne;tl1port=" + port + ";sessionId=1");
        closed = "NE" + System.nanoTime();
        TopoTestSupport.add(new TL1Node(), closed, "ipAddress=127.0.0.1;tl1type=tl1node_gne;tl1port=" + port + ";sessionId=unknown");
        // The map must show both nodes so that send can look up their symbols by name.
        map = MapAppletTest.ipnet(new String[] {node, closed});
    }

    @AfterClass
    public static void deleteTheNodes() throws Exception {
        TopoTestSupport.delete(new String[] {node, closed});
    }

    /**
     * invokeLater returns at once, so callers must wait for the effect themselves, as the tests do
     * with until or answer.
     */
    private static void command(final String command) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                map.actionPerformed(new ActionEvent(map, ActionEvent.ACTION_PERFORMED, command));
            }
        });
    }

    /** Runs the item "Send TL1 Command" of the device menu with the symbols of those objects selected. */
    private static void send(String[] names) throws Exception {
        // The command comes from the device menu definition, so the test runs whatever that menu
        // item runs; the group captures the value attribute.
        Matcher item = Pattern.compile("name=\"Send TL1 Command\" type=\"command\" value=\"([^\"]*)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("mapdata/menus/devicemenu.xml"))));
        // Fails at once if the menu no longer has a "Send TL1 Command" item, before group(1) is
        // read.
        assertTrue(item.find());
        Vector selected = new Vector();
        for (int i = 0; i < names.length; i++) {
            selected.addElement(map.getModel().getSymbolByName(names[i]));
        }
        // Setting the selection directly, without clicks, lets the tests select zero or several
        // symbols.
        map.selectedSymbols = selected;
        // The attribute is XML-escaped in the file, so each &amp; is turned back into & before the
        // command is fired.
        command(item.group(1).replace("&amp;", "&"));
    }

    @Test
    public void theCommandOfTheSelectedNodeIsAnsweredInTheResponsesWindowWithItsAutonomousMessages() throws Exception {
        // The alarm is raised before the command is sent, and the first assertion expects it in
        // the command's response text.
        element.alarm("FAC-1-1", "CR", "LOS");
        send(new String[] {node});
        // Waits until the responses window exists and its fields area holds text, which means a
        // response has been shown.
        ClientStartTest.until(new Callable() {
            public Object call() {
                Container window = MapAppletTest.window("TL1Responses");
                return Boolean.valueOf(window instanceof TL1Responses && ((TL1Responses) window).TL1ResponseMessageUI1.fields.getText().length() > 0);
            }
        });
        final TL1Responses responses = (TL1Responses) MapAppletTest.window("TL1Responses");
        assertTrue(responses.TL1ResponseMessageUI1.response.getText().contains("\"FAC-1-1:CR,LOS\""));
        assertTrue(responses.TL1ResponseMessageUI1.fields.getText().contains("Source: " + node));
        assertTrue(responses.TL1ResponseMessageUI1.fields.getText().contains("Completion: COMPLD"));

        // This second alarm comes after the window is open and must appear in the separate
        // autonomous messages area; the wait ends once its quoted text shows there.
        element.alarm("FAC-1-2", "MJ", "LOS");
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(responses.TL1AutonomousMessageUI1.messages.getText().contains("\"FAC-1-2:MJ,LOS\""));
            }
        });
        assertTrue(responses.TL1AutonomousMessageUI1.messages.getText().contains("REPT ALM EQPT"));
        // The window is disposed so that later tests do not find it through MapAppletTest.window.
        responses.dispose();
    }

    @Test
    public void noneOrSeveralSelectedAndAClosedConnectionAreRefused() throws Exception {
        // Two symbols, and then none, must each raise the "Select only one Object" dialog, which
        // is answered with OK.
        send(new String[] {node, closed});
        ClientScreensWrapperTest.answer("Select only one Object", "OK");
        send(new String[0]);
        ClientScreensWrapperTest.answer("Select only one Object", "OK");
        // The node with the unknown session must raise "Device connection Closed" instead.
        send(new String[] {closed});
        ClientScreensWrapperTest.answer("Device connection Closed", "OK");
        Vector selected = new Vector();
        selected.addElement(map.getModel().getSymbolByName(node));
        map.selectedSymbols = selected;
        // Invokes TL1MenuSupport directly with a bare RTRV-ALM-ALL, which has no target or
        // terminator unlike the full form used in the browser test, and expects a parse-error
        // dialog.
        command("INVOKE_CLASS:" + TL1MenuSupport.class.getName() + "?name=${objName}&command=RTRV-ALM-ALL");
        ClientScreensWrapperTest.answer("Error parsing Input Command : RTRV-ALM-ALL", "OK");
        // a message that does not parse, before the responses window shows, is left out
        TL1MenuSupport.getHandle().setEventResult(null, new TL1Event("not TL1"));
    }

    @Test
    public void theTL1BrowserNodeShowsTheBrowserWhichSendsTheTypedCommand() throws Exception {
        // invokeAndWait blocks until the panel has been changed on the event thread, so isShowing
        // can be checked right after.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ClientStartTest.mp.changePanel("TL1Browser");
            }
        });
        final TL1NMSBrowser browser = (TL1NMSBrowser) ClientStartTest.mp.panelList.get("TL1Browser");
        assertTrue(browser.isShowing());
        SwingUtilities.invokeAndWait(new Runnable() {
            // The second and third text fields of the browser take the element's port and a
            // RTRV-HDR command for the node with correlation tag 7.
            public void run() {
                ((JTextField) ScreensTest.find(browser, JTextField.class, 1)).setText(String.valueOf(port));
                ((JTextField) ScreensTest.find(browser, JTextField.class, 2)).setText("RTRV-HDR:" + node + "::7;");
            }
        });
        JTextField command = (JTextField) ScreensTest.find(browser, JTextField.class, 2);
        javax.swing.JButton send = (javax.swing.JButton) ScreensTest.find(browser, javax.swing.JButton.class, 0);
        // The command field and the Send button must be laid out and not clipped, so each visible
        // rectangle must equal the full size.
        assertTrue(command.getWidth() > 0);
        assertEquals(command.getSize(), command.getVisibleRect().getSize());
        assertEquals(send.getSize(), send.getVisibleRect().getSize());
        ScreensTest.click(browser, "Send");
        String response = ((JTextArea) ScreensTest.find(browser, JTextArea.class, 0)).getText();
        // The first line must start with the node name and a space. The second CRLF-separated line
        // must be "M", two spaces, a number and COMPLD, for example "M  7 COMPLD".
        assertTrue(response.startsWith(node + " "));
        assertTrue(response.split("\r\n")[1].matches("M  \\d+ COMPLD"));
    }
}
