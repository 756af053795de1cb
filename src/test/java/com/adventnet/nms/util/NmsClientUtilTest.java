package com.adventnet.nms.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.startclient.ClientConnectionException;
import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.nms.tree.XMLTreeModel;

/** The client utilities that need no window: filters, menu arguments, dates, menus, login and password change, the tree model and the table cells. */
public class NmsClientUtilTest {

    @Test
    public void checkOneStringMatchesWildcardsNegationsAndExactValues() {
        assertTrue(NmsClientUtil.checkOneString("rout*", "router1"));
        assertTrue(NmsClientUtil.checkOneString("*1", "router1"));
        assertTrue(NmsClientUtil.checkOneString("r*t*1", "router1"));
        assertFalse(NmsClientUtil.checkOneString("*2", "router1"));
        assertFalse(NmsClientUtil.checkOneString("!rout", "router1"));
        assertTrue(NmsClientUtil.checkOneString("!*2", "router1"));
        assertTrue(NmsClientUtil.checkOneString("<router1>", "router1"));
        assertFalse(NmsClientUtil.checkOneString("<router>", "router1"));
        assertFalse(NmsClientUtil.checkOneString("!<router1>", "router1"));
        assertTrue(NmsClientUtil.checkOneString("", "anything"));
    }

    @Test
    public void menuArgumentsSplitOnBlanksKeepingQuotedParts() {
        String[] args = NmsClientUtil.addMenuAndGifs("Cls 'read write' \"up.png\" down.png");
        assertArrayEquals(new String[] {"Cls", "read write", "up.png", "down.png", null, null, null, null, null}, args);
    }

    @Test
    public void aDateRangeSplitsIntoFormattedDatesAndJoinsBack() throws Exception {
        long from = NmsClientUtil.parseDate("Jan 02,2026 10:00:00 AM").getTime();
        long to = NmsClientUtil.parseDate("Jan 03,2026 10:00:00 AM").getTime();
        String[] dates = NmsClientUtil.splitDate("<between> " + from + " and " + to);
        assertArrayEquals(new String[] {"Jan 02,2026 10:00:00 AM", "Jan 03,2026 10:00:00 AM"}, dates);
        assertEquals("<between> " + from + " and " + to, NmsClientUtil.concateDate(dates[0], dates[1]));
    }

