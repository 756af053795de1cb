/*
 * Checks the shared demo-mode parser against its configuration: demo mode is off, and the
 * super-user lookup respects case, accepting "admin" but not "Admin".
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OnLineDemoXMLParserTest {

    @Test
    public void readsDemoModeAndSuperUsersFromConf() {
        OnLineDemoXMLParser parser = OnLineDemoXMLParser.getInstance();
        assertFalse(parser.isOnLineDemo());
        assertTrue(parser.isSuperUser("admin"));
        assertFalse(parser.isSuperUser("Admin"));
    }
}
