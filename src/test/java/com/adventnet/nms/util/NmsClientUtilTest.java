/*
 * Checks NmsClientUtil helpers that need no window: menu cloning, login and password change, date
 * adjustment and wildcard matching. The login test opens the topology database, adds its own user
 * row and later deletes it, and starts a web server on a free port for the client calls to reach.
 */
package com.adventnet.nms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import javax.swing.JMenu;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.startclient.ClientConnectionException;
import com.adventnet.nms.startnms.NmsMainBE;

/** The client utilities that need no window: menus, login and password change. */
public class NmsClientUtilTest {

    @Test
    public void aClonedMenuKeepsItsItemsTheirListenersAndTheirStates() {
        // The menu holds an item with a listener, a disabled submenu and an enabled one, so the
        // clone is checked for its text, the listener and both enabled states.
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
        // The listener was added to the original item, so this shows the clone carries listeners
        // over.
        assertEquals("Exit", command[0]);
        assertFalse(clone.getItem(1).isEnabled());
        assertTrue(clone.getItem(2).isEnabled());
    }

    @Test
    public void aUserLogsInByChallengeAndChangesThePassword() throws Exception {
        TopoTestSupport.topo();
        com.adventnet.nms.eventdb.EventFilterAPI.update("replace into UserPasswordTable values (?, ?)", new Object[] {"tester", "secret"});
        // The port is chosen by binding 0 and is released before the web server binds it.
        ServerSocket free = new ServerSocket(0);
        String port = String.valueOf(free.getLocalPort());
        free.close();
        NmsMainBE.startWebServer(Integer.parseInt(port));
        Properties login = new Properties();
        login.setProperty("USER_NAME", "tester");
        login.setProperty("PASSWORD", "secret");
        login.setProperty("HOST", "localhost");
        login.setProperty("PORT", port);
        // A successful login returns normally; each refusal below comes as a
        // ClientConnectionException.
        NmsClientUtil.authenticateUser(login);

        Properties change = new Properties();
        change.setProperty("host", "localhost");
        change.setProperty("port", port);
        // The session id comes from the login just done, so the change must follow
        // authenticateUser.
        change.setProperty("jsessionid", NmsClientUtil.sessionId);
        change.setProperty("userName", "tester");
        change.setProperty("password", "renewed");
        change.setProperty("age", "0");
        assertTrue(NmsClientUtil.changePassword(change));
        // After the change, the old password is refused and the new one is accepted.
        assertRefused(login, "Invalid user name or password");
        login.setProperty("PASSWORD", "renewed");
        NmsClientUtil.authenticateUser(login);
        // An unknown user gets a different message from a wrong password.
        login.setProperty("USER_NAME", "nobody");
        assertRefused(login, "unAuthorized");
        login.remove("PASSWORD");
        assertRefused(login, "Required Parameters are Missing");
        // The user row is removed before the URL checks, which do not need it.
        com.adventnet.nms.eventdb.EventFilterAPI.update("delete from UserPasswordTable where USERNAME = ?", new Object[] {"tester"});

        // The web server must answer 404 for the database parameters file but still serve another
        // conf file with 200.
        assertEquals(404, ((HttpURLConnection) new URL("http://localhost:" + port + "/conf/database_params.conf").openConnection()).getResponseCode());
        assertEquals(200, ((HttpURLConnection) new URL("http://localhost:" + port + "/conf/NmsPanels.conf").openConnection()).getResponseCode());
    }

    @Test
    public void anEmptyStartDateLeavesTheTimesAsTheyCome() {
        // jan1_98 is static, so it is set back to null in finally even if adjustDate throws.
        NmsClientUtil.jan1_98 = "";
        try {
            NmsClientUtil.adjustDate();
        } finally {
            NmsClientUtil.jan1_98 = null;
        }
        // With an empty start date, 1000 comes back as 1000, unchanged.
        assertEquals(1000L, NmsClientUtil.correctTimeInLong(1000L));
    }

    @Test
    public void theLastPieceOfAWildcardMustFollowTheFirst() {
        // "Router" starts and ends like "Router*r" but leaves no room for the final "r" after the
        // prefix, so it fails. "Router-Core-r" has the prefix and then a separate ending "r", so
        // it matches.
        assertFalse(NmsClientUtil.checkOneString("Router*r", "Router"));
        assertTrue(NmsClientUtil.checkOneString("Router*r", "Router-Core-r"));
    }

    /**
     * Passes only when login throws ClientConnectionException with exactly the given message.
     */
    private void assertRefused(Properties login, String answer) {
        try {
            NmsClientUtil.authenticateUser(login);
            fail("logged in");
        } catch (ClientConnectionException e) {
            assertEquals(answer, e.getMessage());
        }
    }
}