    @Test
    public void aClonedMenuKeepsItsItemsTheirListenersAndTheirStates() {
        NmsMenu menu = new NmsMenu("File");
        NmsMenuItem item = new NmsMenuItem("Exit");
        final String[] command = new String[1];
        item.setActionCommand("Exit");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                command[0] = e.getActionCommand();
            }
        });
        menu.add(item);
        JMenu disabled = new JMenu("Import");
        disabled.setEnabled(false);
        menu.add(disabled);
        menu.add(new JMenu("Export"));
        JMenu clone = NmsClientUtil.cloneMenu(menu);
        assertEquals("File", clone.getText());
        ((NmsMenuItem) clone.getItem(0)).doClick();
        assertEquals("Exit", command[0]);
        assertFalse(clone.getItem(1).isEnabled());
        assertTrue(clone.getItem(2).isEnabled());
    }

    @Test
    public void aUserLogsInByChallengeAndChangesThePassword() throws Exception {
        TopoTestSupport.topo();
        NmsUtil.relapi.execute("replace into UserPasswordTable values ('tester', 'secret')");
        ServerSocket free = new ServerSocket(0);
        String port = String.valueOf(free.getLocalPort());
        free.close();
        NmsMainBE.startWebServer(Integer.parseInt(port));
        Properties login = new Properties();
        login.setProperty("USER_NAME", "tester");
        login.setProperty("PASSWORD", "secret");
        login.setProperty("HOST", "localhost");
        login.setProperty("PORT", port);
        NmsClientUtil.authenticateUser(login);

        Properties change = new Properties();
        change.setProperty("host", "localhost");
        change.setProperty("port", port);
        change.setProperty("jsessionid", NmsClientUtil.sessionId);
        change.setProperty("userName", "tester");
        change.setProperty("password", "renewed");
        change.setProperty("age", "0");
        assertTrue(NmsClientUtil.changePassword(change));
        assertRefused(login, "Invalid user name or password");
        login.setProperty("PASSWORD", "renewed");
        NmsClientUtil.authenticateUser(login);
        login.setProperty("USER_NAME", "nobody");
        assertRefused(login, "unAuthorized");
        NmsUtil.relapi.execute("delete from UserPasswordTable where USERNAME = 'tester'");

        assertEquals(404, ((HttpURLConnection) new URL("http://localhost:" + port + "/conf/database_params.conf").openConnection()).getResponseCode());
        assertEquals(200, ((HttpURLConnection) new URL("http://localhost:" + port + "/conf/NmsPanels.conf").openConnection()).getResponseCode());
    }

    private void assertRefused(Properties login, String answer) {
        try {
            NmsClientUtil.authenticateUser(login);
            fail("logged in");
        } catch (ClientConnectionException e) {
            assertEquals(answer, e.getMessage());
        }
    }

    @Test
    public void theTreeModelFollowsTheXmlNodes() throws Exception {
        XMLNode root = new XMLDataReader(new StringReader("<T><N ID='a'><N ID='b'/></N><N ID='c' allowChildren='false'/></T>")).getRootNode();
        XMLTreeModel model = new XMLTreeModel(root);
        XMLNode a = (XMLNode) model.getChild(root, 0);
        XMLNode b = (XMLNode) model.getChild(a, 0);
        assertArrayEquals(new XMLNode[] {root, a, b}, model.getPathToRoot(b));
        assertTrue(model.isLeaf(b));
        assertFalse(model.isLeaf(model.getChild(root, 1)));
        assertEquals(1, model.getIndexOfChild(root, model.getChild(root, 1)));
    }

    /** A user class run from the client. */
    public static class Echo implements UserClassInterface {
        public String getResultString(String[] args) {
            return args[0] + "!";
        }
    }

    @Test
    public void aUserClassGivesItsResultAndAnyOtherClassIsRefused() throws Exception {
        assertEquals("ping!", NmsClientUtil.invokeClass(Echo.class.getName(), new String[] {"ping"}));
        try {
            NmsClientUtil.invokeClass(String.class.getName(), new String[0]);
            fail("ran a class that is no user class");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("User class java.lang.String"));
        }
    }

    @Test
    public void aColouredCellTakesItsColumnColourAndItsOwnTextAsTooltip() {
        java.util.Vector colours = new java.util.Vector();
        colours.addElement(Color.red);
        colours.addElement(Color.blue);
        colours.addElement(Color.white);
        JTable table = new JTable(1, 3);
        CellColorRenderer renderer = new CellColorRenderer(colours);
        renderer.getTableCellRendererComponent(table, "first", false, false, 0, 0);
        JLabel cell = (JLabel) renderer.getTableCellRendererComponent(table, "second", false, false, 0, 1);
        assertEquals(Color.blue, cell.getBackground());
        assertEquals("second", cell.getToolTipText());
    }

    @Test
    public void aCellShowsTheIconTextAndColourOfItsData() {
        ImageIcon icon = new ImageIcon(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB));
        JTable table = new JTable(1, 1);
        JLabel cell = (JLabel) new CellIconRenderer().getTableCellRendererComponent(table, new CellData(icon, "Critical", Color.red), false, false, 0, 0);
        assertEquals("Critical", cell.getText());
        assertSame(icon, cell.getIcon());
        assertEquals(Color.red, cell.getBackground());
        cell = (JLabel) new CellIconRenderer().getTableCellRendererComponent(table, new CellData(icon, "Critical", Color.red), true, false, 0, 0);
        assertEquals(table.getSelectionBackground(), cell.getBackground());
        assertNotNull(cell.getIcon());
    }
}
